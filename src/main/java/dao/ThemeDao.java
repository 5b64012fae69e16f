package dao;

import java.util.List;

import entity.Theme;

/** The Theme table: the message themes of the watch. */
public interface ThemeDao {
    /**
     * Callers must not rely on row order, since the query has no ORDER BY.
     */
    List<Theme> getAll();
}
