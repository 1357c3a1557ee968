/*
 * Implements OperatorDao on the operators table, mapping CodeEntry code, label and version to the
 * columns id, name and color. insertAll writes the whole list in one transaction through a
 * reusable insertion adapter, and findByCode reads one row back by id.
 */
package co.evmetec.sdk.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.evmetec.sdk.database.entity.CodeEntry;

import java.util.Collections;
import java.util.List;

public final class OperatorDaoImpl extends OperatorDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CodeEntry> __insertionAdapterOfCodeEntry;

  public OperatorDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCodeEntry = new EntityInsertionAdapter<CodeEntry>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement statement, CodeEntry entity) {
        // Bind indexes follow the column list of the INSERT: 1 is id, 2 is name and 3 is color; a
        // null label becomes SQL NULL.
        statement.bindLong(1, entity.code);
        if (entity.label == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.label);
        }
        statement.bindLong(3, entity.version);
      }

      @Override
      protected String createQuery() {
        // OR REPLACE makes an entry that conflicts on a key column replace the stored row, so
        // re-inserting a list does not abort partway.
        return "INSERT OR REPLACE INTO `operators` (`id`,`name`,`color`) VALUES (?,?,?)";
      }
    };
  }

  @Override
  public void insertAll(final List<CodeEntry> operator) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // The adapter binds and executes once for each list element; if any element throws, the
      // whole transaction, with the earlier elements, is rolled back.
      this.__insertionAdapterOfCodeEntry.insert(operator);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public CodeEntry findByCode(final int agencyCode) {
    final String _sql = "SELECT * FROM operators WHERE id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // agencyCode is matched against the id column; a code with no row gives null.
    _statement.bindLong(_argIndex, agencyCode);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final CodeEntry _result;
      // Only the first row is read; if none matched, null is returned.
      if (_cursor.moveToFirst()) {
        _result = new CodeEntry();
        _result.code = _cursor.getInt(_cursorIndexOfCode);
        if (_cursor.isNull(_cursorIndexOfLabel)) {
          _result.label = null;
        } else {
          _result.label = _cursor.getString(_cursorIndexOfLabel);
        }
        _result.version = _cursor.getInt(_cursorIndexOfVersion);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
