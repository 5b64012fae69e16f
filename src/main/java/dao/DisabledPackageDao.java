package dao;

import java.util.List;

import entity.NotifyApp;

/** The DisabledPackage table: apps whose notifications are not forwarded. */
public interface DisabledPackageDao {
    List<NotifyApp> getAll();

    /**
     * The package name lives in the title column and matches by exact text only.
     */
    List<NotifyApp> findByPackage(String pkg);

    void insert(NotifyApp... apps);

    void delete(NotifyApp... apps);

    void deleteAll();
}
