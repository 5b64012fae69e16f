/*
 * Stores and reads the vibration chosen for each app package in the ApplicationVibration table, as
 * SmsNotification objects that hold a vibration value and a package name. Inserts and deletes each
 * run inside one transaction per call, so a batch is kept only if every row succeeds. getAll and
 * findByPackage share one reader that maps rows back into objects.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import entity.SmsNotification;

public final class ApplicationVibrationDao_Impl implements ApplicationVibrationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SmsNotification> __insertionAdapterOfSmsNotification;

  private final EntityDeletionOrUpdateAdapter<SmsNotification> __deletionAdapterOfSmsNotification;

  public ApplicationVibrationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSmsNotification = new EntityInsertionAdapter<SmsNotification>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL. OR ABORT makes a constraint failure throw and roll
        // back the whole call.
        return "INSERT OR ABORT INTO `ApplicationVibration` (`id`,`currentVibration`,`appPackage`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmsNotification value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVibration());
        if (value.getPackageName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPackageName());
        }
      }
    };
    this.__deletionAdapterOfSmsNotification = new EntityDeletionOrUpdateAdapter<SmsNotification>(__db) {
      @Override
      public String createQuery() {
        // Matching is by id only, so an object needs the id read back from the table for the
        // delete to find its row.
        return "DELETE FROM `ApplicationVibration` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmsNotification value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insert(final SmsNotification... rows) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSmsNotification.insert(rows);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SmsNotification... rows) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSmsNotification.handleMultiple(rows);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SmsNotification> getAll() {
    // Takes no arguments and returns every row in the table, or an empty list when the table is
    // empty.
    return query(RoomSQLiteQuery.acquire("SELECT * FROM ApplicationVibration", 0));
  }

  @Override
  public List<SmsNotification> findByPackage(final String pkg) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ApplicationVibration WHERE appPackage = ?", 1);
    // With a null package the query compares appPackage = NULL, which never matches, so the list
    // comes back empty.
    if (pkg == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, pkg);
    }
    return query(_statement);
  }

  private List<SmsNotification> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "currentVibration");
      final int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "appPackage");
      // Presized to the row count that the cursor reports.
      final List<SmsNotification> _result = new ArrayList<SmsNotification>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // A NULL appPackage is read as Java null rather than passed to getString.
        final SmsNotification _item = new SmsNotification(_cursor.getInt(_cursorIndexOfValue), _cursor.isNull(_cursorIndexOfAppPackage) ? null : _cursor.getString(_cursorIndexOfAppPackage));
        // The id is set after construction, because the constructor takes only the vibration and
        // the package.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
