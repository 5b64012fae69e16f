package dao;

import java.util.List;

import entity.AppNotification;

/** The ApplicationTheme table: the theme chosen for an app. */
public interface ApplicationThemeDao {
    /**
     * A null package matches no row, because "= NULL" is never true in SQL.
     */
    List<AppNotification> findByPackage(String pkg);

    void insert(AppNotification... rows);

    void delete(AppNotification... rows);
}
