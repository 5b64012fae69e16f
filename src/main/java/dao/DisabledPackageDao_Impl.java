/*
 * Keeps the list of app packages stored in the DisabledPackage table, one NotifyApp per row, with
 * the package name held in the title column. Adding, removing and clearing each run in a
 * transaction of their own. Lookups by package and the full list share one reader that turns rows
 * back into NotifyApp objects.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import entity.NotifyApp;

public final class DisabledPackageDao_Impl implements DisabledPackageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NotifyApp> __insertionAdapterOfNotifyApp;

  private final EntityDeletionOrUpdateAdapter<NotifyApp> __deletionAdapterOfNotifyApp;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DisabledPackageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotifyApp = new EntityInsertionAdapter<NotifyApp>(__db) {
      @Override
      public String createQuery() {
        // The package name goes into the title column, and nullif turns an id of 0 into NULL.
        return "INSERT OR ABORT INTO `DisabledPackage` (`id`,`title`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotifyApp value) {
        stmt.bindLong(1, value.getId());
        if (value.getPackageName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackageName());
        }
      }
    };
    this.__deletionAdapterOfNotifyApp = new EntityDeletionOrUpdateAdapter<NotifyApp>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the package held by the object is ignored when deleting.
        return "DELETE FROM `DisabledPackage` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotifyApp value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Prepared once and reused by deleteAll. Each acquire must be paired with a release so the
    // statement can be handed out again.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM DisabledPackage";
      }
    };
  }

  @Override
  public void insert(final NotifyApp... apps) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotifyApp.insert(apps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final NotifyApp... apps) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfNotifyApp.handleMultiple(apps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the finally only after the transaction ends,
    // so a failing delete still returns the statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes all rows at once; the number of deleted rows is not returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<NotifyApp> getAll() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM DisabledPackage", 0));
  }

  @Override
  public List<NotifyApp> findByPackage(final String pkg) {
    // Compares against title, the column that holds the package. A null pkg binds NULL and so
    // matches no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DisabledPackage WHERE title = ?", 1);
    if (pkg == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, pkg);
    }
    return query(_statement);
  }

  private List<NotifyApp> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final List<NotifyApp> _result = new ArrayList<NotifyApp>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // The package is read from title, and a NULL value stays null.
        final NotifyApp _item = new NotifyApp(_cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor closes, whether or not mapping threw.
      _statement.release();
    }
  }
}
