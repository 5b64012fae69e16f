/*
 * Reads, inserts and updates alarm rows; insert returns the row id.
 */
package dao;

import com.zenvatix.bluetooth.sync.notifications.model.Alarm;

import java.util.List;

/** The Alarm table. */
public interface AlarmDao {
    List<Alarm> getAll();

    long insert(Alarm alarm);

    void update(Alarm alarm);
}
