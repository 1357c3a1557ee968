/*
 * Stores and reads the remote_settings table through Room. insert writes a RemoteSettingsEntity
 * with INSERT OR REPLACE inside a transaction, so an entity whose id already exists replaces that
 * row. get reads back only the row with id 1, copies each column onto a new entity, and returns
 * null when that row is absent.
 */
package co.evmetec.sdk.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.evmetec.sdk.database.entity.RemoteSettingsEntity;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RemoteSettingsDaoImpl implements RemoteSettingsDao {
    private final RoomDatabase database;

    // Built once in the constructor. Its bind method fills the five placeholders of createQuery in
    // order, so the column list and the bind indexes must change together.
    private final EntityInsertionAdapter<RemoteSettingsEntity> insertionAdapter;

    public RemoteSettingsDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<RemoteSettingsEntity>(database) {
            @Override
            protected void bind(final SupportSQLiteStatement statement, final RemoteSettingsEntity entity) {
                // Nullable fields are bound as SQL NULL; index 1 is rkContractCancelDays, the
                // first column in the query.
                if (entity.rkContractCancelDays == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.rkContractCancelDays);
                }
                statement.bindLong(2, entity.getId());
                // The boolean is stored as an integer, true as 1 and false as 0; get turns any
                // nonzero value back into true.
                final int _tmp = entity.isLeoCouponsActivated() ? 1 : 0;
                statement.bindLong(3, _tmp);
                statement.bindLong(4, entity.kioskCashCodeValidationIntervalMinutes);
                if (entity.kioskMaxCouponTransaction == null) {
                    statement.bindNull(5);
                } else {
                    // kioskMaxCouponTransaction is stored as a REAL and read back with getDouble,
                    // and a null field stays null in both directions.
                    statement.bindDouble(5, entity.kioskMaxCouponTransaction);
                }
            }

            @Override
            protected String createQuery() {
                // OR REPLACE makes a second insert with the same id overwrite the first row
                // instead of failing on the key.
                return "INSERT OR REPLACE INTO `remote_settings` (`rkContractCancelDays`,`id`,`leoCouponsActivated`,`kioskCashCodeValidationIntervalMinutes`,`kioskMaxCouponTransaction`) VALUES (?,?,?,?,?)";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final RemoteSettingsEntity settingsEntity) {
        // Room throws here when called inside a suspending transaction; the begin, success and end
        // sequence rolls the insert back if it throws.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(settingsEntity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public RemoteSettingsEntity get() {
        // The id is written into the SQL, so nothing is bound and the statement is acquired with
        // zero arguments; only settings saved with id 1 are ever returned.
        final String _sql = "SELECT * FROM remote_settings where id =1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfRkContractCancelDays = CursorUtil.getColumnIndexOrThrow(_cursor, "rkContractCancelDays");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfLeoCouponsActivated = CursorUtil.getColumnIndexOrThrow(_cursor, "leoCouponsActivated");
            final int _cursorIndexOfKioskCashCodeValidationIntervalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "kioskCashCodeValidationIntervalMinutes");
            final int _cursorIndexOfKioskMaxCouponTransaction = CursorUtil.getColumnIndexOrThrow(_cursor, "kioskMaxCouponTransaction");
            final RemoteSettingsEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new RemoteSettingsEntity();
                if (_cursor.isNull(_cursorIndexOfRkContractCancelDays)) {
                    _result.rkContractCancelDays = null;
                } else {
                    _result.rkContractCancelDays = _cursor.getInt(_cursorIndexOfRkContractCancelDays);
                }
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                final boolean _tmpLeoCouponsActivated;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfLeoCouponsActivated);
                _tmpLeoCouponsActivated = _tmp != 0;
                _result.setLeoCouponsActivated(_tmpLeoCouponsActivated);
                _result.kioskCashCodeValidationIntervalMinutes = _cursor.getInt(_cursorIndexOfKioskCashCodeValidationIntervalMinutes);
                if (_cursor.isNull(_cursorIndexOfKioskMaxCouponTransaction)) {
                    _result.kioskMaxCouponTransaction = null;
                } else {
                    _result.kioskMaxCouponTransaction = _cursor.getDouble(_cursorIndexOfKioskMaxCouponTransaction);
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
