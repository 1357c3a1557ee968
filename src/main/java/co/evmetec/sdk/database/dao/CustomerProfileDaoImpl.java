/*
 * Implements CustomerProfileDao on the customer_profile table, reading the id and name columns
 * into profileId and profileName. findById is a blocking query; clear runs raw SQL on the writable
 * database inside a transaction.
 */
package co.evmetec.sdk.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import co.evmetec.sdk.database.entity.CustomerProfile;

import java.util.Collections;
import java.util.List;

public final class CustomerProfileDaoImpl extends CustomerProfileDao {
  private final RoomDatabase __db;

  public CustomerProfileDaoImpl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public CustomerProfile findById(final int id) {
    final String _sql = "SELECT * FROM customer_profile WHERE id =?";
    // Takes a pooled statement with one argument slot; the finally block releases it along with
    // the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final CustomerProfile _result;
      // Only the first matching row is read; when none matches, the method returns null rather
      // than an empty profile.
      if (_cursor.moveToFirst()) {
        _result = new CustomerProfile();
        _result.profileId = _cursor.getInt(_cursorIndexOfId);
        // A NULL name column is kept as null rather than read as a string.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.profileName = null;
        } else {
          _result.profileName = _cursor.getString(_cursorIndexOfName);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void clear() {
    // Deletes every row in customer_profile, in one transaction like the other clears.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The DELETE goes through the open helper's writable database rather than a prepared
      // statement, but still runs inside the transaction begun above.
      __db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM customer_profile");
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
