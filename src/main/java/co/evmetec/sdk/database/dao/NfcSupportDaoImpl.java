/*
 * Implements NfcSupportDao on the nfc_support table; clearNfcSupport deletes every row with a
 * shared DELETE statement inside a transaction.
 */
package co.evmetec.sdk.database.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.evmetec.sdk.database.entity.ValueHolder;

import java.util.Collections;
import java.util.List;

public final class NfcSupportDaoImpl extends NfcSupportDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ValueHolder> __insertionAdapterOfValueHolder;

  /**
   * Built once in the constructor, handed out by acquire and returned by release, so every clear
   * reuses one compiled DELETE.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearNfcSupport;

  public NfcSupportDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfValueHolder = new EntityInsertionAdapter<ValueHolder>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement statement,
          ValueHolder entity) {
        statement.bindLong(1, entity.mark);
        statement.bindLong(2, entity.getValue());
      }

      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `nfc_support` (`id`,`nfcSupport`) VALUES (?,?)";
      }
    };
    this.__preparedStmtOfClearNfcSupport = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM nfc_support";
        return _query;
      }
    };
  }

  @Override
  public void clearNfcSupport() {
    this.__db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the outer finally, so the statement goes
    // back to the pool even when the delete or the commit throws.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfClearNfcSupport.acquire();
    try {
      // setTransactionSuccessful is reached only if the delete returns; otherwise endTransaction
      // rolls the transaction back.
      this.__db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        this.__db.setTransactionSuccessful();
      } finally {
        this.__db.endTransaction();
      }
    } finally {
      this.__preparedStmtOfClearNfcSupport.release(_stmt);
    }
  }

  /**
   * No type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
