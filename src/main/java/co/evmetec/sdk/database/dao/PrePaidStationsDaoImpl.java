/*
 * Implements PrePaidStationsDao on the pre_paid_stations table, where a StationList is held as one
 * JSON text column built by GsonConverter. clearPrePaidStations deletes every row through a shared
 * DELETE statement inside a transaction.
 */
package co.evmetec.sdk.database.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.evmetec.sdk.database.converter.GsonConverter;
import co.evmetec.sdk.database.entity.StationList;

import java.util.Collections;
import java.util.List;

public final class PrePaidStationsDaoImpl extends PrePaidStationsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StationList> __insertionAdapterOfStationList;

  /**
   * Compiled once in the constructor; each clear acquires it and hands it back, so the same DELETE
   * is reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearPrePaidStations;

  public PrePaidStationsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStationList = new EntityInsertionAdapter<StationList>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement statement,
          StationList entity) {
        final String _tmp = GsonConverter.fromPrePaidStationList(entity.getStations());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
      }

      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `pre_paid_stations` (`prePaidStations`) VALUES (?)";
      }
    };
    this.__preparedStmtOfClearPrePaidStations = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pre_paid_stations";
        return _query;
      }
    };
  }

  @Override
  public void clearPrePaidStations() {
    this.__db.assertNotSuspendingTransaction();
    // Acquiring before beginTransaction and releasing in the outer finally returns the statement
    // to the pool even when the delete or the commit throws.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfClearPrePaidStations.acquire();
    try {
      this.__db.beginTransaction();
      try {
        // Success is marked only after the delete returns; a throw skips it and endTransaction
        // rolls the transaction back.
        _stmt.executeUpdateDelete();
        this.__db.setTransactionSuccessful();
      } finally {
        this.__db.endTransaction();
      }
    } finally {
      this.__preparedStmtOfClearPrePaidStations.release(_stmt);
    }
  }

  /**
   * Returns an empty list of required type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
