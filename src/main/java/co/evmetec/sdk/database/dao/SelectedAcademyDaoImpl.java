/*
 * Stores and reads a ReceiptTemplate in the selected_academy table through Room. insertTemplate
 * writes it with INSERT OR REPLACE inside a transaction. getTemplate reads the row whose id is 0
 * back into a new ReceiptTemplate, or returns null when no such row exists. In both directions the
 * fields map onto the columns by position: lineCount to id, pageNumber to academyId, header to
 * academyName and footer to academyCity.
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

import co.evmetec.sdk.database.entity.ReceiptTemplate;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SelectedAcademyDaoImpl implements SelectedAcademyDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<ReceiptTemplate> insertionAdapter;

    private final SharedSQLiteStatement deleteStatement;

    public SelectedAcademyDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ReceiptTemplate>(database) {
            @Override
            protected void bind(final SupportSQLiteStatement statement, final ReceiptTemplate entity) {
                // Placeholder indexes follow the column list in createQuery, so lineCount fills id
                // and pageNumber fills academyId.
                statement.bindLong(1, entity.lineCount);
                statement.bindLong(2, entity.pageNumber);
                // A null header or footer is stored as SQL NULL and read back as null by
                // getTemplate.
                if (entity.header == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.header);
                }
                if (entity.footer == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.footer);
                }
            }

            @Override
            protected String createQuery() {
                // OR REPLACE means that storing a template whose lineCount equals an existing id
                // overwrites that row.
                return "INSERT OR REPLACE INTO `selected_academy` (`id`,`academyId`,`academyName`,`academyCity`) VALUES (?,?,?,?)";
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM selected_academy";
                return _query;
            }
        };
    }

    public static List<java.lang.Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
    @Override
    public void insertTemplate(final ReceiptTemplate template) {
        // Room throws if this is called inside a suspending transaction; if the insert throws, the
        // transaction ends without being marked successful and is rolled back.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(template);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public ReceiptTemplate getTemplate() {
        // Since id is filled from lineCount on insert, a template comes back here only if it was
        // stored with lineCount 0. The id is written into the SQL, so no argument is bound.
        final String _sql = "SELECT * FROM selected_academy WHERE id = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfAcademyId = CursorUtil.getColumnIndexOrThrow(_cursor, "academyId");
            final int _cursorIndexOfAcademyName = CursorUtil.getColumnIndexOrThrow(_cursor, "academyName");
            final int _cursorIndexOfAcademyCity = CursorUtil.getColumnIndexOrThrow(_cursor, "academyCity");
            final ReceiptTemplate _result;
            if(_cursor.moveToFirst()) {
                _result = new ReceiptTemplate();
                // Reads mirror the insert mapping: id goes back into lineCount and academyId into
                // pageNumber.
                _result.lineCount = _cursor.getInt(_cursorIndexOfId);
                _result.pageNumber = _cursor.getInt(_cursorIndexOfAcademyId);
                if (_cursor.isNull(_cursorIndexOfAcademyName)) {
                    _result.header = null;
                } else {
                    _result.header = _cursor.getString(_cursorIndexOfAcademyName);
                }
                if (_cursor.isNull(_cursorIndexOfAcademyCity)) {
                    _result.footer = null;
                } else {
                    _result.footer = _cursor.getString(_cursorIndexOfAcademyCity);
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
}
