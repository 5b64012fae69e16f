package dao;

import java.util.List;

import entity.SmsNotification;

/** The ApplicationVibration table: the vibration chosen for an app. */
public interface ApplicationVibrationDao {
    List<SmsNotification> getAll();

    /**
     * A null package matches no row, because "= NULL" is never true in SQL.
     */
    List<SmsNotification> findByPackage(String pkg);

    void insert(SmsNotification... rows);

    void delete(SmsNotification... rows);
}
