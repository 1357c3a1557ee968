/*
 * Implements PinCashDao on the cash table, mapping TimestampedLabel count, label, createdAt and
 * isPending to the columns id, pinCode, lastCodeFromUserMs and isRequestPinCode. insert writes
 * through the adapter in a transaction. get always reads the row whose id is 0, so get returns a
 * record only if one was inserted with count 0.
 */
package co.evmetec.sdk.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.evmetec.sdk.database.entity.TimestampedLabel;

import java.util.Collections;
import java.util.List;

public final class PinCashDaoImpl implements PinCashDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TimestampedLabel> __insertionAdapterOfTimestampedLabel;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public PinCashDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTimestampedLabel = new EntityInsertionAdapter<TimestampedLabel>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement statement,
          TimestampedLabel entity) {
        statement.bindLong(1, entity.count);
        if (entity.label == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.label);
        }
        statement.bindLong(3, entity.createdAt);
        // SQLite has no boolean type, so isPending is stored as 1 for true and 0 for false.
        final int _tmp = entity.isPending ? 1 : 0;
        statement.bindLong(4, _tmp);
      }

      @Override
      protected String createQuery() {
        // OR REPLACE makes a record that conflicts on a key column overwrite the stored one, so
        // repeated inserts with the same id keep a single row.
        return "INSERT OR REPLACE INTO `cash` (`id`,`pinCode`,`lastCodeFromUserMs`,`isRequestPinCode`) VALUES (?,?,?,?)";
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cash";
        return _query;
      }
    };
  }

  @Override
  public void insert(final TimestampedLabel pinCash) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // The write is committed only if insert returns; a failure is rolled back when
      // endTransaction runs.
      this.__insertionAdapterOfTimestampedLabel.insert(pinCash);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public TimestampedLabel get() {
    // The id is fixed in the SQL, so the statement is acquired with zero argument slots and
    // nothing is bound.
    final String _sql = "SELECT * FROM cash WHERE id = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "pinCode");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCodeFromUserMs");
      final int _cursorIndexOfIsPending = CursorUtil.getColumnIndexOrThrow(_cursor, "isRequestPinCode");
      final TimestampedLabel _result;
      if (_cursor.moveToFirst()) {
        _result = new TimestampedLabel();
        // count is filled from the id column, which the query fixes at 0, so a returned record
        // always has count 0.
        _result.count = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfLabel)) {
          _result.label = null;
        } else {
          _result.label = _cursor.getString(_cursorIndexOfLabel);
        }
        _result.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPending);
        // Any nonzero stored value reads back as true: 1 becomes true and 0 becomes false.
        _result.isPending = _tmp != 0;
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
