/*
 * Implements the abstract database on the Room runtime. createOpenHelper wires a RoomOpenHelper
 * whose delegate creates and drops the five tables, checks their shape on open, and forwards
 * create, open and destructive-migration events to every registered RoomDatabase.Callback in
 * mCallbacks. createInvalidationTracker lists the same five tables so observers hear of changes,
 * and clearAllTables empties them together. Each DAO accessor builds its DAO once and then returns
 * that instance, so table names must stay in step across the CREATE, DROP, DELETE, validation and
 * tracker lists.
 */
package com.zenvatix.bluetooth.sync.notifications.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import dao.AlarmDao;
import dao.AlarmDao_Impl;
import dao.ApplicationThemeDao;
import dao.ApplicationThemeDao_Impl;
import dao.ApplicationVibrationDao;
import dao.ApplicationVibrationDao_Impl;
import dao.DisabledPackageDao;
import dao.DisabledPackageDao_Impl;
import dao.ThemeDao;
import dao.ThemeDao_Impl;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field stays null until its accessor first runs; volatile lets the unlocked null check
   * in that accessor see an instance that was fully built inside the synchronized block.
   */
  private volatile DisabledPackageDao _disabledPackageDao;

  private volatile ThemeDao _themeDao;

  private volatile ApplicationThemeDao _applicationThemeDao;

  private volatile ApplicationVibrationDao _applicationVibrationDao;

  private volatile AlarmDao _alarmDao;

  /**
   * The delegate below supplies the schema steps that RoomOpenHelper calls while the database is
   * created, migrated or opened. The first string after the delegate is the identity hash that
   * createAllTables stores in room_master_table, and RoomOpenHelper compares the stored value with
   * it on open, so the two must change together.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 4 is the schema version that the open helper compares with the version stored in the
    // database file to choose between creating, migrating or just opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets these statements run over tables that already exist without failing.
        // Each CREATE must match the expected columns built in onValidateSchema(), or that check reports a
        // mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DisabledPackage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Theme` (`id` INTEGER NOT NULL, `backgroundColors` TEXT, `textColor` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ApplicationTheme` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `currentTheme` INTEGER NOT NULL, `appPackage` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ApplicationVibration` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `currentVibration` INTEGER NOT NULL, `appPackage` TEXT)");
        // days is NOT NULL here, and onValidateSchema() expects it to be NOT NULL as well; change the two
        // together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Alarm` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `days` TEXT NOT NULL, `time` INTEGER NOT NULL, `enabled` INTEGER NOT NULL)");
        // room_master_table holds the schema identity; it is created here but appears in none of
        // dropAllTables, clearAllTables or the invalidation tracker.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with a fixed id keeps a single row, so running this again overwrites
        // the stored hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c3f38dca09c35f96e7ca284b1d1938a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the five entity tables, with IF EXISTS so a table that is already gone does
        // not stop the rest; callbacks hear onDestructiveMigration after the drops.
        _db.execSQL("DROP TABLE IF EXISTS `DisabledPackage`");
        _db.execSQL("DROP TABLE IF EXISTS `Theme`");
        _db.execSQL("DROP TABLE IF EXISTS `ApplicationTheme`");
        _db.execSQL("DROP TABLE IF EXISTS `ApplicationVibration`");
        _db.execSQL("DROP TABLE IF EXISTS `Alarm`");
        // mCallbacks is null when no callbacks were registered, so each forwarding loop in this
        // delegate checks it first.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before internalInitInvalidationTracker(_db) and the callbacks run, so they can already reach
        // the opened database through this instance.
        AppDatabase_Impl.this.mDatabase = _db;
        // Starts change tracking on the open database so the tracker from
        // createInvalidationTracker can watch the five tables from here on.
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Before migrations run, removes the full-text search sync triggers that DBUtil recognizes
        // in this database.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Validates one table at a time in the order DisabledPackage, Theme, ApplicationTheme,
        // ApplicationVibration, Alarm: an expected TableInfo is built from a column map with no
        // foreign keys or indices, the live shape is read with TableInfo.read, and the two are
        // compared with equals. The first mismatch returns a failed result with both shapes in its
        // message, so tables after it are not checked in that pass.
        final HashMap<String, TableInfo.Column> _columnsDisabledPackage = new HashMap<String, TableInfo.Column>(2);
        // Column arguments begin with name, SQL type, not-null flag and primary key position: id
        // is not null and first in the key, while title may be null and, at position 0, is not
        // part of the key.
        _columnsDisabledPackage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDisabledPackage.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDisabledPackage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDisabledPackage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDisabledPackage = new TableInfo("DisabledPackage", _columnsDisabledPackage, _foreignKeysDisabledPackage, _indicesDisabledPackage);
        final TableInfo _existingDisabledPackage = TableInfo.read(_db, "DisabledPackage");
        if (! _infoDisabledPackage.equals(_existingDisabledPackage)) {
          return new RoomOpenHelper.ValidationResult(false, "DisabledPackage(com.zenvatix.bluetooth.sync.notifications.database.entity.DisabledPackage).\n"
                  + " Expected:\n" + _infoDisabledPackage + "\n"
                  + " Found:\n" + _existingDisabledPackage);
        }
        final HashMap<String, TableInfo.Column> _columnsTheme = new HashMap<String, TableInfo.Column>(3);
        // Theme's id has no AUTOINCREMENT in its CREATE, yet it is expected exactly like the other
        // ids: INTEGER, not null, key position 1.
        _columnsTheme.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTheme.put("backgroundColors", new TableInfo.Column("backgroundColors", "TEXT", false, 0, null, 1));
        _columnsTheme.put("textColor", new TableInfo.Column("textColor", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTheme = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTheme = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTheme = new TableInfo("Theme", _columnsTheme, _foreignKeysTheme, _indicesTheme);
        final TableInfo _existingTheme = TableInfo.read(_db, "Theme");
        if (! _infoTheme.equals(_existingTheme)) {
          return new RoomOpenHelper.ValidationResult(false, "Theme(com.zenvatix.bluetooth.sync.notifications.database.entity.Theme).\n"
                  + " Expected:\n" + _infoTheme + "\n"
                  + " Found:\n" + _existingTheme);
        }
        final HashMap<String, TableInfo.Column> _columnsApplicationTheme = new HashMap<String, TableInfo.Column>(3);
        _columnsApplicationTheme.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsApplicationTheme.put("currentTheme", new TableInfo.Column("currentTheme", "INTEGER", true, 0, null, 1));
        _columnsApplicationTheme.put("appPackage", new TableInfo.Column("appPackage", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysApplicationTheme = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApplicationTheme = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoApplicationTheme = new TableInfo("ApplicationTheme", _columnsApplicationTheme, _foreignKeysApplicationTheme, _indicesApplicationTheme);
        final TableInfo _existingApplicationTheme = TableInfo.read(_db, "ApplicationTheme");
        if (! _infoApplicationTheme.equals(_existingApplicationTheme)) {
          return new RoomOpenHelper.ValidationResult(false, "ApplicationTheme(com.zenvatix.bluetooth.sync.notifications.database.entity.ApplicationTheme).\n"
                  + " Expected:\n" + _infoApplicationTheme + "\n"
                  + " Found:\n" + _existingApplicationTheme);
        }
        final HashMap<String, TableInfo.Column> _columnsApplicationVibration = new HashMap<String, TableInfo.Column>(3);
        _columnsApplicationVibration.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsApplicationVibration.put("currentVibration", new TableInfo.Column("currentVibration", "INTEGER", true, 0, null, 1));
        _columnsApplicationVibration.put("appPackage", new TableInfo.Column("appPackage", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysApplicationVibration = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApplicationVibration = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoApplicationVibration = new TableInfo("ApplicationVibration", _columnsApplicationVibration, _foreignKeysApplicationVibration, _indicesApplicationVibration);
        final TableInfo _existingApplicationVibration = TableInfo.read(_db, "ApplicationVibration");
        if (! _infoApplicationVibration.equals(_existingApplicationVibration)) {
          return new RoomOpenHelper.ValidationResult(false, "ApplicationVibration(com.zenvatix.bluetooth.sync.notifications.database.entity.ApplicationVibration).\n"
                  + " Expected:\n" + _infoApplicationVibration + "\n"
                  + " Found:\n" + _existingApplicationVibration);
        }
        // Alarm is the only table whose expected map marks every column not null, four in all.
        final HashMap<String, TableInfo.Column> _columnsAlarm = new HashMap<String, TableInfo.Column>(4);
        _columnsAlarm.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsAlarm.put("days", new TableInfo.Column("days", "TEXT", true, 0, null, 1));
        _columnsAlarm.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsAlarm.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlarm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlarm = new TableInfo("Alarm", _columnsAlarm, _foreignKeysAlarm, _indicesAlarm);
        final TableInfo _existingAlarm = TableInfo.read(_db, "Alarm");
        if (! _infoAlarm.equals(_existingAlarm)) {
          return new RoomOpenHelper.ValidationResult(false, "Alarm(com.zenvatix.bluetooth.sync.notifications.model.Alarm).\n"
                  + " Expected:\n" + _infoAlarm + "\n"
                  + " Found:\n" + _existingAlarm);
        }
        // Reached only when all five tables equal their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5c3f38dca09c35f96e7ca284b1d1938a", "04e48565e26217b001bb57eb29162b3e");
    // Passes the context, config.name and the RoomOpenHelper callback to the factory in config; a
    // null name gives an in-memory database in SupportSQLiteOpenHelper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views exist here, so both maps are empty; the tracker watches just the
    // five table names given after them.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DisabledPackage","Theme","ApplicationTheme","ApplicationVibration","Alarm");
  }

  @Override
  public void clearAllTables() {
    // assertNotMainThread rejects a call on the main thread unless the builder allowed main-thread
    // queries, since the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The five DELETEs share one transaction, so either every table is emptied or, if one fails,
      // endTransaction rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DisabledPackage`");
      _db.execSQL("DELETE FROM `Theme`");
      _db.execSQL("DELETE FROM `ApplicationTheme`");
      _db.execSQL("DELETE FROM `ApplicationVibration`");
      _db.execSQL("DELETE FROM `Alarm`");
      // Without this mark, endTransaction in the finally block rolls the deletes back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even if a DELETE threw: a FULL WAL checkpoint writes the log back into the database
      // file, and the returned cursor is closed at once since its rows are not needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while one is still open on
      // this connection, such as an outer transaction around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation: the first read skips locking once the DAO exists, and the second
   * check under synchronized(this) makes threads racing on the first call share one instance.
   */
  @Override
  public DisabledPackageDao notifyAppDao() {
    if (_disabledPackageDao != null) {
      return _disabledPackageDao;
    } else {
      synchronized(this) {
        if(_disabledPackageDao == null) {
          _disabledPackageDao = new DisabledPackageDao_Impl(this);
        }
        return _disabledPackageDao;
      }
    }
  }

  @Override
  public ThemeDao themeDao() {
    // Same lazy pattern as notifyAppDao, for the ThemeDao.
    if (_themeDao != null) {
      return _themeDao;
    } else {
      synchronized(this) {
        if(_themeDao == null) {
          _themeDao = new ThemeDao_Impl(this);
        }
        return _themeDao;
      }
    }
  }

  @Override
  public ApplicationThemeDao getNotificationDao() {
    // Same pattern, creating an ApplicationThemeDao_Impl bound to this database.
    if (_applicationThemeDao != null) {
      return _applicationThemeDao;
    } else {
      synchronized(this) {
        if(_applicationThemeDao == null) {
          _applicationThemeDao = new ApplicationThemeDao_Impl(this);
        }
        return _applicationThemeDao;
      }
    }
  }

  @Override
  public ApplicationVibrationDao smsNotificationDao() {
    // Same pattern, creating an ApplicationVibrationDao_Impl bound to this database.
    if (_applicationVibrationDao != null) {
      return _applicationVibrationDao;
    } else {
      synchronized(this) {
        if(_applicationVibrationDao == null) {
          _applicationVibrationDao = new ApplicationVibrationDao_Impl(this);
        }
        return _applicationVibrationDao;
      }
    }
  }

  @Override
  public AlarmDao alarmDao() {
    // Same pattern, creating an AlarmDao_Impl; all five accessors lock on this instance, so first
    // calls to different accessors also wait on each other.
    if (_alarmDao != null) {
      return _alarmDao;
    } else {
      synchronized(this) {
        if(_alarmDao == null) {
          _alarmDao = new AlarmDao_Impl(this);
        }
        return _alarmDao;
      }
    }
  }
}
