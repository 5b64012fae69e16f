/*
 * Reads the whole Theme table as Theme objects, each built from its id, background colours and
 * text colour columns. No writes are offered.
 */
package dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

import entity.Theme;

public final class ThemeDao_Impl implements ThemeDao {
  private final RoomDatabase __db;

  public ThemeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<Theme> getAll() {
    // Takes a pooled statement with no arguments; the finally below releases it after the cursor
    // closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Theme", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBackgroundColors = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColors");
      final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "textColor");
      final List<Theme> _result = new ArrayList<Theme>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Unlike the other tables, the id goes straight into the constructor. NULL colour columns
        // arrive as null rather than as text.
        _result.add(new Theme(_cursor.getInt(_cursorIndexOfId),
            _cursor.isNull(_cursorIndexOfBackgroundColors) ? null : _cursor.getString(_cursorIndexOfBackgroundColors),
            _cursor.isNull(_cursorIndexOfTextColor) ? null : _cursor.getString(_cursorIndexOfTextColor)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
