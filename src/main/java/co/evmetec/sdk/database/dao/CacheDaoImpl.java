/*
 * Implements CacheDao over the cache table, mapping TimedNote title, startTime, endTime and note
 * to the columns identifier, updatedMs, expireMs and etag. The insertion adapter and the DELETE
 * statement are built once in the constructor and reused. getTimedNote and getByName run the same
 * select: one blocks and returns the row, the other wraps it in LiveData that re-runs when the
 * cache table changes. Writes run in their own transaction.
 */
package co.evmetec.sdk.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.evmetec.sdk.database.entity.TimedNote;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class CacheDaoImpl implements CacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TimedNote> __insertionAdapterOfTimedNote;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public CacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binds in the column order of the INSERT below; a null title or note becomes SQL NULL, while
    // both long fields are always bound.
    this.__insertionAdapterOfTimedNote = new EntityInsertionAdapter<TimedNote>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement statement, TimedNote entity) {
        if (entity.title == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.title);
        }
        statement.bindLong(2, entity.startTime);
        statement.bindLong(3, entity.endTime);
        if (entity.note == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.note);
        }
      }

      @Override
      protected String createQuery() {
        // OR REPLACE makes a row that conflicts on a unique or primary key column replace the
        // stored one instead of aborting the insert.
        return "INSERT OR REPLACE INTO `cache` (`identifier`,`updatedMs`,`expireMs`,`etag`) VALUES (?,?,?,?)";
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cache";
        return _query;
      }
    };
  }

  @Override
  public TimedNote getTimedNote(final String key) {
    final String _sql = "SELECT * FROM cache WHERE identifier = ?";
    // The statement comes from a shared pool with one argument slot and must be released, which
    // the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds SQL NULL, and since NULL = NULL is not true in SQL, no row matches and the
    // method returns null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name, so the column order of SELECT * does not matter; a
      // missing column throws.
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedMs");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expireMs");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final TimedNote _result;
      // Only the first row is read; if none matched, the result is null.
      if (_cursor.moveToFirst()) {
        _result = new TimedNote();
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _result.note = null;
        } else {
          _result.note = _cursor.getString(_cursorIndexOfNote);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released whether mapping succeeded or threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final TimedNote cache) {
    this.__db.assertNotSuspendingTransaction();
    // The transaction is marked successful only after insert returns, so a failed insert is rolled
    // back when endTransaction runs.
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfTimedNote.insert(cache);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void clear() {
    this.__db.assertNotSuspendingTransaction();
    // The shared statement is acquired outside the transaction and released in the outer finally,
    // so it goes back even if the delete throws.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfClear.acquire();
    try {
      this.__db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        this.__db.setTransactionSuccessful();
      } finally {
        this.__db.endTransaction();
      }
    } finally {
      this.__preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public LiveData<TimedNote> getByName(final String key) {
    final String _sql = "SELECT * FROM cache WHERE identifier = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // The LiveData watches the cache table and re-runs the callable below on each change; false
    // means each query runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"cache"}, false, new Callable<TimedNote>() {
      @Override
      public TimedNote call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedMs");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expireMs");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
          final TimedNote _result;
          if (_cursor.moveToFirst()) {
            _result = new TimedNote();
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _result.title = null;
            } else {
              _result.title = _cursor.getString(_cursorIndexOfTitle);
            }
            _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
            _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
            if (_cursor.isNull(_cursorIndexOfNote)) {
              _result.note = null;
            } else {
              _result.note = _cursor.getString(_cursorIndexOfNote);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound statement is reused on every re-run, so it is released only when this callable
      // is finalized, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list: no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
