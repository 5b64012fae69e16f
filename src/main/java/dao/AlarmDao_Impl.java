/*
 * Maps Alarm objects to the Alarm table through Room. Two statement adapters, prepared once per
 * instance, write rows, and a cursor reader turns query results back into Alarm objects. Each
 * write runs in its own transaction, which commits only if the statement finished without
 * throwing.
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

import com.zenvatix.bluetooth.sync.notifications.model.Alarm;

import java.util.ArrayList;
import java.util.List;

public final class AlarmDao_Impl implements AlarmDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Alarm> __insertionAdapterOfAlarm;

  private final EntityDeletionOrUpdateAdapter<Alarm> __updateAdapterOfAlarm;

  public AlarmDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAlarm = new EntityInsertionAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, an alarm whose id already exists overwrites that row. nullif writes an
        // id of 0 as NULL, so an unsaved alarm is not stored with id 0.
        return "INSERT OR REPLACE INTO `Alarm` (`id`,`days`,`time`,`enabled`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getDays());
        stmt.bindLong(3, value.getTime());
        // Stored as 1 or 0; query reads any nonzero value back as true.
        stmt.bindLong(4, value.isEnabled() ? 1 : 0);
      }
    };
    this.__updateAdapterOfAlarm = new EntityDeletionOrUpdateAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice, once as the new value and once as the WHERE key, so the row keeps
        // its id. An alarm whose id matches no row changes nothing.
        return "UPDATE OR ABORT `Alarm` SET `id` = ?,`days` = ?,`time` = ?,`enabled` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getDays());
        stmt.bindLong(3, value.getTime());
        stmt.bindLong(4, value.isEnabled() ? 1 : 0);
        stmt.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public long insert(final Alarm alarm) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAlarm.insertAndReturnId(alarm);
      // Marks the work to be committed; if the insert throws, endTransaction rolls it back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Alarm alarm) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAlarm.handle(alarm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Alarm> getAll() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM Alarm", 0));
  }

  private List<Alarm> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // If a column is missing from the result, getColumnIndexOrThrow below throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
      final List<Alarm> _result = new ArrayList<Alarm>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Alarm _item = new Alarm(_cursor.getString(_cursorIndexOfDays), _cursor.getLong(_cursorIndexOfTime), _cursor.getInt(_cursorIndexOfEnabled) != 0);
        // The id is not a constructor argument, so it is set after construction.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released on every path, including when a row
      // fails to map.
      _cursor.close();
      _statement.release();
    }
  }
}
