/*
 * Declares the Room database type with five abstract DAO accessors, one for each of disabled
 * packages, themes, alarms, per-app themes and per-app vibrations; AppDatabase_Impl supplies them.
 */
package com.zenvatix.bluetooth.sync.notifications.database;

import androidx.room.RoomDatabase;

import dao.AlarmDao;
import dao.ApplicationThemeDao;
import dao.ApplicationVibrationDao;
import dao.DisabledPackageDao;
import dao.ThemeDao;

public abstract class AppDatabase extends RoomDatabase {

    public abstract DisabledPackageDao notifyAppDao();

    public abstract ThemeDao themeDao();

    public abstract AlarmDao alarmDao();

    public abstract ApplicationThemeDao getNotificationDao();

    public abstract ApplicationVibrationDao smsNotificationDao();
}
