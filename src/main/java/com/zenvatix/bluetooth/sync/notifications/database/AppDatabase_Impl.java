package com.zenvatix.bluetooth.sync.notifications.database;

import androidx.room.a_2;
import androidx.room.h_2;
import androidx.room.i_2;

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

/**
 * Supplies the five-table schema used to create, drop and check the database, and builds at most
 * one instance of each DAO.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * The DAO fields are volatile because the accessors read them outside the lock. Without
   * volatile, another thread could see a reference to a DAO that is not fully built.
   */
  private volatile DisabledPackageDao _disabledPackageDao;

  private volatile ThemeDao _themeDao;

  private volatile ApplicationThemeDao _applicationThemeDao;

  private volatile ApplicationVibrationDao _applicationVibrationDao;

  private volatile AlarmDao _alarmDao;

  @Override
  protected f1.c_2 f(a_2 config) {
    final i_2 _openCallback = new i_2(config, new i_2.a_2(4) {
      @Override
      public void a(f1.b_2 _db) {
        // IF NOT EXISTS lets these statements run over tables that already exist without failing.
        // Each CREATE must match the expected columns built in g(), or that check reports a
        // mismatch.
        _db.x("CREATE TABLE IF NOT EXISTS `DisabledPackage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT)");
        // Theme's id is a plain primary key without AUTOINCREMENT, unlike the other four tables.
        _db.x("CREATE TABLE IF NOT EXISTS `Theme` (`id` INTEGER NOT NULL, `backgroundColors` TEXT, `textColor` TEXT, PRIMARY KEY(`id`))");
        _db.x("CREATE TABLE IF NOT EXISTS `ApplicationTheme` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `currentTheme` INTEGER NOT NULL, `appPackage` TEXT)");
        _db.x("CREATE TABLE IF NOT EXISTS `ApplicationVibration` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `currentVibration` INTEGER NOT NULL, `appPackage` TEXT)");
        // days is NOT NULL here, and g() expects it to be NOT NULL as well; change the two
        // together.
        _db.x("CREATE TABLE IF NOT EXISTS `Alarm` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `days` TEXT NOT NULL, `time` INTEGER NOT NULL, `enabled` INTEGER NOT NULL)");
        _db.x("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash is the same string as the first one given to the callback constructor below.
        // Keep the two identical.
        _db.x("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c3f38dca09c35f96e7ca284b1d1938a')");
      }

      @Override
      public void b(f1.b_2 _db) {
        // All five tables are dropped before the registered callbacks are told about it.
        _db.x("DROP TABLE IF EXISTS `DisabledPackage`");
        _db.x("DROP TABLE IF EXISTS `Theme`");
        _db.x("DROP TABLE IF EXISTS `ApplicationTheme`");
        _db.x("DROP TABLE IF EXISTS `ApplicationVibration`");
        _db.x("DROP TABLE IF EXISTS `Alarm`");
        // The list may be null, in which case no callback runs. Its size is read once, so entries
        // added during the loop are not visited.
        if (AppDatabase_Impl.this.h != null) {
          final int _size = AppDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            ((h_2.b_2) AppDatabase_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void c(f1.b_2 _db) {
        if (AppDatabase_Impl.this.h != null) {
          final int _size = AppDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            ((h_2.b_2) AppDatabase_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(f1.b_2 _db) {
        // The database is stored before m(_db) and the callbacks run, so they can already reach
        // the opened database through this instance.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.m(_db);
        if (AppDatabase_Impl.this.h != null) {
          final int _size = AppDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            ((h_2.b_2) AppDatabase_Impl.this.h.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(f1.b_2 _db) {
      }

      @Override
      public void f(f1.b_2 _db) {
        d1.c_2.a(_db);
      }

      @Override
      protected i_2.b_2 g(f1.b_2 _db) {
        final HashMap<String, d1.f_2.a_2> _columnsDisabledPackage = new HashMap<String, d1.f_2.a_2>(2);
        // The third argument is true exactly for the columns declared NOT NULL above. The fourth
        // is 1 only for the primary-key column id.
        _columnsDisabledPackage.put("id", new d1.f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsDisabledPackage.put("title", new d1.f_2.a_2("title", "TEXT", false, 0, null, 1));
        // No foreign keys or indices are declared, so the expected sets are empty and the found
        // table must have none either.
        final HashSet<d1.f_2.b_2> _foreignKeysDisabledPackage = new HashSet<d1.f_2.b_2>(0);
        final HashSet<d1.f_2.d_2> _indicesDisabledPackage = new HashSet<d1.f_2.d_2>(0);
        final d1.f_2 _infoDisabledPackage = new d1.f_2("DisabledPackage", _columnsDisabledPackage, _foreignKeysDisabledPackage, _indicesDisabledPackage);
        final d1.f_2 _existingDisabledPackage = d1.f_2.a(_db, "DisabledPackage");
        // The tables are checked in order, and the first mismatch returns at once with the
        // expected and found descriptions. Later tables are then not checked.
        if (! _infoDisabledPackage.equals(_existingDisabledPackage)) {
          return new i_2.b_2(false, "DisabledPackage(com.zenvatix.bluetooth.sync.notifications.database.entity.DisabledPackage).\n"
                  + " Expected:\n" + _infoDisabledPackage + "\n"
                  + " Found:\n" + _existingDisabledPackage);
        }
        final HashMap<String, d1.f_2.a_2> _columnsTheme = new HashMap<String, d1.f_2.a_2>(3);
        _columnsTheme.put("id", new d1.f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsTheme.put("backgroundColors", new d1.f_2.a_2("backgroundColors", "TEXT", false, 0, null, 1));
        _columnsTheme.put("textColor", new d1.f_2.a_2("textColor", "TEXT", false, 0, null, 1));
        final HashSet<d1.f_2.b_2> _foreignKeysTheme = new HashSet<d1.f_2.b_2>(0);
        final HashSet<d1.f_2.d_2> _indicesTheme = new HashSet<d1.f_2.d_2>(0);
        final d1.f_2 _infoTheme = new d1.f_2("Theme", _columnsTheme, _foreignKeysTheme, _indicesTheme);
        final d1.f_2 _existingTheme = d1.f_2.a(_db, "Theme");
        if (! _infoTheme.equals(_existingTheme)) {
          return new i_2.b_2(false, "Theme(com.zenvatix.bluetooth.sync.notifications.database.entity.Theme).\n"
                  + " Expected:\n" + _infoTheme + "\n"
                  + " Found:\n" + _existingTheme);
        }
        final HashMap<String, d1.f_2.a_2> _columnsApplicationTheme = new HashMap<String, d1.f_2.a_2>(3);
        _columnsApplicationTheme.put("id", new d1.f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsApplicationTheme.put("currentTheme", new d1.f_2.a_2("currentTheme", "INTEGER", true, 0, null, 1));
        _columnsApplicationTheme.put("appPackage", new d1.f_2.a_2("appPackage", "TEXT", false, 0, null, 1));
        final HashSet<d1.f_2.b_2> _foreignKeysApplicationTheme = new HashSet<d1.f_2.b_2>(0);
        final HashSet<d1.f_2.d_2> _indicesApplicationTheme = new HashSet<d1.f_2.d_2>(0);
        final d1.f_2 _infoApplicationTheme = new d1.f_2("ApplicationTheme", _columnsApplicationTheme, _foreignKeysApplicationTheme, _indicesApplicationTheme);
        final d1.f_2 _existingApplicationTheme = d1.f_2.a(_db, "ApplicationTheme");
        if (! _infoApplicationTheme.equals(_existingApplicationTheme)) {
          return new i_2.b_2(false, "ApplicationTheme(com.zenvatix.bluetooth.sync.notifications.database.entity.ApplicationTheme).\n"
                  + " Expected:\n" + _infoApplicationTheme + "\n"
                  + " Found:\n" + _existingApplicationTheme);
        }
        final HashMap<String, d1.f_2.a_2> _columnsApplicationVibration = new HashMap<String, d1.f_2.a_2>(3);
        _columnsApplicationVibration.put("id", new d1.f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsApplicationVibration.put("currentVibration", new d1.f_2.a_2("currentVibration", "INTEGER", true, 0, null, 1));
        _columnsApplicationVibration.put("appPackage", new d1.f_2.a_2("appPackage", "TEXT", false, 0, null, 1));
        final HashSet<d1.f_2.b_2> _foreignKeysApplicationVibration = new HashSet<d1.f_2.b_2>(0);
        final HashSet<d1.f_2.d_2> _indicesApplicationVibration = new HashSet<d1.f_2.d_2>(0);
        final d1.f_2 _infoApplicationVibration = new d1.f_2("ApplicationVibration", _columnsApplicationVibration, _foreignKeysApplicationVibration, _indicesApplicationVibration);
        final d1.f_2 _existingApplicationVibration = d1.f_2.a(_db, "ApplicationVibration");
        if (! _infoApplicationVibration.equals(_existingApplicationVibration)) {
          return new i_2.b_2(false, "ApplicationVibration(com.zenvatix.bluetooth.sync.notifications.database.entity.ApplicationVibration).\n"
                  + " Expected:\n" + _infoApplicationVibration + "\n"
                  + " Found:\n" + _existingApplicationVibration);
        }
        final HashMap<String, d1.f_2.a_2> _columnsAlarm = new HashMap<String, d1.f_2.a_2>(4);
        _columnsAlarm.put("id", new d1.f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsAlarm.put("days", new d1.f_2.a_2("days", "TEXT", true, 0, null, 1));
        _columnsAlarm.put("time", new d1.f_2.a_2("time", "INTEGER", true, 0, null, 1));
        _columnsAlarm.put("enabled", new d1.f_2.a_2("enabled", "INTEGER", true, 0, null, 1));
        final HashSet<d1.f_2.b_2> _foreignKeysAlarm = new HashSet<d1.f_2.b_2>(0);
        final HashSet<d1.f_2.d_2> _indicesAlarm = new HashSet<d1.f_2.d_2>(0);
        final d1.f_2 _infoAlarm = new d1.f_2("Alarm", _columnsAlarm, _foreignKeysAlarm, _indicesAlarm);
        final d1.f_2 _existingAlarm = d1.f_2.a(_db, "Alarm");
        if (! _infoAlarm.equals(_existingAlarm)) {
          // Alarm is reported from the model package, while the other four tables name classes in
          // the entity package.
          return new i_2.b_2(false, "Alarm(com.zenvatix.bluetooth.sync.notifications.model.Alarm).\n"
                  + " Expected:\n" + _infoAlarm + "\n"
                  + " Found:\n" + _existingAlarm);
        }
        // Reached only when all five tables match their expected shape.
        return new i_2.b_2(true, null);
      }
    }, "5c3f38dca09c35f96e7ca284b1d1938a", "04e48565e26217b001bb57eb29162b3e");
    final f1.c_2.b_2 _sqliteConfig = f1.c_2.b_2.a(config.b).c(config.c).b(_openCallback).a();
    final f1.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.e_2 e() {
    // There are no shadow tables or views. The listed names must be the same five tables created
    // above.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.e_2(this, _shadowTablesMap, _viewTables, "DisabledPackage","Theme","ApplicationTheme","ApplicationVibration","Alarm");
  }

  /**
   * Double-checked locking. The unsynchronized read serves every call after the first, and the
   * second null check inside the lock stops two threads from each building a DAO.
   */
  @Override
  public DisabledPackageDao disabledPackageDao() {
    if (_disabledPackageDao != null) {
      return _disabledPackageDao;
    } else {
      // All DAO accessors lock on this same instance, so only one DAO is built at a time.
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
  public ApplicationThemeDao applicationThemeDao() {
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
  public ApplicationVibrationDao applicationVibrationDao() {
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
