/*
 * Stores and reads the theme chosen for each app package in the ApplicationTheme table, as
 * AppNotification objects that hold a theme id and a package name. Writes go through adapters
 * prepared in the constructor and run inside one transaction per call. A batch of rows is
 * therefore saved or deleted as a whole, or, if an error is thrown, not at all. Reads map each row
 * back into a new object.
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

import entity.AppNotification;

public final class ApplicationThemeDao_Impl implements ApplicationThemeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppNotification> __insertionAdapterOfAppNotification;

  private final EntityDeletionOrUpdateAdapter<AppNotification> __deletionAdapterOfAppNotification;

  public ApplicationThemeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppNotification = new EntityInsertionAdapter<AppNotification>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint failure throws, and the surrounding transaction then rolls
        // back any rows of the same call that were already inserted.
        return "INSERT OR ABORT INTO `ApplicationTheme` (`id`,`currentTheme`,`appPackage`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppNotification value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getThemeId());
        if (value.getPackageName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPackageName());
        }
      }
    };
    this.__deletionAdapterOfAppNotification = new EntityDeletionOrUpdateAdapter<AppNotification>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone; the theme and package of the passed object play no part.
        return "DELETE FROM `ApplicationTheme` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppNotification value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insert(final AppNotification... rows) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppNotification.insert(rows);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AppNotification... rows) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each given row in turn inside this call's single transaction.
      __deletionAdapterOfAppNotification.handleMultiple(rows);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AppNotification> findByPackage(final String pkg) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ApplicationTheme WHERE appPackage = ?", 1);
    // A null package is bound as NULL. Since appPackage = NULL is never true in SQL, the result is
    // then an empty list.
    if (pkg == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, pkg);
    }
    return query(_statement);
  }

  private List<AppNotification> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The currentTheme column becomes the AppNotification's first constructor argument, the same
      // value that getThemeId writes back.
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTheme");
      final int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "appPackage");
      final List<AppNotification> _result = new ArrayList<AppNotification>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppNotification _item = new AppNotification(_cursor.getInt(_cursorIndexOfValue), _cursor.isNull(_cursorIndexOfAppPackage) ? null : _cursor.getString(_cursorIndexOfAppPackage));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query to Room's pool; it must not be used after this.
      _statement.release();
    }
  }
}
