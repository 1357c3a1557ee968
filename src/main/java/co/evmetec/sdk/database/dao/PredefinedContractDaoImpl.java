/*
 * Reads and clears rows of the predefined_contract table through Room, turning each row into a
 * PredefinedContract. getById and getAll return LiveData built on the database's invalidation
 * tracker, so their query runs again whenever that table changes. findByIdSync runs the same
 * single-row query once, on the calling thread. Every read maps the same five columns in the same
 * way: text columns stay null when they are NULL, and the operators and reform_areas text is
 * passed to GsonConverter.toIntegerArrayList to become lists. clear removes all rows inside a
 * transaction.
 */
package co.evmetec.sdk.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import co.evmetec.sdk.database.converter.GsonConverter;
import co.evmetec.sdk.database.entity.PredefinedContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PredefinedContractDaoImpl extends ContractServiceDao {
    // Room database that supplies queries, transactions and the invalidation tracker for every
    // method here; it is set once in the constructor.
    private final RoomDatabase database;

    public PredefinedContractDaoImpl(final RoomDatabase database) {
        this.database = database;
    }

    @Override
    public LiveData<PredefinedContract> getById(final int id) {
        final String _sql = "SELECT * FROM predefined_contract WHERE id =?";
        // The statement is acquired once with one bind slot and reused by every run of the
        // callable below, so it is released in the callable's finalize rather than after the first
        // query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id is bound as a long into the only placeholder, index 1.
        _statement.bindLong(_argIndex, id);
        // The table array lists what the tracker watches, and false means the query is not wrapped
        // in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[] {"predefined_contract"}, false, new Callable<PredefinedContract>() {
            @Override
            public PredefinedContract call() throws Exception {
                // Each run opens a fresh cursor, and the finally block closes it even if a column
                // lookup throws.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column indexes are looked up by name, so a missing column throws instead of
                    // reading the wrong field.
                    final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
                    final int _cursorIndexOfOperators = CursorUtil.getColumnIndexOrThrow(_cursor, "operators");
                    final int _cursorIndexOfReformAreas = CursorUtil.getColumnIndexOrThrow(_cursor, "reform_areas");
                    final PredefinedContract _result;
                    // Only the first row is used; when no row has the id, the result is null and
                    // the LiveData emits null.
                    if(_cursor.moveToFirst()) {
                        _result = new PredefinedContract();
                        _result.contractId = _cursor.getInt(_cursorIndexOfContractId);
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _result.name = null;
                        } else {
                            _result.name = _cursor.getString(_cursorIndexOfName);
                        }
                        if (_cursor.isNull(_cursorIndexOfComment)) {
                            _result.comment = null;
                        } else {
                            _result.comment = _cursor.getString(_cursorIndexOfComment);
                        }
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfOperators)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfOperators);
                        }
                        // The stored text, or null for a NULL column, goes to GsonConverter to
                        // become the operators list; what null turns into is decided there.
                        _result.operators = GsonConverter.toIntegerArrayList(_tmp);
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfReformAreas)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfReformAreas);
                        }
                        _result.reformAreas = GsonConverter.toIntegerArrayList(_tmp_1);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Releases the shared statement only when the callable is garbage collected,
                // because every invalidation runs the callable again.
                _statement.release();
            }
        });
    }

    @Override
    public PredefinedContract findByIdSync(final int id) {
        final String _sql = "SELECT * FROM predefined_contract WHERE id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // Room throws here if this is called inside a suspending transaction, where a blocking
        // read is not allowed.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
            final int _cursorIndexOfOperators = CursorUtil.getColumnIndexOrThrow(_cursor, "operators");
            final int _cursorIndexOfReformAreas = CursorUtil.getColumnIndexOrThrow(_cursor, "reform_areas");
            final PredefinedContract _result;
            if(_cursor.moveToFirst()) {
                _result = new PredefinedContract();
                _result.contractId = _cursor.getInt(_cursorIndexOfContractId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfComment)) {
                    _result.comment = null;
                } else {
                    _result.comment = _cursor.getString(_cursorIndexOfComment);
                }
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfOperators)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfOperators);
                }
                _result.operators = GsonConverter.toIntegerArrayList(_tmp);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfReformAreas)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfReformAreas);
                }
                _result.reformAreas = GsonConverter.toIntegerArrayList(_tmp_1);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Unlike the LiveData queries, this statement is used only once, so it is released as
            // soon as the cursor closes.
            _cursor.close();
            _statement.release();
        }
    }

    // No type converters are declared for injection; GsonConverter is called statically instead.
    public static List<java.lang.Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
    @Override
    public LiveData<List<PredefinedContract>> getAll() {
        final String _sql = "SELECT * FROM predefined_contract";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return database.getInvalidationTracker().createLiveData(new String[]{"predefined_contract"}, false, new Callable<List<PredefinedContract>>() {
            @Override
            public List<PredefinedContract> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
                    final int _cursorIndexOfOperators = CursorUtil.getColumnIndexOrThrow(_cursor, "operators");
                    final int _cursorIndexOfReformAreas = CursorUtil.getColumnIndexOrThrow(_cursor, "reform_areas");
                    // getCount only sets the list's starting capacity; rows are read by
                    // moveToNext, which starts before the first row.
                    final List<PredefinedContract> _result = new ArrayList<PredefinedContract>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final PredefinedContract _item;
                        _item = new PredefinedContract();
                        _item.contractId = _cursor.getInt(_cursorIndexOfContractId);
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _item.name = null;
                        } else {
                            _item.name = _cursor.getString(_cursorIndexOfName);
                        }
                        if (_cursor.isNull(_cursorIndexOfComment)) {
                            _item.comment = null;
                        } else {
                            _item.comment = _cursor.getString(_cursorIndexOfComment);
                        }
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfOperators)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfOperators);
                        }
                        _item.operators = GsonConverter.toIntegerArrayList(_tmp);
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfReformAreas)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfReformAreas);
                        }
                        _item.reformAreas = GsonConverter.toIntegerArrayList(_tmp_1);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Same release as in getById: the statement lives as long as the callable that
                // reuses it.
                _statement.release();
            }
        });
    }

  @Override
  public void clear() {
    // Deletes every row in predefined_contract, in one transaction like the other clears.
    database.assertNotSuspendingTransaction();
    // The steps run as begin, mark successful, end: if execSQL throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the delete back.
    database.beginTransaction();
    try {
      // The delete runs directly on the writable database. Because getById and getAll watch this
      // table, removing its rows makes their observers query again and receive null or an empty
      // list.
      database.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM predefined_contract");
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
