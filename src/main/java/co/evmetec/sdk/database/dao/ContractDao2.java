/*
 * Stores and reads contract data in a Room database: the contracts table, along with predefined
 * contracts, customer profiles, contract types and the primary and sub group tables. Writes go
 * through insertion adapters that bind each entity's fields to an INSERT OR REPLACE statement.
 * Booleans become 1 or 0 and lists or maps become strings through GsonConverter, and each batch
 * runs in its own transaction. Contract reads follow one path: run a filtered SELECT on contracts,
 * collect the distinct customer, predefined-contract, primary-group and sub-group keys from the
 * rows, and fill one list per key with a bulk IN query. The cursor is then rewound and each row is
 * paired with the lists for its keys as a ContractF. Group reads do the same for primary groups
 * and their sub groups as GroupTree values, and two methods wrap reads in LiveData that re-runs
 * them when any of the five tables changes.
 */
package co.evmetec.sdk.database.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.evmetec.sdk.database.converter.GsonConverter;
import co.evmetec.sdk.database.entity.ContractEntity;
import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.database.entity.ContractKey;
import co.evmetec.sdk.database.entity.ContractKey;
import co.evmetec.sdk.database.entity.CustomerProfile;
import co.evmetec.sdk.database.entity.CustomerProfile;
import co.evmetec.sdk.database.entity.GroupTree;
import co.evmetec.sdk.database.entity.PredefinedContract;
import co.evmetec.sdk.database.entity.PredefinedContract;
import co.evmetec.sdk.database.entity.PrimaryGroup;
import co.evmetec.sdk.database.entity.PrimaryGroup;
import co.evmetec.sdk.database.entity.SubGroup;
import co.evmetec.sdk.database.entity.SubGroup;
import co.evmetec.sdk.database.entity.ValidityPeriod;
import co.evmetec.sdk.database.entity.ValidityPeriod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Overrides the parent's write and query methods with hand-written Room code against one
 * RoomDatabase. The three-list insertContracts is the one method here that calls into the parent,
 * through super, and it wraps that call in a transaction.
 */
public final class ContractDao2 extends ContractDao {
  /**
   * Shared by every adapter, shared statement and query in this class. Every transaction here
   * begins and ends on it, and the two LiveData methods use its invalidation tracker to know when
   * to re-run.
   */
  private final RoomDatabase database;
  /**
   * Writes ContractEntity rows into contracts with INSERT OR REPLACE. A row that clashes with an
   * existing key replaces the stored row whole instead of failing the batch.
   */
  private final EntityInsertionAdapter<ContractEntity> contractInsertionAdapter;
  /**
   * Writes PredefinedContract rows. Its id column is what predefined_contract_id in contracts
   * points at when relations are loaded.
   */
  private final EntityInsertionAdapter<PredefinedContract> predefinedContractInsertionAdapter;
  /**
   * Writes CustomerProfile rows. Their id column is matched against the customer_id of contracts
   * when profiles are attached to a ContractF.
   */
  private final EntityInsertionAdapter<CustomerProfile> customerProfileInsertionAdapter;
  /**
   * Writes ContractKey rows into the contract_types table. Nothing in this class reads that table
   * back.
   */
  private final EntityInsertionAdapter<ContractKey> contractLinkInsertionAdapter;
  /**
   * Writes PrimaryGroup rows into contract_primary_group. The field-to-column mapping it uses must
   * match the one loadPrimaryGroups and getPrimaryGroups read back.
   */
  private final EntityInsertionAdapter<PrimaryGroup> primaryGroupInsertionAdapter;
  /**
   * Writes SubGroup rows into contract_sub_group. Its mapping must match the two sub group
   * loaders, which read the same four columns by position.
   */
  private final EntityInsertionAdapter<SubGroup> subGroupInsertionAdapter;
  /**
   * Shared DELETE for the contracts table. It is compiled once and reused on every clear, with an
   * acquire and release around each use.
   */
  private final SharedSQLiteStatement deleteContractsStatement;
  /**
   * Shared DELETE for contract_primary_group, used by clearContractNotes.
   */
  private final SharedSQLiteStatement deletePrimaryGroupsStatement;
  /**
   * Shared DELETE for contract_sub_group, used by clearContractDetails.
   */
  private final SharedSQLiteStatement deleteSubGroupsStatement;
  /**
   * A fixed UPDATE with no placeholders. The values it matches and the value it sets are all
   * written in the SQL text, so nothing needs binding after acquire.
   */
  private final SharedSQLiteStatement updateContractStatement;

  /**
   * Creates every adapter and shared statement against the given database. Each one compiles its
   * SQL only when first acquired, so building the DAO does not touch the database.
   */
  public ContractDao2(RoomDatabase database) {
    this.database = database;
    this.contractInsertionAdapter = new EntityInsertionAdapter<ContractEntity>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement, ContractEntity entity) {
        // Placeholders 1 to 21 follow the column list in createQuery below, in order. Moving or
        // adding a column there means renumbering every bind in this method.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.priceCents);
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The readers turn any
        // non-zero value back into true.
        final int _tmp = entity.isForAnonymous ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.etta_id);
        statement.bindLong(5, entity.ettb_id);
        statement.bindLong(6, entity.ettb);
        statement.bindLong(7, entity.counter_value);
        final int _tmp_1 = entity.monthlyFlexable ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        // GsonConverter turns the operator list into a string. When it returns null the column
        // gets SQL NULL, and readers hand that null back to toStringArrayList.
        final String _tmp_2 = GsonConverter.fromStringArrayList(entity.operators);
        if (_tmp_2 == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp_2);
        }
        // Same handling as operators, but through the Integer list converter. The readers must use
        // toIntegerArrayList for this column to get the same type back.
        final String _tmp_3 = GsonConverter.fromIntegerArrayList(entity.cheaperProfilesList);
        if (_tmp_3 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_3);
        }
        // Nullable Integer fields bind NULL explicitly. Unboxing a null Integer into bindLong
        // would throw NullPointerException.
        if (entity.customerId == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.customerId);
        }
        if (entity.predefinedContractId == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.predefinedContractId);
        }
        // The metropolin map is stored as one string. A null string from the converter becomes SQL
        // NULL, which readers pass back through toHashMap.
        final String _tmp_4 = GsonConverter.fromHashMap(entity.metropolin);
        if (_tmp_4 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_4);
        }
        // priority is a primitive, so it is always bound and never stored as NULL by this adapter.
        statement.bindLong(14, entity.priority);
        // A NULL barcode matters to every contract query with a barcode flag. When that flag is
        // set, "barcode IS NOT NULL" drops such rows.
        if (entity.barcode == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.barcode);
        }
        // primary_group is the key the readers use to load the contract's PrimaryGroup list from
        // contract_primary_group.id.
        if (entity.primaryGroup == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.primaryGroup);
        }
        // sub_group is stored and read back on the entity, but the readers do not use it as a
        // relation key. sub_group_id fills that role.
        if (entity.subGroup == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.subGroup);
        }
        // sub_group_id is the key fetchSubGroupsById matches against contract_sub_group.id when a
        // contract's sub groups are attached.
        if (entity.subGroupId == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.subGroupId);
        }
        // The validity period is embedded into the contracts row
        final ValidityPeriod _tmp_5 = entity.validity_period;
        // With a period present, is_active is always bound 0 or 1 and never NULL. The readers'
        // all-three-NULL test therefore rebuilds a non-null ValidityPeriod, even when both dates
        // are null. The unlimited flag is what lands in is_active.
        if (_tmp_5 != null) {
          final int _tmp_6 = _tmp_5.unlimited ? 1 : 0;
          statement.bindLong(19, _tmp_6);
          if (_tmp_5.startDate == null) {
            statement.bindNull(20);
          } else {
            statement.bindString(20, _tmp_5.startDate);
          }
          if (_tmp_5.endDate == null) {
            statement.bindNull(21);
          } else {
            statement.bindString(21, _tmp_5.endDate);
          }
        } else {
          // No period means all three columns are NULL. The readers take exactly that combination
          // as a null validity_period.
          statement.bindNull(19);
          statement.bindNull(20);
          statement.bindNull(21);
        }
      }

      @Override
      protected String createQuery() {
        // 21 columns, matching the 21 binds above. The same column names are looked up by
        // getColumnIndexOrThrow in every contract reader.
        return "INSERT OR REPLACE INTO `contracts` (`id`,`priceCents`,`isForAnonymous`,`etta_id`,`ettb_id`,`ettb`,`counter_value`,`monthlyFlexable`,`operators`,`cheaperProfilesList`,`customer_id`,`predefined_contract_id`,`metropolin`,`priority`,`barcode`,`primary_group`,`sub_group`,`sub_group_id`,`is_active`,`validity_start_date`,`validity_end_date`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // contractId is bound to id. That is the value __fetchRelationshipPredefinedContractEntity
    // later matches against the contracts' predefined_contract_id keys.
    this.predefinedContractInsertionAdapter = new EntityInsertionAdapter<PredefinedContract>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement,
          PredefinedContract entity) {
        statement.bindLong(1, entity.contractId);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.name);
        }
        if (entity.comment == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.comment);
        }
        // Here operators is an Integer list, unlike the contracts' String list. It goes through
        // fromIntegerArrayList, and the loader reads it back with toIntegerArrayList.
        final String _tmp = GsonConverter.fromIntegerArrayList(entity.operators);
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        // reformAreas maps to the reform_areas column. A null converter result is stored as NULL.
        final String _tmp_1 = GsonConverter.fromIntegerArrayList(entity.reformAreas);
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_1);
        }
      }

      @Override
      protected String createQuery() {
        // Five placeholders, in the same order as the five binds above.
        return "INSERT OR REPLACE INTO `predefined_contract` (`id`,`name`,`comment`,`operators`,`reform_areas`) VALUES (?,?,?,?,?)";
      }
    };
    this.customerProfileInsertionAdapter = new EntityInsertionAdapter<CustomerProfile>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement,
          CustomerProfile entity) {
        // profileId goes to id. The customer profile loader matches that column against contracts'
        // customer_id values.
        statement.bindLong(1, entity.profileId);
        if (entity.profileName == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.profileName);
        }
      }

      @Override
      protected String createQuery() {
        // Replaces any existing profile that has the same key.
        return "INSERT OR REPLACE INTO `customer_profile` (`id`,`name`) VALUES (?,?)";
      }
    };
    this.contractLinkInsertionAdapter = new EntityInsertionAdapter<ContractKey>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement,
          ContractKey entity) {
        // Unlike the other tables, this table's id is a string key. A null key is bound as NULL.
        if (entity.key == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.key);
        }
        statement.bindLong(2, entity.etta);
        statement.bindLong(3, entity.ettb);
        if (entity.customerId == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.customerId);
        }
        // isActive goes to is_active and isForAnonymous goes to is_permitted_for_anonymous, both
        // as 1 or 0.
        final int _tmp = entity.isActive ? 1 : 0;
        statement.bindLong(5, _tmp);
        final int _tmp_1 = entity.isForAnonymous ? 1 : 0;
        statement.bindLong(6, _tmp_1);
        if (entity.predefinedId == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.predefinedId);
        }
        // A String list here, converted the same way as the contracts' operators column.
        final String _tmp_2 = GsonConverter.fromStringArrayList(entity.operators);
        if (_tmp_2 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_2);
        }
      }

      @Override
      protected String createQuery() {
        // Eight placeholders, in bind order.
        return "INSERT OR REPLACE INTO `contract_types` (`id`,`etta_id`,`ettb_id`,`customer_id`,`is_active`,`is_permitted_for_anonymous`,`predefined_contract_id`,`operators`) VALUES (?,?,?,?,?,?,?,?)";
      }
    };
    this.primaryGroupInsertionAdapter = new EntityInsertionAdapter<PrimaryGroup>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement,
          PrimaryGroup entity) {
        // Fields map to columns as follows: position to id, name to name, code to order, number to
        // customer_id, isActive to isForAnonymous, isHidden to is_stored_value. loadPrimaryGroups
        // and getPrimaryGroups read them back with the same mapping.
        statement.bindLong(1, entity.position);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.name);
        }
        statement.bindLong(3, entity.code);
        statement.bindLong(4, entity.number);
        final int _tmp = entity.isActive ? 1 : 0;
        statement.bindLong(5, _tmp);
        final int _tmp_1 = entity.isHidden ? 1 : 0;
        statement.bindLong(6, _tmp_1);
      }

      @Override
      protected String createQuery() {
        // order is quoted because it is an SQL keyword. getPrimaryGroups quotes it the same way
        // when sorting.
        return "INSERT OR REPLACE INTO `contract_primary_group` (`id`,`name`,`order`,`customer_id`,`isForAnonymous`,`is_stored_value`) VALUES (?,?,?,?,?,?)";
      }
    };
    this.subGroupInsertionAdapter = new EntityInsertionAdapter<SubGroup>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement, SubGroup entity) {
        // Fields map to columns as follows: position to id, name to name, code to order, number to
        // primary_group_id. The sub group loaders read the four columns back in this order.
        statement.bindLong(1, entity.position);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.name);
        }
        statement.bindLong(3, entity.code);
        statement.bindLong(4, entity.number);
      }

      @Override
      protected String createQuery() {
        // primary_group_id is the column __fetchRelationshipSubGroupEntity filters on to attach
        // sub groups to a GroupTree.
        return "INSERT OR REPLACE INTO `contract_sub_group` (`id`,`name`,`order`,`primary_group_id`) VALUES (?,?,?,?)";
      }
    };
    this.deleteContractsStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every contract row is removed.
        final String _query = "DELETE FROM contracts";
        return _query;
      }
    };
    this.deletePrimaryGroupsStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Removes every primary group row. The clearing method that uses this statement is
        // clearContractNotes.
        final String _query = "DELETE FROM contract_primary_group";
        return _query;
      }
    };
    this.deleteSubGroupsStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Removes every sub group row. It is used by clearContractDetails.
        final String _query = "DELETE FROM contract_sub_group";
        return _query;
      }
    };
    this.updateContractStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The literal values are part of the statement text, so acquire returns it ready to run
        // with nothing bound.
        final String _query = "UPDATE contracts SET id=15 WHERE etta_id = 2 AND ettb_id = 2 AND predefined_contract_id = 141 AND customer_id = 0";
        return _query;
      }
    };
  }

  @Override
  public void insertCustomerProfiles(List<CustomerProfile> customerProfiles) {
    // Throws if called from inside a coroutine's suspending transaction, where this blocking write
    // is not allowed.
    database.assertNotSuspendingTransaction();
    // The whole list goes in as one transaction. If a row throws, insert leaves before
    // setTransactionSuccessful, and endTransaction then rolls back every row of the batch.
    database.beginTransaction();
    try {
      // Each profile is bound and executed in turn. An empty list inserts nothing and commits an
      // empty transaction.
      customerProfileInsertionAdapter.insert(customerProfiles);
      database.setTransactionSuccessful();
    } finally {
      // Runs even when insert throws. It commits only if the transaction was marked successful.
      database.endTransaction();
    }
  }

  @Override
  public void insertPredefinedContracts(List<PredefinedContract> contractsServices) {
    // Same transaction pattern as insertCustomerProfiles: a throw from insert rolls back all
    // predefined contracts in the list.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // INSERT OR REPLACE, so re-sending a predefined contract with a known id overwrites the
      // stored row.
      predefinedContractInsertionAdapter.insert(contractsServices);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * The list holds SubGroup entities, and they are written into contract_sub_group whatever the
   * method name suggests.
   */
  @Override
  public void insertContractNotes(List<SubGroup> contractNote) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // One transaction for the batch. The sub group readers see either every row of it or none.
      subGroupInsertionAdapter.insert(contractNote);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * The rows go into contract_types through the ContractKey adapter.
   */
  @Override
  public void insertContractKeys(List<ContractKey> contractWithPredefined) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Rows are written in list order. A later row with the same key replaces an earlier one
      // within the batch.
      contractLinkInsertionAdapter.insert(contractWithPredefined);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Writes ContractEntity rows only. The three-list overload further down also handles groups.
   */
  @Override
  public void insertContracts(List<ContractEntity> contract) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Every contract in the list commits together, or none does when any bind or insert throws.
      contractInsertionAdapter.insert(contract);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * The list holds PrimaryGroup entities and they are written into contract_primary_group.
   */
  @Override
  public void insertContractItems(List<PrimaryGroup> contractItems) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // One transaction for all groups, so a failure leaves the table as it was before the call.
      primaryGroupInsertionAdapter.insert(contractItems);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Fills each list in the map, keyed by predefined contract id, with the predefined_contract rows
   * whose id equals the key. The contract readers call it after their first pass over the cursor.
   */
  private void __fetchRelationshipPredefinedContractEntity(
      final LongSparseArray<ArrayList<PredefinedContract>> _map) {
    // An empty map means no contract row had a predefined_contract_id, so no query is run at all.
    if (_map.isEmpty()) {
      return;
    }
    // Split into chunks that fit SQLite's bind-parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // For 2,500 keys, RelationUtil calls back with chunks of 999, 999 and 502 keys. The chunks
      // hold the original list objects, so every chunk fills the caller's lists.
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshipPredefinedContractEntity(map);
        return Unit.INSTANCE;
      });
      // After chunking, the single-query path below only ever sees 999 keys or fewer.
      return;
    }
    // Builds the IN clause with one placeholder per key. Three keys give "IN (?,?,?)".
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`name`,`comment`,`operators`,`reform_areas` FROM `predefined_contract` WHERE `id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The keys are the only placeholders, so the argument count equals the map size.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // LongSparseArray keeps its keys sorted ascending, so the keys are bound in that order,
    // starting at index 1.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // The cursor is read to the end and closed in the finally block before this method returns.
    // The caller's outer cursor stays open meanwhile.
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      // When id is missing from the result, every list stays empty. The finally block still closes
      // the cursor.
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Because of the IN clause, every returned id is a key of this chunk. The null check only
        // guards against a row that does not match.
        final ArrayList<PredefinedContract> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          PredefinedContract _item_1;
          _item_1 = new PredefinedContract();
          final int _tmpId;
          // Fixed indexes 0 to 4 follow the SELECT column order written above: id, name, comment,
          // operators, reform_areas.
          _tmpId = _cursor.getInt(0);
          _item_1.contractId = _tmpId;
          if (_cursor.isNull(1)) {
            _item_1.name = null;
          } else {
            _item_1.name = _cursor.getString(1);
          }
          if (_cursor.isNull(2)) {
            _item_1.comment = null;
          } else {
            _item_1.comment = _cursor.getString(2);
          }
          final String _tmp;
          if (_cursor.isNull(3)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(3);
          }
          // Read back with the Integer converter, matching how the predefined adapter wrote the
          // column.
          _item_1.operators = GsonConverter.toIntegerArrayList(_tmp);
          final String _tmp_1;
          if (_cursor.isNull(4)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getString(4);
          }
          _item_1.reformAreas = GsonConverter.toIntegerArrayList(_tmp_1);
          // The list is the same object the caller stored for this key, so every contract row with
          // that key sees this entry.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Empty, since GsonConverter is used here only through its static methods.
    return Collections.emptyList();
  }

  @Override
  public void clearContractNotes() {
    // Throws if a suspending transaction is active on this thread.
    database.assertNotSuspendingTransaction();
    // The statement is taken from the shared pool before the transaction starts. The outer finally
    // returns it even if the delete or the commit throws.
    final SupportSQLiteStatement _stmt = deletePrimaryGroupsStatement.acquire();
    try {
      database.beginTransaction();
      try {
        // Removes every row of contract_primary_group and ignores the returned row count.
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      // Release must follow every acquire, or later clears would compile a new statement each
      // time.
      deletePrimaryGroupsStatement.release(_stmt);
    }
  }

  @Override
  void clearContractDetails() {
    // Package-private, unlike the other clears. It follows the same acquire, transaction and
    // release pattern.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteSubGroupsStatement.acquire();
    try {
      database.beginTransaction();
      try {
        // Removes every row of contract_sub_group. After it, the sub group lists of GroupTree and
        // ContractF come back empty until new rows are inserted.
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteSubGroupsStatement.release(_stmt);
    }
  }

  /**
   * Fills each list in the map, keyed by customer id, with the customer_profile rows whose id
   * equals the key.
   */
  private void __fetchRelationshipCustomerProfileEntity(
      final LongSparseArray<ArrayList<CustomerProfile>> _map) {
    // No contract row with a non-null customer_id means there is nothing to look up.
    if (_map.isEmpty()) {
      return;
    }
    // Split into chunks that fit SQLite's bind-parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Same chunking as the predefined contract loader, for more than 999 customer ids.
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshipCustomerProfileEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Only id and name are selected, matching the two fields of CustomerProfile.
    _stringBuilder.append("SELECT `id`,`name` FROM `customer_profile` WHERE `id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each key fills the next placeholder. Placeholder N holds the Nth smallest customer id.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      // A missing id column returns with the lists unfilled. The contracts still get their empty
      // profile lists.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<CustomerProfile> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          CustomerProfile _item_1;
          _item_1 = new CustomerProfile();
          final int _tmpId;
          // Column 0 is id, read as int into profileId, so an id outside int range would be
          // truncated.
          _tmpId = _cursor.getInt(0);
          _item_1.profileId = _tmpId;
          if (_cursor.isNull(1)) {
            _item_1.profileName = null;
          } else {
            _item_1.profileName = _cursor.getString(1);
          }
          // The profile is added to the shared list for its key. All contracts of that customer
          // get the same list object.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  @Override
  public void insertContracts(List<ContractEntity> contracts, List<PrimaryGroup> primaryGroups,
      List<SubGroup> subGroups) {
    // Unlike the single-table inserts, this one does not assert against a suspending transaction
    // before beginning.
    database.beginTransaction();
    try {
      // Any transaction the inherited method opens nests inside this one. Its writes commit or
      // roll back together when endTransaction runs below.
      super.insertContracts(contracts, primaryGroups, subGroups);
      database.setTransactionSuccessful();
    } finally {
      // If the super call throws, the transaction is never marked successful and ends in a
      // rollback.
      database.endTransaction();
    }
  }

  @Override
  public void clearContractItems() {
    // Clears the contracts table with the same acquire, transaction and release pattern as the
    // other clears.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteContractsStatement.acquire();
    try {
      database.beginTransaction();
      try {
        // Deletes every contract row. The predefined, profile and group tables are left untouched.
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteContractsStatement.release(_stmt);
    }
  }

  /**
   * Unlike the other loaders, this one keys by primary group id and can add many sub groups to one
   * list. It serves getPrimaryGroups.
   */
  private void __fetchRelationshipSubGroupEntity(
      final LongSparseArray<ArrayList<SubGroup>> _map) {
    // No primary group rows means there are no sub groups to attach.
    if (_map.isEmpty()) {
      return;
    }
    // Split into chunks that fit SQLite's bind-parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Chunks of at most 999 group ids. Each chunk fills the caller's lists in place.
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshipSubGroupEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Filters on primary_group_id, not id, so every sub group of a selected group is returned.
    _stringBuilder.append("SELECT `id`,`name`,`order`,`primary_group_id` FROM `contract_sub_group` WHERE `primary_group_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the primary group ids in ascending key order.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      // The key column is primary_group_id, so each row lands in the list of the group it belongs
      // to.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "primary_group_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Several rows can share one key. With no ORDER BY, each list holds its sub groups in
        // whatever order SQLite returns them.
        final ArrayList<SubGroup> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          SubGroup _item_1;
          _item_1 = new SubGroup();
          final int _tmpId;
          // Column 0 (id) goes to position, column 2 (order) to code and column 3
          // (primary_group_id) to number, mirroring the sub group adapter.
          _tmpId = _cursor.getInt(0);
          _item_1.position = _tmpId;
          if (_cursor.isNull(1)) {
            _item_1.name = null;
          } else {
            _item_1.name = _cursor.getString(1);
          }
          final int _tmpOrder;
          _tmpOrder = _cursor.getInt(2);
          _item_1.code = _tmpOrder;
          final int _tmpPrimaryGroupId;
          _tmpPrimaryGroupId = _cursor.getInt(3);
          _item_1.number = _tmpPrimaryGroupId;
          // The same SubGroup order is not guaranteed between calls, since the query has no ORDER
          // BY.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

    // Loads one contract by id, together with its customer profiles, predefined contracts
    // and groups, inside a single transaction.
    @Override
    public ContractF getContractSync(int contractId) {
        // Any Throwable from the read, checked or not, is caught at the end of this method and
        // passed through rethrow, so callers only see unchecked exceptions or Errors.
        try {
            // One placeholder for the contract id.
            final String _sql = "SELECT * FROM contracts WHERE id =?";
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
            int _argIndex = 1;
            // Binds the requested id to placeholder 1.
            _statement.bindLong(_argIndex, contractId);
            // Throws when called from within a suspending transaction. The LiveData in getContract
            // calls this method from Room's background work instead.
            database.assertNotSuspendingTransaction();
            // Reading the contract and its four relation tables in one transaction keeps them
            // consistent with each other while the read runs.
            database.beginTransaction();
            try {
                // SELECT * returns all 21 contract columns. Their indexes are looked up by name
                // below instead of being assumed.
                final Cursor _cursor = DBUtil.query(database, _statement, true, null);
                try {
                    // Throws IllegalArgumentException if the contracts table lacks a column. The
                    // catch below then rethrows it unchanged, since it is a RuntimeException.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfPriceCents = CursorUtil.getColumnIndexOrThrow(_cursor, "priceCents");
                    final int _cursorIndexOfIsForAnonymous = CursorUtil.getColumnIndexOrThrow(_cursor, "isForAnonymous");
                    final int _cursorIndexOfETTAId = CursorUtil.getColumnIndexOrThrow(_cursor, "etta_id");
                    final int _cursorIndexOfETTBId = CursorUtil.getColumnIndexOrThrow(_cursor, "ettb_id");
                    final int _cursorIndexOfETTB = CursorUtil.getColumnIndexOrThrow(_cursor, "ettb");
                    final int _cursorIndexOfCounterValue = CursorUtil.getColumnIndexOrThrow(_cursor, "counter_value");
                    final int _cursorIndexOfMonthlyFlexable = CursorUtil.getColumnIndexOrThrow(_cursor, "monthlyFlexable");
                    final int _cursorIndexOfOperators = CursorUtil.getColumnIndexOrThrow(_cursor, "operators");
                    final int _cursorIndexOfCheaperProfilesList = CursorUtil.getColumnIndexOrThrow(_cursor, "cheaperProfilesList");
                    final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
                    final int _cursorIndexOfPredefinedContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "predefined_contract_id");
                    final int _cursorIndexOfMetropolin = CursorUtil.getColumnIndexOrThrow(_cursor, "metropolin");
                    final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
                    final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
                    final int _cursorIndexOfPrimaryGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_group");
                    final int _cursorIndexOfSubGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_group");
                    final int _cursorIndexOfSubGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_group_id");
                    final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
                    final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
                    final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
                    // One map per relation, keyed by the column value that links a contract to it:
                    // customer_id, predefined_contract_id, primary_group and sub_group_id.
                    final LongSparseArray<ArrayList<CustomerProfile>> _collectionCustomerProfiles = new LongSparseArray<ArrayList<CustomerProfile>>();
                    final LongSparseArray<ArrayList<PredefinedContract>> _collectionProfiles = new LongSparseArray<ArrayList<PredefinedContract>>();
                    final LongSparseArray<ArrayList<PrimaryGroup>> _collectionPrimaryGroups = new LongSparseArray<ArrayList<PrimaryGroup>>();
                    final LongSparseArray<ArrayList<SubGroup>> _collectionSubGroups = new LongSparseArray<ArrayList<SubGroup>>();
                    // First pass over the rows: register each distinct non-null key with an empty
                    // list, so each relation needs only one bulk query.
                    while (_cursor.moveToNext()) {
                        final Long _tmpKey;
                        if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                            _tmpKey = null;
                        } else {
                            _tmpKey = _cursor.getLong(_cursorIndexOfCustomerId);
                        }
                        if (_tmpKey != null) {
                            // The containsKey check keeps one list per key. Two rows with
                            // customer_id 7 share one list and one lookup.
                            if (!_collectionCustomerProfiles.containsKey(_tmpKey)) {
                                _collectionCustomerProfiles.put(_tmpKey, new ArrayList<CustomerProfile>());
                            }
                        }
                        final Long _tmpKey_1;
                        if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
                            _tmpKey_1 = null;
                        } else {
                            _tmpKey_1 = _cursor.getLong(_cursorIndexOfPredefinedContractId);
                        }
                        if (_tmpKey_1 != null) {
                            if (!_collectionProfiles.containsKey(_tmpKey_1)) {
                                _collectionProfiles.put(_tmpKey_1, new ArrayList<PredefinedContract>());
                            }
                        }
                        final Long _tmpKey_2;
                        if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
                            _tmpKey_2 = null;
                        } else {
                            _tmpKey_2 = _cursor.getLong(_cursorIndexOfPrimaryGroup);
                        }
                        if (_tmpKey_2 != null) {
                            if (!_collectionPrimaryGroups.containsKey(_tmpKey_2)) {
                                _collectionPrimaryGroups.put(_tmpKey_2, new ArrayList<PrimaryGroup>());
                            }
                        }
                        final Long _tmpKey_3;
                        if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
                            _tmpKey_3 = null;
                        } else {
                            _tmpKey_3 = _cursor.getLong(_cursorIndexOfSubGroupId);
                        }
                        if (_tmpKey_3 != null) {
                            if (!_collectionSubGroups.containsKey(_tmpKey_3)) {
                                _collectionSubGroups.put(_tmpKey_3, new ArrayList<SubGroup>());
                            }
                        }
                    }
                    // Rewinds to before the first row, so moveToFirst below starts from the
                    // beginning after the loaders have run.
                    _cursor.moveToPosition(-1);
                    // All four loaders must finish before rows are built, because the lists they
                    // fill are the ones attached to the result.
                    __fetchRelationshipCustomerProfileEntity(_collectionCustomerProfiles);
                    __fetchRelationshipPredefinedContractEntity(_collectionProfiles);
                    // Primary groups are matched by their own id against the contract's
                    // primary_group value.
                    loadPrimaryGroups(_collectionPrimaryGroups);
                    // Sub groups are matched by their own id against sub_group_id, not by primary
                    // group.
                    fetchSubGroupsById(_collectionSubGroups);
                    final ContractF _result;
                    // Only the first row becomes the result. An id with no row gives null, and the
                    // LiveData in getContract then emits null.
                    if(_cursor.moveToFirst()) {
                        final ContractEntity _tmpContract;
                        // A row whose 21 columns are all NULL yields a null contractEntity. The
                        // ContractF is still built with its relation lists.
                        if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfPriceCents) && _cursor.isNull(_cursorIndexOfIsForAnonymous) && _cursor.isNull(_cursorIndexOfETTAId) && _cursor.isNull(_cursorIndexOfETTBId) && _cursor.isNull(_cursorIndexOfETTB) && _cursor.isNull(_cursorIndexOfCounterValue) && _cursor.isNull(_cursorIndexOfMonthlyFlexable) && _cursor.isNull(_cursorIndexOfOperators) && _cursor.isNull(_cursorIndexOfCheaperProfilesList) && _cursor.isNull(_cursorIndexOfCustomerId) && _cursor.isNull(_cursorIndexOfPredefinedContractId) && _cursor.isNull(_cursorIndexOfMetropolin) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfBarcode) && _cursor.isNull(_cursorIndexOfPrimaryGroup) && _cursor.isNull(_cursorIndexOfSubGroup) && _cursor.isNull(_cursorIndexOfSubGroupId) && _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfEndDate))) {
                            final ValidityPeriod _tmpValidity_period;
                            // The period is null only when is_active and both dates are all NULL.
                            // Any one present builds a ValidityPeriod.
                            if (_cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfEndDate)) {
                                _tmpValidity_period = null;
                            } else {
                                _tmpValidity_period = new ValidityPeriod();
                                final int _tmp;
                                // is_active holds the unlimited flag: 1 reads back as true, and 0
                                // or NULL read as false.
                                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                                _tmpValidity_period.unlimited = _tmp != 0;
                                if (_cursor.isNull(_cursorIndexOfStartDate)) {
                                    _tmpValidity_period.startDate = null;
                                } else {
                                    _tmpValidity_period.startDate = _cursor.getString(_cursorIndexOfStartDate);
                                }
                                if (_cursor.isNull(_cursorIndexOfEndDate)) {
                                    _tmpValidity_period.endDate = null;
                                } else {
                                    _tmpValidity_period.endDate = _cursor.getString(_cursorIndexOfEndDate);
                                }
                            }
                            _tmpContract = new ContractEntity();
                            // Primitive fields read NULL as 0 through getInt. Only the boxed
                            // fields below keep NULL as null.
                            _tmpContract.id = _cursor.getInt(_cursorIndexOfId);
                            _tmpContract.priceCents = _cursor.getInt(_cursorIndexOfPriceCents);
                            final int _tmp_1;
                            _tmp_1 = _cursor.getInt(_cursorIndexOfIsForAnonymous);
                            _tmpContract.isForAnonymous = _tmp_1 != 0;
                            _tmpContract.etta_id = _cursor.getInt(_cursorIndexOfETTAId);
                            _tmpContract.ettb_id = _cursor.getInt(_cursorIndexOfETTBId);
                            _tmpContract.ettb = _cursor.getInt(_cursorIndexOfETTB);
                            _tmpContract.counter_value = _cursor.getInt(_cursorIndexOfCounterValue);
                            final int _tmp_2;
                            _tmp_2 = _cursor.getInt(_cursorIndexOfMonthlyFlexable);
                            _tmpContract.monthlyFlexable = _tmp_2 != 0;
                            final String _tmp_3;
                            if (_cursor.isNull(_cursorIndexOfOperators)) {
                                _tmp_3 = null;
                            } else {
                                _tmp_3 = _cursor.getString(_cursorIndexOfOperators);
                            }
                            // The JSON string, or null, goes back through the String list
                            // converter, matching how the adapter wrote it.
                            _tmpContract.operators = GsonConverter.toStringArrayList(_tmp_3);
                            final String _tmp_4;
                            if (_cursor.isNull(_cursorIndexOfCheaperProfilesList)) {
                                _tmp_4 = null;
                            } else {
                                _tmp_4 = _cursor.getString(_cursorIndexOfCheaperProfilesList);
                            }
                            // cheaperProfilesList goes through the Integer list converter, the
                            // counterpart of the adapter's fromIntegerArrayList.
                            _tmpContract.cheaperProfilesList = GsonConverter.toIntegerArrayList(_tmp_4);
                            if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                                _tmpContract.customerId = null;
                            } else {
                                // customerId is a boxed Integer, so NULL stays null instead of
                                // becoming 0.
                                _tmpContract.customerId = _cursor.getInt(_cursorIndexOfCustomerId);
                            }
                            if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
                                _tmpContract.predefinedContractId = null;
                            } else {
                                _tmpContract.predefinedContractId = _cursor.getInt(_cursorIndexOfPredefinedContractId);
                            }
                            final String _tmp_5;
                            if (_cursor.isNull(_cursorIndexOfMetropolin)) {
                                _tmp_5 = null;
                            } else {
                                _tmp_5 = _cursor.getString(_cursorIndexOfMetropolin);
                            }
                            // metropolin is rebuilt from its stored string, or from null when the
                            // column is NULL.
                            _tmpContract.metropolin = GsonConverter.toHashMap(_tmp_5);
                            _tmpContract.priority = _cursor.getInt(_cursorIndexOfPriority);
                            if (_cursor.isNull(_cursorIndexOfBarcode)) {
                                _tmpContract.barcode = null;
                            } else {
                                _tmpContract.barcode = _cursor.getString(_cursorIndexOfBarcode);
                            }
                            if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
                                _tmpContract.primaryGroup = null;
                            } else {
                                _tmpContract.primaryGroup = _cursor.getInt(_cursorIndexOfPrimaryGroup);
                            }
                            if (_cursor.isNull(_cursorIndexOfSubGroup)) {
                                _tmpContract.subGroup = null;
                            } else {
                                _tmpContract.subGroup = _cursor.getInt(_cursorIndexOfSubGroup);
                            }
                            if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
                                _tmpContract.subGroupId = null;
                            } else {
                                _tmpContract.subGroupId = _cursor.getInt(_cursorIndexOfSubGroupId);
                            }
                            _tmpContract.validity_period = _tmpValidity_period;
                        }  else  {
                            _tmpContract = null;
                        }
                        // For a non-null key, the map always holds a list, because the first pass
                        // registered every non-null key. The list may be empty if no related row
                        // exists.
                        final ArrayList<CustomerProfile> _tmpProfileList;
                        final Long _tmpKey_4;
                        if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                            _tmpKey_4 = null;
                        } else {
                            _tmpKey_4 = _cursor.getLong(_cursorIndexOfCustomerId);
                        }
                        if (_tmpKey_4 != null) {
                            _tmpProfileList = _collectionCustomerProfiles.get(_tmpKey_4);
                        } else {
                            // A NULL customer_id gets a fresh empty list, so
                            // customerProfileEntities is never null.
                            _tmpProfileList = new ArrayList<CustomerProfile>();
                        }
                        final ArrayList<PredefinedContract> _tmpProfileList_1;
                        final Long _tmpKey_5;
                        if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
                            _tmpKey_5 = null;
                        } else {
                            _tmpKey_5 = _cursor.getLong(_cursorIndexOfPredefinedContractId);
                        }
                        if (_tmpKey_5 != null) {
                            _tmpProfileList_1 = _collectionProfiles.get(_tmpKey_5);
                        } else {
                            // Same rule for predefined contracts: a NULL link gives an empty list,
                            // not null.
                            _tmpProfileList_1 = new ArrayList<PredefinedContract>();
                        }
                        final ArrayList<PrimaryGroup> _tmpPrimaryGroupList;
                        final Long _tmpKey_6;
                        if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
                            _tmpKey_6 = null;
                        } else {
                            _tmpKey_6 = _cursor.getLong(_cursorIndexOfPrimaryGroup);
                        }
                        if (_tmpKey_6 != null) {
                            _tmpPrimaryGroupList = _collectionPrimaryGroups.get(_tmpKey_6);
                        } else {
                            // A contract without primary_group gets an empty group list.
                            _tmpPrimaryGroupList = new ArrayList<PrimaryGroup>();
                        }
                        final ArrayList<SubGroup> _tmpSubGroupList;
                        final Long _tmpKey_7;
                        if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
                            _tmpKey_7 = null;
                        } else {
                            _tmpKey_7 = _cursor.getLong(_cursorIndexOfSubGroupId);
                        }
                        if (_tmpKey_7 != null) {
                            _tmpSubGroupList = _collectionSubGroups.get(_tmpKey_7);
                        } else {
                            // A NULL sub_group_id gives an empty sub group list.
                            _tmpSubGroupList = new ArrayList<SubGroup>();
                        }
                        // The result bundles the contract with its four relation lists. Each list
                        // is shared with any other result holding the same key.
                        _result = new ContractF();
                        _result.contractEntity = _tmpContract;
                        _result.customerProfileEntities = _tmpProfileList;
                        _result.predefinedContractEntities = _tmpProfileList_1;
                        _result.primaryGroupEntities = _tmpPrimaryGroupList;
                        _result.subGroupEntities = _tmpSubGroupList;
                    } else {
                        _result = null;
                    }
                    // Marked successful only after everything was built, so a throw anywhere above
                    // rolls the transaction back.
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    // Closes the cursor and returns the statement to Room's query pool, whatever
                    // happened in the body.
                    _cursor.close();
                    _statement.release();
                }
            } finally {
                // Commits when marked successful, otherwise rolls back. Runs after the inner
                // finally.
                database.endTransaction();
            }
        } catch (Throwable undeclared) {
            // Wraps checked exceptions so the overridden signature needs no throws clause.
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns the primary groups of up to three customers, sorted by their order column, each
     * paired with all of its sub groups.
     */
    @Override
    public List<GroupTree> getPrimaryGroups(final boolean isVaadiim,
                                                        final int customerId1, final int customerId2, final int customerId3) {
        // When the flag is false, both placeholders are 0, "0 = 0" holds and every row passes.
        // When it is true, only rows with isForAnonymous = 1 pass.
        final String _sql = "SELECT * FROM contract_primary_group WHERE (? = 0 OR ? = isForAnonymous) And (customer_id = ? OR customer_id = ? OR customer_id = ?) ORDER BY \"order\"";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        // The flag is bound twice because each question mark in the SQL is a separate placeholder.
        final int _tmp = isVaadiim ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 3;
        // Three customer ids are ORed, so passing one id three times selects a single customer.
        _statement.bindLong(_argIndex, customerId1);
        _argIndex = 4;
        _statement.bindLong(_argIndex, customerId2);
        _argIndex = 5;
        _statement.bindLong(_argIndex, customerId3);
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The cursor stays open while the sub groups are loaded, then is walked again.
            final Cursor _cursor = DBUtil.query(database, _statement, true, null);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
                final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
                final int _cursorIndexOfIsVaadiim = CursorUtil.getColumnIndexOrThrow(_cursor, "isForAnonymous");
                final int _cursorIndexOfIsStoredValue = CursorUtil.getColumnIndexOrThrow(_cursor, "is_stored_value");
                // Keyed by the primary group's own id, which __fetchRelationshipSubGroupEntity
                // matches against primary_group_id.
                final LongSparseArray<ArrayList<SubGroup>> _collectionSubGroup = new LongSparseArray<ArrayList<SubGroup>>();
                // First pass: note every group id so all sub groups come from one query per chunk.
                while (_cursor.moveToNext()) {
                    final Long _tmpKey;
                    if (_cursor.isNull(_cursorIndexOfId)) {
                        _tmpKey = null;
                    } else {
                        _tmpKey = _cursor.getLong(_cursorIndexOfId);
                    }
                    if (_tmpKey != null) {
                        if (!_collectionSubGroup.containsKey(_tmpKey)) {
                            _collectionSubGroup.put(_tmpKey, new ArrayList<SubGroup>());
                        }
                    }
                }
                // Rewinds so the building loop sees rows in the same ORDER BY "order" sequence.
                _cursor.moveToPosition(-1);
                // Fills each group's list with its sub groups before any GroupTree is built.
                __fetchRelationshipSubGroupEntity(_collectionSubGroup);
                // Presized to the row count. The result keeps the SQL order.
                final List<GroupTree> _result = new ArrayList<GroupTree>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final PrimaryGroup _item;
                    // A row with all six columns NULL gives a null primaryGroup. Its GroupTree is
                    // still added.
                    final boolean _tmpIsNull = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfOrder) && _cursor.isNull(_cursorIndexOfCustomerId) && _cursor.isNull(_cursorIndexOfIsVaadiim) && _cursor.isNull(_cursorIndexOfIsStoredValue);
                    if (_tmpIsNull) {
                        _item = null;
                    } else {
                        _item = new PrimaryGroup();
                        // Column-to-field mapping mirrors the primary group adapter: id to
                        // position, order to code, customer_id to number.
                        _item.position = _cursor.getInt(_cursorIndexOfId);
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _item.name = null;
                        } else {
                            _item.name = _cursor.getString(_cursorIndexOfName);
                        }
                        _item.code = _cursor.getInt(_cursorIndexOfOrder);
                        _item.number = _cursor.getInt(_cursorIndexOfCustomerId);
                        final boolean _tmpActive;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVaadiim);
                        // The isForAnonymous column comes back as the isActive field.
                        _tmpActive = _tmp_1 != 0;
                        _item.isActive = _tmpActive;
                        final boolean _tmpHidden;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsStoredValue);
                        // The is_stored_value column comes back as the isHidden field.
                        _tmpHidden = _tmp_2 != 0;
                        _item.isHidden = _tmpHidden;
                    }
                    final ArrayList<SubGroup> _tmpSubGroupCollection;
                    final Long _tmpKey_1;
                    if (_cursor.isNull(_cursorIndexOfId)) {
                        _tmpKey_1 = null;
                    } else {
                        _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
                    }
                    // A non-null id always has a list registered in the first pass.
                    if (_tmpKey_1 != null) {
                        _tmpSubGroupCollection = _collectionSubGroup.get(_tmpKey_1);
                    } else {
                        _tmpSubGroupCollection = new ArrayList<SubGroup>();
                    }
                    // Each GroupTree pairs the group with the sub group list loaded for its id.
                    final GroupTree _tmpAppBaseEntity = new GroupTree();
                    _tmpAppBaseEntity.primaryGroup = _item;
                    _tmpAppBaseEntity.subGroups = _tmpSubGroupCollection;
                    _result.add(_tmpAppBaseEntity);
                }
                // The commit only ends the read transaction. Nothing was written.
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    // Fills each list in the map with the sub groups whose id is its key; large maps are fetched in chunks.
    private void fetchSubGroupsById(final LongSparseArray<ArrayList<SubGroup>> _map) {
        // No sub_group_id values in the contract rows means nothing to query.
        if (_map.isEmpty()) {
            return;
        }
        // More than 999 ids are split into chunks that all fill the caller's lists.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
                fetchSubGroupsById(map);
                return Unit.INSTANCE;
            });
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Matches sub groups by their own id, so each list gets at most one sub group when ids are
        // unique.
        _stringBuilder.append("SELECT `id`,`name`,`order`,`primary_group_id` FROM `contract_sub_group` WHERE `id` IN (");
        final int _inputSize = _map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        // The ids are the only placeholders in the statement.
        final int _argCount =  0 + _inputSize;
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Binds ids in the map's ascending key order.
        for (int i = 0; i < _map.size(); i++) {
            final long _item = _map.keyAt(i);
            _statement.bindLong(_argIndex, _item);
            _argIndex++;
        }
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // The key column is id here, unlike __fetchRelationshipSubGroupEntity, which keys on
            // primary_group_id.
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
            if (_itemKeyIndex == -1) {
                return;
            }
            // Fixed indexes follow the SELECT list: id, name, order, primary_group_id.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfName = 1;
            final int _cursorIndexOfOrder = 2;
            final int _cursorIndexOfPrimaryGroupId = 3;
            while (_cursor.moveToNext()) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_itemKeyIndex);
                // Rows are kept only if their id is one of the requested keys.
                final ArrayList<SubGroup> _tmpRelation = _map.get(_tmpKey);
                if (_tmpRelation != null) {
                    final SubGroup _item_1;
                    _item_1 = new SubGroup();
                    _item_1.position = _cursor.getInt(_cursorIndexOfId);
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _item_1.name = null;
                    } else {
                        _item_1.name = _cursor.getString(_cursorIndexOfName);
                    }
                    _item_1.code = _cursor.getInt(_cursorIndexOfOrder);
                    // primary_group_id goes into number, matching the sub group adapter's binding.
                    _item_1.number = _cursor.getInt(_cursorIndexOfPrimaryGroupId);
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Contracts of one customer and one primary group, filtered by the anonymity and barcode
     * flags, each with its related lists.
     */
    @Override
    public List<ContractF> getStoreContracts(final boolean isVaadiim, final int customerId,
                                               final int primaryGroupId, final boolean requiresBarcode) {
        // With the barcode flag set, a row needs a barcode and must not be etta_id 6 with ettb_id
        // 5. For example, etta 6/ettb 5 is dropped, etta 6/ettb 4 is kept, and etta 3 is kept
        // whatever ettb_id holds.
        final String _sql = "SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And customer_id = ? AND primary_group = ? AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        // The anonymity flag fills placeholders 1 and 2. The same 0 or 1 value goes to both.
        final int _tmp = isVaadiim ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 3;
        // customer_id uses equality, so rows with a NULL customer_id never match.
        _statement.bindLong(_argIndex, customerId);
        _argIndex = 4;
        _statement.bindLong(_argIndex, primaryGroupId);
        _argIndex = 5;
        // 0 turns the barcode filter off through "? = 0". 1 turns it on.
        final int _tmp_1 = requiresBarcode ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp_1);
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Read inside the transaction begun just above, so the relation queries see the same
            // data.
            final Cursor _cursor = DBUtil.query(database, _statement, true, null);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfPriceCents = CursorUtil.getColumnIndexOrThrow(_cursor, "priceCents");
                final int _cursorIndexOfIsVaadiim = CursorUtil.getColumnIndexOrThrow(_cursor, "isForAnonymous");
                final int _cursorIndexOfEttaId = CursorUtil.getColumnIndexOrThrow(_cursor, "etta_id");
                final int _cursorIndexOfEttbId = CursorUtil.getColumnIndexOrThrow(_cursor, "ettb_id");
                final int _cursorIndexOfEttb = CursorUtil.getColumnIndexOrThrow(_cursor, "ettb");
                final int _cursorIndexOfCounterValue = CursorUtil.getColumnIndexOrThrow(_cursor, "counter_value");
                final int _cursorIndexOfMonthlyFlexable = CursorUtil.getColumnIndexOrThrow(_cursor, "monthlyFlexable");
                final int _cursorIndexOfOperators = CursorUtil.getColumnIndexOrThrow(_cursor, "operators");
                final int _cursorIndexOfCheaperProfilesList = CursorUtil.getColumnIndexOrThrow(_cursor, "cheaperProfilesList");
                final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
                final int _cursorIndexOfPredefinedContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "predefined_contract_id");
                final int _cursorIndexOfMetropolin = CursorUtil.getColumnIndexOrThrow(_cursor, "metropolin");
                final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
                final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
                final int _cursorIndexOfPrimaryGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_group");
                final int _cursorIndexOfSubGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_group");
                final int _cursorIndexOfSubGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_group_id");
                final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
                final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
                final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
                // Relation maps keyed by the four link columns, filled with empty lists in the
                // first pass.
                final LongSparseArray<ArrayList<CustomerProfile>> _collectionCustomerProfiles = new LongSparseArray<ArrayList<CustomerProfile>>();
                final LongSparseArray<ArrayList<PredefinedContract>> _collectionPredefinedContracts = new LongSparseArray<ArrayList<PredefinedContract>>();
                final LongSparseArray<ArrayList<PrimaryGroup>> _collectionPrimaryGroups = new LongSparseArray<ArrayList<PrimaryGroup>>();
                final LongSparseArray<ArrayList<SubGroup>> _collectionSubGroups = new LongSparseArray<ArrayList<SubGroup>>();
                // First pass: gather distinct non-null keys from every matching contract.
                while (_cursor.moveToNext()) {
                    final Long _tmpKey;
                    if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                        _tmpKey = null;
                    } else {
                        _tmpKey = _cursor.getLong(_cursorIndexOfCustomerId);
                    }
                    if (_tmpKey != null) {
                        if (!_collectionCustomerProfiles.containsKey(_tmpKey)) {
                            _collectionCustomerProfiles.put(_tmpKey, new ArrayList<CustomerProfile>());
                        }
                    }
                    final Long _tmpKey_1;
                    if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
                        _tmpKey_1 = null;
                    } else {
                        _tmpKey_1 = _cursor.getLong(_cursorIndexOfPredefinedContractId);
                    }
                    if (_tmpKey_1 != null) {
                        if (!_collectionPredefinedContracts.containsKey(_tmpKey_1)) {
                            _collectionPredefinedContracts.put(_tmpKey_1, new ArrayList<PredefinedContract>());
                        }
                    }
                    final Long _tmpKey_2;
                    if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
                        _tmpKey_2 = null;
                    } else {
                        _tmpKey_2 = _cursor.getLong(_cursorIndexOfPrimaryGroup);
                    }
                    if (_tmpKey_2 != null) {
                        if (!_collectionPrimaryGroups.containsKey(_tmpKey_2)) {
                            _collectionPrimaryGroups.put(_tmpKey_2, new ArrayList<PrimaryGroup>());
                        }
                    }
                    final Long _tmpKey_3;
                    if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
                        _tmpKey_3 = null;
                    } else {
                        _tmpKey_3 = _cursor.getLong(_cursorIndexOfSubGroupId);
                    }
                    if (_tmpKey_3 != null) {
                        if (!_collectionSubGroups.containsKey(_tmpKey_3)) {
                            _collectionSubGroups.put(_tmpKey_3, new ArrayList<SubGroup>());
                        }
                    }
                }
                // Rewinds, so the second loop starts again at the first row.
                _cursor.moveToPosition(-1);
                // Loaders run in a fixed order: profiles, predefined contracts, primary groups,
                // sub groups. Each one completes its lists before rows are built.
                __fetchRelationshipCustomerProfileEntity(_collectionCustomerProfiles);
                __fetchRelationshipPredefinedContractEntity(_collectionPredefinedContracts);
                loadPrimaryGroups(_collectionPrimaryGroups);
                fetchSubGroupsById(_collectionSubGroups);
                // One ContractF per row, in cursor order.
                final List<ContractF> _result = new ArrayList<ContractF>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final ContractEntity _item;
                    // True only when all 21 columns are NULL. Then the ContractF carries a null
                    // contractEntity.
                    final boolean _tmpIsNull = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfPriceCents) && _cursor.isNull(_cursorIndexOfIsVaadiim) && _cursor.isNull(_cursorIndexOfEttaId) && _cursor.isNull(_cursorIndexOfEttbId) && _cursor.isNull(_cursorIndexOfEttb) && _cursor.isNull(_cursorIndexOfCounterValue) && _cursor.isNull(_cursorIndexOfMonthlyFlexable) && _cursor.isNull(_cursorIndexOfOperators) && _cursor.isNull(_cursorIndexOfCheaperProfilesList) && _cursor.isNull(_cursorIndexOfCustomerId) && _cursor.isNull(_cursorIndexOfPredefinedContractId) && _cursor.isNull(_cursorIndexOfMetropolin) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfBarcode) && _cursor.isNull(_cursorIndexOfPrimaryGroup) && _cursor.isNull(_cursorIndexOfSubGroup) && _cursor.isNull(_cursorIndexOfSubGroupId) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfEndDate);
                    if (_tmpIsNull) {
                        _item = null;
                    } else {
                        final ValidityPeriod _tmpValidity_period;
                        // The three embedded period columns decide whether validity_period is
                        // null.
                        final boolean _tmpIsNull_1 = _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfEndDate);
                        if (_tmpIsNull_1) {
                            _tmpValidity_period = null;
                        } else {
                            _tmpValidity_period = new ValidityPeriod();
                            final boolean _tmpActive;
                            final int _tmp_2;
                            _tmp_2 = _cursor.getInt(_cursorIndexOfActive);
                            _tmpActive = _tmp_2 != 0;
                            // is_active becomes the unlimited flag of the period.
                            _tmpValidity_period.unlimited = _tmpActive;
                            if (_cursor.isNull(_cursorIndexOfStartDate)) {
                                _tmpValidity_period.startDate = null;
                            } else {
                                _tmpValidity_period.startDate = _cursor.getString(_cursorIndexOfStartDate);
                            }
                            if (_cursor.isNull(_cursorIndexOfEndDate)) {
                                _tmpValidity_period.endDate = null;
                            } else {
                                _tmpValidity_period.endDate = _cursor.getString(_cursorIndexOfEndDate);
                            }
                        }
                        // A non-null row always produces a new ContractEntity with every column
                        // copied.
                        _item = new ContractEntity();
                        _item.id = _cursor.getInt(_cursorIndexOfId);
                        _item.priceCents = _cursor.getInt(_cursorIndexOfPriceCents);
                        final boolean _tmpIsVaadiim;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsVaadiim);
                        _tmpIsVaadiim = _tmp_3 != 0;
                        _item.isForAnonymous = _tmpIsVaadiim;
                        _item.etta_id = _cursor.getInt(_cursorIndexOfEttaId);
                        _item.ettb_id = _cursor.getInt(_cursorIndexOfEttbId);
                        _item.ettb = _cursor.getInt(_cursorIndexOfEttb);
                        _item.counter_value = _cursor.getInt(_cursorIndexOfCounterValue);
                        final boolean _tmpMonthlyFlexible;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfMonthlyFlexable);
                        _tmpMonthlyFlexible = _tmp_4 != 0;
                        _item.monthlyFlexable = _tmpMonthlyFlexible;
                        final String _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfOperators)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getString(_cursorIndexOfOperators);
                        }
                        // A NULL operators column goes to the converter as null.
                        _item.operators = GsonConverter.toStringArrayList(_tmp_5);
                        final String _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfCheaperProfilesList)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getString(_cursorIndexOfCheaperProfilesList);
                        }
                        _item.cheaperProfilesList = GsonConverter.toIntegerArrayList(_tmp_6);
                        if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                            _item.customerId = null;
                        } else {
                            _item.customerId = _cursor.getInt(_cursorIndexOfCustomerId);
                        }
                        if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
                            _item.predefinedContractId = null;
                        } else {
                            _item.predefinedContractId = _cursor.getInt(_cursorIndexOfPredefinedContractId);
                        }
                        final String _tmp_7;
                        if (_cursor.isNull(_cursorIndexOfMetropolin)) {
                            _tmp_7 = null;
                        } else {
                            _tmp_7 = _cursor.getString(_cursorIndexOfMetropolin);
                        }
                        _item.metropolin = GsonConverter.toHashMap(_tmp_7);
                        _item.priority = _cursor.getInt(_cursorIndexOfPriority);
                        if (_cursor.isNull(_cursorIndexOfBarcode)) {
                            _item.barcode = null;
                        } else {
                            _item.barcode = _cursor.getString(_cursorIndexOfBarcode);
                        }
                        if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
                            _item.primaryGroup = null;
                        } else {
                            _item.primaryGroup = _cursor.getInt(_cursorIndexOfPrimaryGroup);
                        }
                        if (_cursor.isNull(_cursorIndexOfSubGroup)) {
                            _item.subGroup = null;
                        } else {
                            _item.subGroup = _cursor.getInt(_cursorIndexOfSubGroup);
                        }
                        if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
                            _item.subGroupId = null;
                        } else {
                            _item.subGroupId = _cursor.getInt(_cursorIndexOfSubGroupId);
                        }
                        // The period built above, or null, is attached last.
                        _item.validity_period = _tmpValidity_period;
                    }
                    final ArrayList<CustomerProfile> _tmpCustomerProfilesCollection;
                    final Long _tmpKey_4;
                    if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                        _tmpKey_4 = null;
                    } else {
                        _tmpKey_4 = _cursor.getLong(_cursorIndexOfCustomerId);
                    }
                    // A non-null customer key takes the shared list. A NULL key gets its own empty
                    // one.
                    if (_tmpKey_4 != null) {
                        _tmpCustomerProfilesCollection = _collectionCustomerProfiles.get(_tmpKey_4);
                    } else {
                        _tmpCustomerProfilesCollection = new ArrayList<CustomerProfile>();
                    }
                    final ArrayList<PredefinedContract> _tmpPredefinedContractsCollection;
                    final Long _tmpKey_5;
                    if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
                        _tmpKey_5 = null;
                    } else {
                        _tmpKey_5 = _cursor.getLong(_cursorIndexOfPredefinedContractId);
                    }
                    // A NULL predefined_contract_id gives an empty list instead of null.
                    if (_tmpKey_5 != null) {
                        _tmpPredefinedContractsCollection = _collectionPredefinedContracts.get(_tmpKey_5);
                    } else {
                        _tmpPredefinedContractsCollection = new ArrayList<PredefinedContract>();
                    }
                    final ArrayList<PrimaryGroup> _tmpPrimaryGroupCollection;
                    final Long _tmpKey_6;
                    if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
                        _tmpKey_6 = null;
                    } else {
                        _tmpKey_6 = _cursor.getLong(_cursorIndexOfPrimaryGroup);
                    }
                    if (_tmpKey_6 != null) {
                        _tmpPrimaryGroupCollection = _collectionPrimaryGroups.get(_tmpKey_6);
                    } else {
                        _tmpPrimaryGroupCollection = new ArrayList<PrimaryGroup>();
                    }
                    final ArrayList<SubGroup> _tmpSubGroupCollection;
                    final Long _tmpKey_7;
                    if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
                        _tmpKey_7 = null;
                    } else {
                        _tmpKey_7 = _cursor.getLong(_cursorIndexOfSubGroupId);
                    }
                    if (_tmpKey_7 != null) {
                        _tmpSubGroupCollection = _collectionSubGroups.get(_tmpKey_7);
                    } else {
                        _tmpSubGroupCollection = new ArrayList<SubGroup>();
                    }
                    // Assembles the result from the entity and the four looked-up lists.
                    final ContractF _tmpAppBaseEntity = new ContractF();
                    _tmpAppBaseEntity.contractEntity = _item;
                    _tmpAppBaseEntity.customerProfileEntities = _tmpCustomerProfilesCollection;
                    _tmpAppBaseEntity.predefinedContractEntities = _tmpPredefinedContractsCollection;
                    _tmpAppBaseEntity.primaryGroupEntities = _tmpPrimaryGroupCollection;
                    _tmpAppBaseEntity.subGroupEntities = _tmpSubGroupCollection;
                    _result.add(_tmpAppBaseEntity);
                }
                // Marked successful only after every row was built.
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                // Returns the statement to Room's pool after the cursor is closed.
                _statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    // Finds contracts filtered by the anonymity flag, either of two customer ids, the primary group
    // and, optionally, a usable barcode; each row is returned with its related profiles and groups.
    @Override
    public List<ContractF> getStoreContracts(boolean isForAnonymous, int customerId, int otherCustomerId, int primaryGroup,
                                                 boolean requireBarcode) {
        // Six placeholders. Either of the two customer ids may match, and the other filters are
        // the same as in the single-customer form.
        final String _sql = "SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And ( customer_id = ? OR customer_id = ?) AND primary_group = ? AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
        int _argIndex = 1;
        // Flag for placeholders 1 and 2. false disables the isForAnonymous filter.
        final int _tmp = isForAnonymous ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 3;
        _statement.bindLong(_argIndex, customerId);
        _argIndex = 4;
        // otherCustomerId fills the second customer placeholder. Passing the same id twice behaves
        // like the single-customer query.
        _statement.bindLong(_argIndex, otherCustomerId);
        _argIndex = 5;
        // The primary group id is compared by equality, so contracts with a NULL primary_group are
        // never returned.
        _statement.bindLong(_argIndex, primaryGroup);
        _argIndex = 6;
        // Placeholder 6 turns the barcode rule on when 1.
        final int _tmp_1 = requireBarcode ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp_1);
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(database, _statement, true, null);
            try {
                final int _cursorIndexOfId0 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfPriceCents = CursorUtil.getColumnIndexOrThrow(_cursor, "priceCents");
                final int _cursorIndexOfIsForAnonymous = CursorUtil.getColumnIndexOrThrow(_cursor, "isForAnonymous");
                final int _cursorIndexOfEttAId = CursorUtil.getColumnIndexOrThrow(_cursor, "etta_id");
                final int _cursorIndexOfEttBId = CursorUtil.getColumnIndexOrThrow(_cursor, "ettb_id");
                final int _cursorIndexOfEttB = CursorUtil.getColumnIndexOrThrow(_cursor, "ettb");
                final int _cursorIndexOfCounterValue = CursorUtil.getColumnIndexOrThrow(_cursor, "counter_value");
                final int _cursorIndexOfMonthlyFlexable = CursorUtil.getColumnIndexOrThrow(_cursor, "monthlyFlexable");
                final int _cursorIndexOfOperators = CursorUtil.getColumnIndexOrThrow(_cursor, "operators");
                final int _cursorIndexOfCheaperProfiles = CursorUtil.getColumnIndexOrThrow(_cursor, "cheaperProfilesList");
                final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
                final int _cursorIndexOfPredefinedContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "predefined_contract_id");
                final int _cursorIndexOfMetropolin = CursorUtil.getColumnIndexOrThrow(_cursor, "metropolin");
                final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
                final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
                final int _cursorIndexOfPrimaryGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_group");
                final int _cursorIndexOfSubGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_group");
                final int _cursorIndexOfSubGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_group_id");
                final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
                final int _cursorIndexOfValidityStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
                final int _cursorIndexOfValidityEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
                // Relation maps keyed by the link columns of the matched contracts.
                final LongSparseArray<ArrayList<CustomerProfile>> _collectionCustomerProfiles = new LongSparseArray<ArrayList<CustomerProfile>>();
                final LongSparseArray<ArrayList<PredefinedContract>> _collectionPredefinedContracts = new LongSparseArray<ArrayList<PredefinedContract>>();
                final LongSparseArray<ArrayList<PrimaryGroup>> _collectionPrimaryGroups = new LongSparseArray<ArrayList<PrimaryGroup>>();
                final LongSparseArray<ArrayList<SubGroup>> _collectionSubGroups = new LongSparseArray<ArrayList<SubGroup>>();
                // Registers each distinct non-null key once, so a profile shared by many contracts
                // is loaded once.
                while (_cursor.moveToNext()) {
                    final Long _tmpKey;
                    if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                        _tmpKey = null;
                    } else {
                        _tmpKey = _cursor.getLong(_cursorIndexOfCustomerId);
                    }
                    if (_tmpKey != null) {
                        if (!_collectionCustomerProfiles.containsKey(_tmpKey)) {
                            _collectionCustomerProfiles.put(_tmpKey, new ArrayList<CustomerProfile>());
                        }
                    }
                    final Long _tmpKey_1;
                    if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
                        _tmpKey_1 = null;
                    } else {
                        _tmpKey_1 = _cursor.getLong(_cursorIndexOfPredefinedContractId);
                    }
                    if (_tmpKey_1 != null) {
                        if (!_collectionPredefinedContracts.containsKey(_tmpKey_1)) {
                            _collectionPredefinedContracts.put(_tmpKey_1, new ArrayList<PredefinedContract>());
                        }
                    }
                    final Long _tmpKey_2;
                    if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
                        _tmpKey_2 = null;
                    } else {
                        _tmpKey_2 = _cursor.getLong(_cursorIndexOfPrimaryGroup);
                    }
                    if (_tmpKey_2 != null) {
                        if (!_collectionPrimaryGroups.containsKey(_tmpKey_2)) {
                            _collectionPrimaryGroups.put(_tmpKey_2, new ArrayList<PrimaryGroup>());
                        }
                    }
                    final Long _tmpKey_3;
                    if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
                        _tmpKey_3 = null;
                    } else {
                        _tmpKey_3 = _cursor.getLong(_cursorIndexOfSubGroupId);
                    }
                    if (_tmpKey_3 != null) {
                        if (!_collectionSubGroups.containsKey(_tmpKey_3)) {
                            _collectionSubGroups.put(_tmpKey_3, new ArrayList<SubGroup>());
                        }
                    }
                }
                // Rewinds for the building pass.
                _cursor.moveToPosition(-1);
                __fetchRelationshipCustomerProfileEntity(_collectionCustomerProfiles);
                __fetchRelationshipPredefinedContractEntity(_collectionPredefinedContracts);
                // Primary groups are looked up by the contracts' primary_group values. For this
                // query they all equal the requested group id.
                loadPrimaryGroups(_collectionPrimaryGroups);
                fetchSubGroupsById(_collectionSubGroups);
                // Presized to the row count, so the list never grows while rows are added.
                final List<ContractF> _result = new java.util.ArrayList<ContractF>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    ContractEntity _tmpContractEntity;
                    final boolean _tmp_2;
                    // All 21 columns NULL gives a null entity. Any single non-null column makes a
                    // full entity.
                    _tmp_2 = _cursor.isNull(_cursorIndexOfId0) && _cursor.isNull(_cursorIndexOfPriceCents) && _cursor.isNull(_cursorIndexOfIsForAnonymous) && _cursor.isNull(_cursorIndexOfEttAId) && _cursor.isNull(_cursorIndexOfEttBId) && _cursor.isNull(_cursorIndexOfEttB) && _cursor.isNull(_cursorIndexOfCounterValue) && _cursor.isNull(_cursorIndexOfMonthlyFlexable) && _cursor.isNull(_cursorIndexOfOperators) && _cursor.isNull(_cursorIndexOfCheaperProfiles) && _cursor.isNull(_cursorIndexOfCustomerId) && _cursor.isNull(_cursorIndexOfPredefinedContractId) && _cursor.isNull(_cursorIndexOfMetropolin) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfBarcode) && _cursor.isNull(_cursorIndexOfPrimaryGroup) && _cursor.isNull(_cursorIndexOfSubGroup) && _cursor.isNull(_cursorIndexOfSubGroupId) && _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate);
                    if (_tmp_2) {
                        _tmpContractEntity = null;
                    } else {
                        ValidityPeriod _tmpValidityPeriod;
                        final boolean _tmp_9;
                        // The period is absent only when all three of its columns are NULL.
                        _tmp_9 = _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate);
                        if (_tmp_9) {
                            _tmpValidityPeriod = null;
                        } else {
                            _tmpValidityPeriod = new ValidityPeriod();
                            final int _tmp_3;
                            _tmp_3 = _cursor.getInt(_cursorIndexOfIsActive);
                            _tmpValidityPeriod.unlimited = _tmp_3 != 0;
                            if (_cursor.isNull(_cursorIndexOfValidityStartDate)) {
                                _tmpValidityPeriod.startDate = null;
                            } else {
                                _tmpValidityPeriod.startDate = _cursor.getString(_cursorIndexOfValidityStartDate);
                            }
                            if (_cursor.isNull(_cursorIndexOfValidityEndDate)) {
                                _tmpValidityPeriod.endDate = null;
                            } else {
                                _tmpValidityPeriod.endDate = _cursor.getString(_cursorIndexOfValidityEndDate);
                            }
                        }
                        // Builds the entity column by column, with boxed fields keeping NULL as
                        // null.
                        _tmpContractEntity = new ContractEntity();
                        _tmpContractEntity.id = _cursor.getInt(_cursorIndexOfId0);
                        _tmpContractEntity.priceCents = _cursor.getInt(_cursorIndexOfPriceCents);
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsForAnonymous);
                        _tmpContractEntity.isForAnonymous = _tmp_4 != 0;
                        _tmpContractEntity.etta_id = _cursor.getInt(_cursorIndexOfEttAId);
                        _tmpContractEntity.ettb_id = _cursor.getInt(_cursorIndexOfEttBId);
                        _tmpContractEntity.ettb = _cursor.getInt(_cursorIndexOfEttB);
                        _tmpContractEntity.counter_value = _cursor.getInt(_cursorIndexOfCounterValue);
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfMonthlyFlexable);
                        _tmpContractEntity.monthlyFlexable = _tmp_5 != 0;
                        final String _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfOperators)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getString(_cursorIndexOfOperators);
                        }
                        _tmpContractEntity.operators = GsonConverter.toStringArrayList(_tmp_6);
                        final String _tmp_7;
                        if (_cursor.isNull(_cursorIndexOfCheaperProfiles)) {
                            _tmp_7 = null;
                        } else {
                            _tmp_7 = _cursor.getString(_cursorIndexOfCheaperProfiles);
                        }
                        _tmpContractEntity.cheaperProfilesList = GsonConverter.toIntegerArrayList(_tmp_7);
                        if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                            _tmpContractEntity.customerId = null;
                        } else {
                            _tmpContractEntity.customerId = _cursor.getInt(_cursorIndexOfCustomerId);
                        }
                        if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
                            _tmpContractEntity.predefinedContractId = null;
                        } else {
                            _tmpContractEntity.predefinedContractId = _cursor.getInt(_cursorIndexOfPredefinedContractId);
                        }
                        final String _tmp_8;
                        if (_cursor.isNull(_cursorIndexOfMetropolin)) {
                            _tmp_8 = null;
                        } else {
                            _tmp_8 = _cursor.getString(_cursorIndexOfMetropolin);
                        }
                        _tmpContractEntity.metropolin = GsonConverter.toHashMap(_tmp_8);
                        _tmpContractEntity.priority = _cursor.getInt(_cursorIndexOfPriority);
                        if (_cursor.isNull(_cursorIndexOfBarcode)) {
                            _tmpContractEntity.barcode = null;
                        } else {
                            _tmpContractEntity.barcode = _cursor.getString(_cursorIndexOfBarcode);
                        }
                        if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
                            _tmpContractEntity.primaryGroup = null;
                        } else {
                            _tmpContractEntity.primaryGroup = _cursor.getInt(_cursorIndexOfPrimaryGroup);
                        }
                        if (_cursor.isNull(_cursorIndexOfSubGroup)) {
                            _tmpContractEntity.subGroup = null;
                        } else {
                            _tmpContractEntity.subGroup = _cursor.getInt(_cursorIndexOfSubGroup);
                        }
                        if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
                            _tmpContractEntity.subGroupId = null;
                        } else {
                            _tmpContractEntity.subGroupId = _cursor.getInt(_cursorIndexOfSubGroupId);
                        }
                        _tmpContractEntity.validity_period = _tmpValidityPeriod;
                    }
                    final ArrayList<CustomerProfile> _tmpCustomerProfilesCollection;
                    final Long _tmpKey_4;
                    if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                        _tmpKey_4 = null;
                    } else {
                        _tmpKey_4 = _cursor.getLong(_cursorIndexOfCustomerId);
                    }
                    // The map list is shared with other rows of the same customer.
                    if (_tmpKey_4 != null) {
                        _tmpCustomerProfilesCollection = _collectionCustomerProfiles.get(_tmpKey_4);
                    } else {
                        _tmpCustomerProfilesCollection = new ArrayList<CustomerProfile>();
                    }
                    final ArrayList<PredefinedContract> _tmpPredefinedContractsCollection;
                    final Long _tmpKey_5;
                    if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
                        _tmpKey_5 = null;
                    } else {
                        _tmpKey_5 = _cursor.getLong(_cursorIndexOfPredefinedContractId);
                    }
                    if (_tmpKey_5 != null) {
                        _tmpPredefinedContractsCollection = _collectionPredefinedContracts.get(_tmpKey_5);
                    } else {
                        _tmpPredefinedContractsCollection = new ArrayList<PredefinedContract>();
                    }
                    final ArrayList<PrimaryGroup> _tmpPrimaryGroupsCollection;
                    final Long _tmpKey_6;
                    if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
                        _tmpKey_6 = null;
                    } else {
                        _tmpKey_6 = _cursor.getLong(_cursorIndexOfPrimaryGroup);
                    }
                    if (_tmpKey_6 != null) {
                        _tmpPrimaryGroupsCollection = _collectionPrimaryGroups.get(_tmpKey_6);
                    } else {
                        _tmpPrimaryGroupsCollection = new ArrayList<PrimaryGroup>();
                    }
                    final ArrayList<SubGroup> _tmpSubGroupsCollection;
                    final Long _tmpKey_7;
                    if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
                        _tmpKey_7 = null;
                    } else {
                        _tmpKey_7 = _cursor.getLong(_cursorIndexOfSubGroupId);
                    }
                    if (_tmpKey_7 != null) {
                        _tmpSubGroupsCollection = _collectionSubGroups.get(_tmpKey_7);
                    } else {
                        _tmpSubGroupsCollection = new ArrayList<SubGroup>();
                    }
                    // Pairs the contract with its four relation lists.
                    final ContractF _item = new ContractF();
                    _item.contractEntity = _tmpContractEntity;
                    _item.customerProfileEntities = _tmpCustomerProfilesCollection;
                    _item.predefinedContractEntities = _tmpPredefinedContractsCollection;
                    _item.primaryGroupEntities = _tmpPrimaryGroupsCollection;
                    _item.subGroupEntities = _tmpSubGroupsCollection;
                    _result.add(_item);
                }
                // Commits the read transaction before the statement and cursor are released.
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<ContractF> getContractsByEtt(final boolean z, final int i, final int i2, final Integer num, final Integer num2, final boolean z2) {
        // Nine placeholders. An optional filter such as "(? IS NULL OR etta_id = ?)" is skipped
        // when NULL is bound, and otherwise requires etta_id to equal the value.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And (customer_id = ? OR customer_id = ?) AND (? IS NULL OR etta_id = ?) AND (? IS NULL OR predefined_contract_id =?) AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )", 9);
        // z is bound as 1 or 0 into both anonymity placeholders.
        long j = z ? 1L : 0L;
        acquire.bindLong(1, j);
        acquire.bindLong(2, j);
        // i and i2 are the two customer ids ORed in the WHERE clause.
        acquire.bindLong(3, i);
        acquire.bindLong(4, i2);
        // num fills placeholders 5 and 6. null leaves etta_id unfiltered, and 3 keeps only rows
        // with etta_id 3.
        if (num == null) {
            acquire.bindNull(5);
        } else {
            acquire.bindLong(5, num);
        }
        if (num == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindLong(6, num);
        }
        // num2 fills placeholders 7 and 8 and filters predefined_contract_id the same way.
        if (num2 == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindLong(7, num2);
        }
        if (num2 == null) {
            acquire.bindNull(8);
        } else {
            acquire.bindLong(8, num2);
        }
        // z2 switches the barcode rule on when true.
        acquire.bindLong(9, z2 ? 1L : 0L);
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        // Declared outside the try, so it can be returned after endTransaction has run.
        List<ContractF> arrayList;
        try {
            Cursor query = DBUtil.query(this.database, acquire, true, null);
            try {
                int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "priceCents");
                int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "isForAnonymous");
                int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "etta_id");
                int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "ettb_id");
                int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "ettb");
                int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "counter_value");
                int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "monthlyFlexable");
                int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "operators");
                int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "cheaperProfilesList");
                int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "customer_id");
                int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "predefined_contract_id");
                int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "metropolin");
                int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "priority");
                int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "barcode");
                int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "primary_group");
                int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "sub_group");
                int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "sub_group_id");
                int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "is_active");
                int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "validity_start_date");
                int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "validity_end_date");
                // The four relation maps, for customer, predefined contract, primary group and sub
                // group keys, in that order.
                LongSparseArray<ArrayList<CustomerProfile>> longSparseArray = new LongSparseArray<>();
                LongSparseArray<ArrayList<PredefinedContract>> longSparseArray2 = new LongSparseArray<>();
                LongSparseArray<ArrayList<PrimaryGroup>> longSparseArray3 = new LongSparseArray<>();
                LongSparseArray<ArrayList<SubGroup>> longSparseArray4 = new LongSparseArray<>();
                // First pass: collect the keys of all related rows so they can be loaded in bulk
                while (query.moveToNext()) {
                    // A NULL customer_id gives a null key and registers nothing. Otherwise the key
                    // gets one empty list.
                    Long valueOf = query.isNull(columnIndexOrThrow11) ? null : Long.valueOf(query.getLong(columnIndexOrThrow11));
                    if (valueOf != null && !longSparseArray.containsKey(valueOf.longValue())) {
                        longSparseArray.put(valueOf.longValue(), new ArrayList<>());
                    }
                    Long valueOf2 = query.isNull(columnIndexOrThrow12) ? null : Long.valueOf(query.getLong(columnIndexOrThrow12));
                    if (valueOf2 != null && !longSparseArray2.containsKey(valueOf2.longValue())) {
                        longSparseArray2.put(valueOf2.longValue(), new ArrayList<>());
                    }
                    // primary_group values are collected for loadPrimaryGroups.
                    Long valueOf3 = query.isNull(columnIndexOrThrow16) ? null : Long.valueOf(query.getLong(columnIndexOrThrow16));
                    if (valueOf3 != null && !longSparseArray3.containsKey(valueOf3.longValue())) {
                        longSparseArray3.put(valueOf3.longValue(), new ArrayList<>());
                    }
                    // sub_group_id values are collected for fetchSubGroupsById.
                    Long valueOf4 = query.isNull(columnIndexOrThrow18) ? null : Long.valueOf(query.getLong(columnIndexOrThrow18));
                    if (valueOf4 != null && !longSparseArray4.containsKey(valueOf4.longValue())) {
                        longSparseArray4.put(valueOf4.longValue(), new ArrayList<>());
                    }
                }
                // Back to before the first row, so the second loop visits every row again.
                query.moveToPosition(-1);
                // Each loader fills the lists in place. The maps keep their keys, and only the
                // list contents change.
                __fetchRelationshipCustomerProfileEntity(longSparseArray);
                __fetchRelationshipPredefinedContractEntity(longSparseArray2);
                loadPrimaryGroups(longSparseArray3);
                fetchSubGroupsById(longSparseArray4);
                // Sized to the number of matching rows.
                arrayList = new ArrayList<>(query.getCount());
                while (query.moveToNext()) {
                    ContractEntity contractEntity;
                    // Every one of the 21 columns NULL means no contract, so contractEntity is
                    // null.
                    if (query.isNull(columnIndexOrThrow) && query.isNull(columnIndexOrThrow2) && query.isNull(columnIndexOrThrow3) && query.isNull(columnIndexOrThrow4) && query.isNull(columnIndexOrThrow5) && query.isNull(columnIndexOrThrow6) && query.isNull(columnIndexOrThrow7) && query.isNull(columnIndexOrThrow8) && query.isNull(columnIndexOrThrow9) && query.isNull(columnIndexOrThrow10) && query.isNull(columnIndexOrThrow11) && query.isNull(columnIndexOrThrow12) && query.isNull(columnIndexOrThrow13) && query.isNull(columnIndexOrThrow14) && query.isNull(columnIndexOrThrow15) && query.isNull(columnIndexOrThrow16) && query.isNull(columnIndexOrThrow17) && query.isNull(columnIndexOrThrow18) && query.isNull(columnIndexOrThrow19) && query.isNull(columnIndexOrThrow20) && query.isNull(columnIndexOrThrow21)) {
                        contractEntity = null;
                    } else {
                        ValidityPeriod validityPeriod;
                        // An all-NULL period trio gives a null validity_period.
                        if (query.isNull(columnIndexOrThrow19) && query.isNull(columnIndexOrThrow20) && query.isNull(columnIndexOrThrow21)) {
                            validityPeriod = null;
                        } else {
                            validityPeriod = new ValidityPeriod();
                            validityPeriod.unlimited = query.getInt(columnIndexOrThrow19) != 0;
                            if (query.isNull(columnIndexOrThrow20)) {
                                validityPeriod.startDate = null;
                            } else {
                                validityPeriod.startDate = query.getString(columnIndexOrThrow20);
                            }
                            if (query.isNull(columnIndexOrThrow21)) {
                                validityPeriod.endDate = null;
                            } else {
                                validityPeriod.endDate = query.getString(columnIndexOrThrow21);
                            }
                        }
                        contractEntity = new ContractEntity();
                        contractEntity.id = query.getInt(columnIndexOrThrow);
                        contractEntity.priceCents = query.getInt(columnIndexOrThrow2);
                        contractEntity.isForAnonymous = query.getInt(columnIndexOrThrow3) != 0;
                        contractEntity.etta_id = query.getInt(columnIndexOrThrow4);
                        contractEntity.ettb_id = query.getInt(columnIndexOrThrow5);
                        contractEntity.ettb = query.getInt(columnIndexOrThrow6);
                        contractEntity.counter_value = query.getInt(columnIndexOrThrow7);
                        contractEntity.monthlyFlexable = query.getInt(columnIndexOrThrow8) != 0;
                        contractEntity.operators = GsonConverter.toStringArrayList(query.isNull(columnIndexOrThrow9) ? null : query.getString(columnIndexOrThrow9));
                        contractEntity.cheaperProfilesList = GsonConverter.toIntegerArrayList(query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10));
                        if (query.isNull(columnIndexOrThrow11)) {
                            contractEntity.customerId = null;
                        } else {
                            // customerId is boxed explicitly, so a NULL column stays null.
                            contractEntity.customerId = Integer.valueOf(query.getInt(columnIndexOrThrow11));
                        }
                        if (query.isNull(columnIndexOrThrow12)) {
                            contractEntity.predefinedContractId = null;
                        } else {
                            contractEntity.predefinedContractId = Integer.valueOf(query.getInt(columnIndexOrThrow12));
                        }
                        String string = query.isNull(columnIndexOrThrow13) ? null : query.getString(columnIndexOrThrow13);
                        contractEntity.metropolin = GsonConverter.toHashMap(string);
                        contractEntity.priority = query.getInt(columnIndexOrThrow14);
                        if (query.isNull(columnIndexOrThrow15)) {
                            contractEntity.barcode = null;
                        } else {
                            contractEntity.barcode = query.getString(columnIndexOrThrow15);
                        }
                        if (query.isNull(columnIndexOrThrow16)) {
                            contractEntity.primaryGroup = null;
                        } else {
                            contractEntity.primaryGroup = Integer.valueOf(query.getInt(columnIndexOrThrow16));
                        }
                        if (query.isNull(columnIndexOrThrow17)) {
                            contractEntity.subGroup = null;
                        } else {
                            contractEntity.subGroup = Integer.valueOf(query.getInt(columnIndexOrThrow17));
                        }
                        if (query.isNull(columnIndexOrThrow18)) {
                            contractEntity.subGroupId = null;
                        } else {
                            contractEntity.subGroupId = Integer.valueOf(query.getInt(columnIndexOrThrow18));
                        }
                        contractEntity.validity_period = validityPeriod;
                    }
                    Long valueOf = query.isNull(columnIndexOrThrow11) ? null : Long.valueOf(query.getLong(columnIndexOrThrow11));
                    // A NULL customer_id gets a new empty list. Otherwise it gets the list the
                    // loader filled for that id.
                    ArrayList<CustomerProfile> arrayList2 = valueOf != null ? longSparseArray.get(valueOf.longValue()) : new ArrayList<>();
                    Long valueOf2 = query.isNull(columnIndexOrThrow12) ? null : Long.valueOf(query.getLong(columnIndexOrThrow12));
                    ArrayList<PredefinedContract> arrayList3 = valueOf2 != null ? longSparseArray2.get(valueOf2.longValue()) : new ArrayList<>();
                    Long valueOf3 = query.isNull(columnIndexOrThrow16) ? null : Long.valueOf(query.getLong(columnIndexOrThrow16));
                    ArrayList<PrimaryGroup> arrayList4 = valueOf3 != null ? longSparseArray3.get(valueOf3.longValue()) : new ArrayList<>();
                    Long valueOf4 = query.isNull(columnIndexOrThrow18) ? null : Long.valueOf(query.getLong(columnIndexOrThrow18));
                    ArrayList<SubGroup> arrayList5 = valueOf4 != null ? longSparseArray4.get(valueOf4.longValue()) : new ArrayList<>();
                    ContractF contractF = new ContractF();
                    contractF.contractEntity = contractEntity;
                    contractF.customerProfileEntities = arrayList2;
                    contractF.predefinedContractEntities = arrayList3;
                    contractF.primaryGroupEntities = arrayList4;
                    contractF.subGroupEntities = arrayList5;
                    arrayList.add(contractF);
                }
                // Marked successful inside the inner try. An exception while building leaves it
                // unmarked and rolls back.
                this.database.setTransactionSuccessful();
            } finally {
                query.close();
                acquire.release();
            }
        } finally {
            this.database.endTransaction();
        }
        // Returned only after the cursor, statement and transaction have all been closed.
        return arrayList;
    }

    // Reads the filtered contracts together with their customer profiles, predefined contracts,
    // primary groups and sub groups inside one transaction.
    @Override
    public List<ContractF> getContractsByEtt(final boolean includeAnonymous,
            final int type1, final int type2, final int type3, final Integer ettAType,
            final Integer ettBType, final boolean onlyWithBarcode) {
        // Ten placeholders: two anonymity flags, three customer ids, two for the etta_id filter,
        // two for the predefined contract filter, then the barcode flag.
        final String _sql = "SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And (customer_id = ? OR customer_id = ? OR customer_id = ?) AND (? IS NULL OR etta_id = ?) AND (? IS NULL OR predefined_contract_id =?) AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 10);
        int _argIndex = 1;
        // One value bound into both anonymity placeholders.
        final int _tmp = includeAnonymous ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 3;
        // type1, type2 and type3 are compared with customer_id, and any one of them may match.
        _statement.bindLong(_argIndex, type1);
        _argIndex = 4;
        _statement.bindLong(_argIndex, type2);
        _argIndex = 5;
        _statement.bindLong(_argIndex, type3);
        _argIndex = 6;
        // ettAType fills placeholders 6 and 7. null disables the etta_id filter.
        if (ettAType == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, ettAType);
        }
        _argIndex = 7;
        if (ettAType == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, ettAType);
        }
        _argIndex = 8;
        // ettBType is the value compared with predefined_contract_id. null disables that filter.
        if (ettBType == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, ettBType);
        }
        _argIndex = 9;
        if (ettBType == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, ettBType);
        }
        _argIndex = 10;
        // onlyWithBarcode 1 applies the barcode and etta/ettb rule.
        final int _tmp_1 = onlyWithBarcode ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp_1);
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(database, _statement, true, null);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfPriceCents = CursorUtil.getColumnIndexOrThrow(_cursor, "priceCents");
                final int _cursorIndexOfIsForAnonymous = CursorUtil.getColumnIndexOrThrow(_cursor, "isForAnonymous");
                final int _cursorIndexOfEttA = CursorUtil.getColumnIndexOrThrow(_cursor, "etta_id");
                final int _cursorIndexOfEttB = CursorUtil.getColumnIndexOrThrow(_cursor, "ettb_id");
                final int _cursorIndexOfEttBCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ettb");
                final int _cursorIndexOfCounterValue = CursorUtil.getColumnIndexOrThrow(_cursor, "counter_value");
                final int _cursorIndexOfMonthlyFlexable = CursorUtil.getColumnIndexOrThrow(_cursor, "monthlyFlexable");
                final int _cursorIndexOfOperators = CursorUtil.getColumnIndexOrThrow(_cursor, "operators");
                final int _cursorIndexOfCheaperProfilesLst = CursorUtil.getColumnIndexOrThrow(_cursor, "cheaperProfilesList");
                final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
                final int _cursorIndexOfPredefinedContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "predefined_contract_id");
                final int _cursorIndexOfMetropolin = CursorUtil.getColumnIndexOrThrow(_cursor, "metropolin");
                final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
                final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
                final int _cursorIndexOfPrimaryGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_group");
                final int _cursorIndexOfSubGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_group");
                final int _cursorIndexOfSubGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_group_id");
                final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
                final int _cursorIndexOfValidityStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
                final int _cursorIndexOfValidityEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
                // Relation maps keyed by customer_id, predefined_contract_id, primary_group and
                // sub_group_id.
                final LongSparseArray<ArrayList<CustomerProfile>> _collectionCustomer = new LongSparseArray<ArrayList<CustomerProfile>>();
                final LongSparseArray<ArrayList<PredefinedContract>> _collectionPredefineContract = new LongSparseArray<ArrayList<PredefinedContract>>();
                final LongSparseArray<ArrayList<PrimaryGroup>> _collectionContractPrimaryGroup = new LongSparseArray<ArrayList<PrimaryGroup>>();
                final LongSparseArray<ArrayList<SubGroup>> _collectionSubGroup = new LongSparseArray<ArrayList<SubGroup>>();
                // First pass: record every distinct non-null key from the matched rows.
                while (_cursor.moveToNext()) {
                    final Long _tmpKey;
                    if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                        _tmpKey = null;
                    } else {
                        _tmpKey = _cursor.getLong(_cursorIndexOfCustomerId);
                    }
                    if (_tmpKey != null) {
                        if (!_collectionCustomer.containsKey(_tmpKey)) {
                            _collectionCustomer.put(_tmpKey, new ArrayList<CustomerProfile>());
                        }
                    }
                    final Long _tmpKey_1;
                    if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
                        _tmpKey_1 = null;
                    } else {
                        _tmpKey_1 = _cursor.getLong(_cursorIndexOfPredefinedContractId);
                    }
                    if (_tmpKey_1 != null) {
                        if (!_collectionPredefineContract.containsKey(_tmpKey_1)) {
                            _collectionPredefineContract.put(_tmpKey_1, new ArrayList<PredefinedContract>());
                        }
                    }
                    final Long _tmpKey_2;
                    if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
                        _tmpKey_2 = null;
                    } else {
                        _tmpKey_2 = _cursor.getLong(_cursorIndexOfPrimaryGroup);
                    }
                    if (_tmpKey_2 != null) {
                        if (!_collectionContractPrimaryGroup.containsKey(_tmpKey_2)) {
                            _collectionContractPrimaryGroup.put(_tmpKey_2, new ArrayList<PrimaryGroup>());
                        }
                    }
                    final Long _tmpKey_3;
                    if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
                        _tmpKey_3 = null;
                    } else {
                        _tmpKey_3 = _cursor.getLong(_cursorIndexOfSubGroupId);
                    }
                    if (_tmpKey_3 != null) {
                        if (!_collectionSubGroup.containsKey(_tmpKey_3)) {
                            _collectionSubGroup.put(_tmpKey_3, new ArrayList<SubGroup>());
                        }
                    }
                }
                // Rewinds before the relation loads, so the next loop starts at row one.
                _cursor.moveToPosition(-1);
                // The four bulk loads run before any ContractF is built.
                __fetchRelationshipCustomerProfileEntity(_collectionCustomer);
                __fetchRelationshipPredefinedContractEntity(_collectionPredefineContract);
                loadPrimaryGroups(_collectionContractPrimaryGroup);
                fetchSubGroupsById(_collectionSubGroup);
                // Result sized to the matching row count.
                final List<ContractF> _result = new ArrayList<ContractF>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final ContractF _item;
                    final ContractEntity _tmpContract;
                    // A row with all 21 columns NULL gives a null contract in its ContractF.
                    if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfPriceCents) && _cursor.isNull(_cursorIndexOfIsForAnonymous) && _cursor.isNull(_cursorIndexOfEttA) && _cursor.isNull(_cursorIndexOfEttB) && _cursor.isNull(_cursorIndexOfEttBCount) && _cursor.isNull(_cursorIndexOfCounterValue) && _cursor.isNull(_cursorIndexOfMonthlyFlexable) && _cursor.isNull(_cursorIndexOfOperators) && _cursor.isNull(_cursorIndexOfCheaperProfilesLst) && _cursor.isNull(_cursorIndexOfCustomerId) && _cursor.isNull(_cursorIndexOfPredefinedContractId) && _cursor.isNull(_cursorIndexOfMetropolin) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfBarcode) && _cursor.isNull(_cursorIndexOfPrimaryGroup) && _cursor.isNull(_cursorIndexOfSubGroup) && _cursor.isNull(_cursorIndexOfSubGroupId) && _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate)) {
                        _tmpContract = null;
                    } else {
                        final ValidityPeriod _tmpValidity_period;
                        // No period when is_active and both dates are all NULL.
                        if (_cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate)) {
                            _tmpValidity_period = null;
                        } else {
                            _tmpValidity_period = new ValidityPeriod();
                            final boolean _tmpUnlimited;
                            final int _tmp_2;
                            _tmp_2 = _cursor.getInt(_cursorIndexOfIsActive);
                            _tmpUnlimited = _tmp_2 != 0;
                            _tmpValidity_period.unlimited = _tmpUnlimited;
                            if (_cursor.isNull(_cursorIndexOfValidityStartDate)) {
                                _tmpValidity_period.startDate = null;
                            } else {
                                _tmpValidity_period.startDate = _cursor.getString(_cursorIndexOfValidityStartDate);
                            }
                            if (_cursor.isNull(_cursorIndexOfValidityEndDate)) {
                                _tmpValidity_period.endDate = null;
                            } else {
                                _tmpValidity_period.endDate = _cursor.getString(_cursorIndexOfValidityEndDate);
                            }
                        }
                        // Copies every column into a new entity. Boxed fields keep NULL.
                        _tmpContract = new ContractEntity();
                        _tmpContract.id = _cursor.getInt(_cursorIndexOfId);
                        _tmpContract.priceCents = _cursor.getInt(_cursorIndexOfPriceCents);
                        final boolean _tmpIsForAnonymous;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsForAnonymous);
                        _tmpIsForAnonymous = _tmp_3 != 0;
                        _tmpContract.isForAnonymous = _tmpIsForAnonymous;
                        _tmpContract.etta_id = _cursor.getInt(_cursorIndexOfEttA);
                        _tmpContract.ettb_id = _cursor.getInt(_cursorIndexOfEttB);
                        _tmpContract.ettb = _cursor.getInt(_cursorIndexOfEttBCount);
                        _tmpContract.counter_value = _cursor.getInt(_cursorIndexOfCounterValue);
                        final boolean _tmpMonthlyFlexable;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfMonthlyFlexable);
                        _tmpMonthlyFlexable = _tmp_4 != 0;
                        _tmpContract.monthlyFlexable = _tmpMonthlyFlexable;
                        final String _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfOperators)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getString(_cursorIndexOfOperators);
                        }
                        _tmpContract.operators = GsonConverter.toStringArrayList(_tmp_5);
                        final String _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfCheaperProfilesLst)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getString(_cursorIndexOfCheaperProfilesLst);
                        }
                        _tmpContract.cheaperProfilesList = GsonConverter.toIntegerArrayList(_tmp_6);
                        if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                            _tmpContract.customerId = null;
                        } else {
                            _tmpContract.customerId = _cursor.getInt(_cursorIndexOfCustomerId);
                        }
                        if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
                            _tmpContract.predefinedContractId = null;
                        } else {
                            _tmpContract.predefinedContractId = _cursor.getInt(_cursorIndexOfPredefinedContractId);
                        }
                        final String _tmp_7;
                        if (_cursor.isNull(_cursorIndexOfMetropolin)) {
                            _tmp_7 = null;
                        } else {
                            _tmp_7 = _cursor.getString(_cursorIndexOfMetropolin);
                        }
                        _tmpContract.metropolin = GsonConverter.toHashMap(_tmp_7);
                        _tmpContract.priority = _cursor.getInt(_cursorIndexOfPriority);
                        if (_cursor.isNull(_cursorIndexOfBarcode)) {
                            _tmpContract.barcode = null;
                        } else {
                            _tmpContract.barcode = _cursor.getString(_cursorIndexOfBarcode);
                        }
                        if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
                            _tmpContract.primaryGroup = null;
                        } else {
                            _tmpContract.primaryGroup = _cursor.getInt(_cursorIndexOfPrimaryGroup);
                        }
                        if (_cursor.isNull(_cursorIndexOfSubGroup)) {
                            _tmpContract.subGroup = null;
                        } else {
                            _tmpContract.subGroup = _cursor.getInt(_cursorIndexOfSubGroup);
                        }
                        if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
                            _tmpContract.subGroupId = null;
                        } else {
                            _tmpContract.subGroupId = _cursor.getInt(_cursorIndexOfSubGroupId);
                        }
                        _tmpContract.validity_period = _tmpValidity_period;
                    }
                    final ArrayList<CustomerProfile> _tmpCustomerProfileEntitiesCollection;
                    final Long _tmpKey_4;
                    if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                        _tmpKey_4 = null;
                    } else {
                        _tmpKey_4 = _cursor.getLong(_cursorIndexOfCustomerId);
                    }
                    // A non-null key was registered in the first pass, so this lookup never
                    // returns null.
                    if (_tmpKey_4 != null) {
                        _tmpCustomerProfileEntitiesCollection = _collectionCustomer.get(_tmpKey_4);
                    } else {
                        _tmpCustomerProfileEntitiesCollection = new ArrayList<CustomerProfile>();
                    }
                    final ArrayList<PredefinedContract> _tmpPredefinedContractEntitiesCollection;
                    final Long _tmpKey_5;
                    if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
                        _tmpKey_5 = null;
                    } else {
                        _tmpKey_5 = _cursor.getLong(_cursorIndexOfPredefinedContractId);
                    }
                    if (_tmpKey_5 != null) {
                        _tmpPredefinedContractEntitiesCollection = _collectionPredefineContract.get(_tmpKey_5);
                    } else {
                        _tmpPredefinedContractEntitiesCollection = new ArrayList<PredefinedContract>();
                    }
                    final ArrayList<PrimaryGroup> _tmpPrimaryGroupEntitiesCollection;
                    final Long _tmpKey_6;
                    if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
                        _tmpKey_6 = null;
                    } else {
                        _tmpKey_6 = _cursor.getLong(_cursorIndexOfPrimaryGroup);
                    }
                    if (_tmpKey_6 != null) {
                        _tmpPrimaryGroupEntitiesCollection = _collectionContractPrimaryGroup.get(_tmpKey_6);
                    } else {
                        _tmpPrimaryGroupEntitiesCollection = new ArrayList<PrimaryGroup>();
                    }
                    final ArrayList<SubGroup> _tmpSubGroupEntitiesCollection;
                    final Long _tmpKey_7;
                    if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
                        _tmpKey_7 = null;
                    } else {
                        _tmpKey_7 = _cursor.getLong(_cursorIndexOfSubGroupId);
                    }
                    if (_tmpKey_7 != null) {
                        _tmpSubGroupEntitiesCollection = _collectionSubGroup.get(_tmpKey_7);
                    } else {
                        _tmpSubGroupEntitiesCollection = new ArrayList<SubGroup>();
                    }
                    // One ContractF per row, holding shared relation lists.
                    _item = new ContractF();
                    _item.contractEntity = _tmpContract;
                    _item.customerProfileEntities = _tmpCustomerProfileEntitiesCollection;
                    _item.predefinedContractEntities = _tmpPredefinedContractEntitiesCollection;
                    _item.primaryGroupEntities = _tmpPrimaryGroupEntitiesCollection;
                    _item.subGroupEntities = _tmpSubGroupEntitiesCollection;
                    _result.add(_item);
                }
                // Commits the read transaction before the result is returned.
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }

  /**
   * Contracts visible to a transfer: rows for customer 0 or either given customer, optionally
   * filtered by etta_id, ettb_id and predefined contract.
   */
  @Override
  public List<ContractF> getContractsForTransfer(boolean isForAnonymous, int currentCustomerId,
      int userId, Integer ettaId, Integer ettbId, Integer predefinedContractId,
      boolean hasBarcode) {
    // "(? IS NULL OR etta_id = 6 OR ettb_id = ?)" always lets etta_id 6 through. With ettbId 3:
    // etta 6/ettb 9 passes, etta 2/ettb 9 fails, and etta 2/ettb 3 passes.
    final String _sql = "SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And (customer_id = 0 OR customer_id = ? OR customer_id = ?) AND (? IS NULL OR etta_id = ?) AND (? IS NULL OR etta_id = 6 OR ettb_id =?) AND (? IS NULL OR predefined_contract_id =?) AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )";
    final int _argCount = 11;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // The same flag is computed twice, once for each anonymity placeholder.
    final int _tmp = isForAnonymous ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1 = isForAnonymous ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 3;
    // Rows with customer_id 0 match whatever ids are given, in addition to the two ids here.
    _statement.bindLong(_argIndex, currentCustomerId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 5;
    // ettaId fills placeholders 5 and 6. null disables the etta_id filter.
    if (ettaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, ettaId);
    }
    _argIndex = 6;
    if (ettaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, ettaId);
    }
    _argIndex = 7;
    // ettbId fills placeholders 7 and 8, following the etta_id 6 exception shown in the SQL.
    if (ettbId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, ettbId);
    }
    _argIndex = 8;
    if (ettbId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, ettbId);
    }
    _argIndex = 9;
    // predefinedContractId fills placeholders 9 and 10. null disables that filter.
    if (predefinedContractId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, predefinedContractId);
    }
    _argIndex = 10;
    if (predefinedContractId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, predefinedContractId);
    }
    _argIndex = 11;
    // hasBarcode 1 requires a barcode and excludes etta_id 6 with ettb_id 5.
    final int _tmp_2 = hasBarcode ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_2);
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(database, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfPriceCents = CursorUtil.getColumnIndexOrThrow(_cursor, "priceCents");
        final int _cursorIndexOfIsForAnonymous = CursorUtil.getColumnIndexOrThrow(_cursor, "isForAnonymous");
        final int _cursorIndexOfEttaId = CursorUtil.getColumnIndexOrThrow(_cursor, "etta_id");
        final int _cursorIndexOfEttbId = CursorUtil.getColumnIndexOrThrow(_cursor, "ettb_id");
        final int _cursorIndexOfEttb = CursorUtil.getColumnIndexOrThrow(_cursor, "ettb");
        final int _cursorIndexOfCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "counter_value");
        final int _cursorIndexOfMonthlyFlexable = CursorUtil.getColumnIndexOrThrow(_cursor, "monthlyFlexable");
        final int _cursorIndexOfOperators = CursorUtil.getColumnIndexOrThrow(_cursor, "operators");
        final int _cursorIndexOfCheaperProfilesList = CursorUtil.getColumnIndexOrThrow(_cursor, "cheaperProfilesList");
        final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
        final int _cursorIndexOfPredefinedContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "predefined_contract_id");
        final int _cursorIndexOfMetropolin = CursorUtil.getColumnIndexOrThrow(_cursor, "metropolin");
        final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
        final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
        final int _cursorIndexOfPrimaryGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_group");
        final int _cursorIndexOfSubGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_group");
        final int _cursorIndexOfSubGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_group_id");
        final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
        final int _cursorIndexOfValidityStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
        final int _cursorIndexOfValidityEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
        // Relation maps for the four link columns, filled in the first pass.
        final LongSparseArray<ArrayList<CustomerProfile>> _collectionCustomerProfileEntities = new LongSparseArray<ArrayList<CustomerProfile>>();
        final LongSparseArray<ArrayList<PredefinedContract>> _collectionPredefinedContractEntities = new LongSparseArray<ArrayList<PredefinedContract>>();
        final LongSparseArray<ArrayList<PrimaryGroup>> _collectionPrimaryGroupEntities = new LongSparseArray<ArrayList<PrimaryGroup>>();
        final LongSparseArray<ArrayList<SubGroup>> _collectionSubGroupEntities = new LongSparseArray<ArrayList<SubGroup>>();
        // First pass: collect the relation keys so the related rows can be loaded in bulk
        while (_cursor.moveToNext()) {
          final Long _tmpKey;
          if (_cursor.isNull(_cursorIndexOfCustomerId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _cursor.getLong(_cursorIndexOfCustomerId);
          }
          if (_tmpKey != null) {
            if (!_collectionCustomerProfileEntities.containsKey(_tmpKey)) {
              _collectionCustomerProfileEntities.put(_tmpKey, new ArrayList<CustomerProfile>());
            }
          }
          final Long _tmpKey_1;
          if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfPredefinedContractId);
          }
          if (_tmpKey_1 != null) {
            if (!_collectionPredefinedContractEntities.containsKey(_tmpKey_1)) {
              _collectionPredefinedContractEntities.put(_tmpKey_1, new ArrayList<PredefinedContract>());
            }
          }
          final Long _tmpKey_2;
          if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _cursor.getLong(_cursorIndexOfPrimaryGroup);
          }
          if (_tmpKey_2 != null) {
            if (!_collectionPrimaryGroupEntities.containsKey(_tmpKey_2)) {
              _collectionPrimaryGroupEntities.put(_tmpKey_2, new ArrayList<PrimaryGroup>());
            }
          }
          final Long _tmpKey_3;
          if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _cursor.getLong(_cursorIndexOfSubGroupId);
          }
          if (_tmpKey_3 != null) {
            if (!_collectionSubGroupEntities.containsKey(_tmpKey_3)) {
              _collectionSubGroupEntities.put(_tmpKey_3, new ArrayList<SubGroup>());
            }
          }
        }
        // Rewinds for the building pass.
        _cursor.moveToPosition(-1);
        // Loads each relation once for all rows.
        __fetchRelationshipCustomerProfileEntity(_collectionCustomerProfileEntities);
        __fetchRelationshipPredefinedContractEntity(_collectionPredefinedContractEntities);
        loadPrimaryGroups(_collectionPrimaryGroupEntities);
        fetchSubGroupsById(_collectionSubGroupEntities);
        // Sized to the matching rows.
        final List<ContractF> _result = new ArrayList<ContractF>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final ContractF _item;
          final ContractEntity _tmpContractEntity;
          // All 21 columns NULL gives a null entity.
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfPriceCents) && _cursor.isNull(_cursorIndexOfIsForAnonymous) && _cursor.isNull(_cursorIndexOfEttaId) && _cursor.isNull(_cursorIndexOfEttbId) && _cursor.isNull(_cursorIndexOfEttb) && _cursor.isNull(_cursorIndexOfCounter) && _cursor.isNull(_cursorIndexOfMonthlyFlexable) && _cursor.isNull(_cursorIndexOfOperators) && _cursor.isNull(_cursorIndexOfCheaperProfilesList) && _cursor.isNull(_cursorIndexOfCustomerId) && _cursor.isNull(_cursorIndexOfPredefinedContractId) && _cursor.isNull(_cursorIndexOfMetropolin) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfBarcode) && _cursor.isNull(_cursorIndexOfPrimaryGroup) && _cursor.isNull(_cursorIndexOfSubGroup) && _cursor.isNull(_cursorIndexOfSubGroupId) && _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate)) {
            _tmpContractEntity = null;
          } else {
            final ValidityPeriod _tmpValidity_period;
            // validity_period is null only when is_active and both dates are NULL.
            if (_cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate)) {
              _tmpValidity_period = null;
            } else {
              _tmpValidity_period = new ValidityPeriod();
              final boolean _tmpIsActive;
              _tmpIsActive = _cursor.getInt(_cursorIndexOfIsActive) != 0;
              _tmpValidity_period.unlimited = _tmpIsActive;
              if (_cursor.isNull(_cursorIndexOfValidityStartDate)) {
                _tmpValidity_period.startDate = null;
              } else {
                _tmpValidity_period.startDate = _cursor.getString(_cursorIndexOfValidityStartDate);
              }
              if (_cursor.isNull(_cursorIndexOfValidityEndDate)) {
                _tmpValidity_period.endDate = null;
              } else {
                _tmpValidity_period.endDate = _cursor.getString(_cursorIndexOfValidityEndDate);
              }
            }
            _tmpContractEntity = new ContractEntity();
            _tmpContractEntity.id = _cursor.getInt(_cursorIndexOfId);
            _tmpContractEntity.priceCents = _cursor.getInt(_cursorIndexOfPriceCents);
            final boolean _tmpIsForAnonymous;
            _tmpIsForAnonymous = _cursor.getInt(_cursorIndexOfIsForAnonymous) != 0;
            _tmpContractEntity.isForAnonymous = _tmpIsForAnonymous;
            _tmpContractEntity.etta_id = _cursor.getInt(_cursorIndexOfEttaId);
            _tmpContractEntity.ettb_id = _cursor.getInt(_cursorIndexOfEttbId);
            _tmpContractEntity.ettb = _cursor.getInt(_cursorIndexOfEttb);
            _tmpContractEntity.counter_value = _cursor.getInt(_cursorIndexOfCounter);
            final boolean _tmpMonthlyFlexable;
            _tmpMonthlyFlexable = _cursor.getInt(_cursorIndexOfMonthlyFlexable) != 0;
            _tmpContractEntity.monthlyFlexable = _tmpMonthlyFlexable;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfOperators)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfOperators);
            }
            _tmpContractEntity.operators = GsonConverter.toStringArrayList(_tmp_4);
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfCheaperProfilesList)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfCheaperProfilesList);
            }
            _tmpContractEntity.cheaperProfilesList = GsonConverter.toIntegerArrayList(_tmp_5);
            if (_cursor.isNull(_cursorIndexOfCustomerId)) {
              _tmpContractEntity.customerId = null;
            } else {
              _tmpContractEntity.customerId = _cursor.getInt(_cursorIndexOfCustomerId);
            }
            if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
              _tmpContractEntity.predefinedContractId = null;
            } else {
              _tmpContractEntity.predefinedContractId = _cursor.getInt(_cursorIndexOfPredefinedContractId);
            }
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfMetropolin)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfMetropolin);
            }
            _tmpContractEntity.metropolin = GsonConverter.toHashMap(_tmp_6);
            _tmpContractEntity.priority = _cursor.getInt(_cursorIndexOfPriority);
            if (_cursor.isNull(_cursorIndexOfBarcode)) {
              _tmpContractEntity.barcode = null;
            } else {
              _tmpContractEntity.barcode = _cursor.getString(_cursorIndexOfBarcode);
            }
            if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
              _tmpContractEntity.primaryGroup = null;
            } else {
              _tmpContractEntity.primaryGroup = _cursor.getInt(_cursorIndexOfPrimaryGroup);
            }
            if (_cursor.isNull(_cursorIndexOfSubGroup)) {
              _tmpContractEntity.subGroup = null;
            } else {
              _tmpContractEntity.subGroup = _cursor.getInt(_cursorIndexOfSubGroup);
            }
            if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
              _tmpContractEntity.subGroupId = null;
            } else {
              _tmpContractEntity.subGroupId = _cursor.getInt(_cursorIndexOfSubGroupId);
            }
            _tmpContractEntity.validity_period = _tmpValidity_period;
          }
          final Long _tmpKey_4;
          if (_cursor.isNull(_cursorIndexOfCustomerId)) {
            _tmpKey_4 = null;
          } else {
            _tmpKey_4 = _cursor.getLong(_cursorIndexOfCustomerId);
          }
          // Starts as null and is always assigned on one of the two branches below.
          ArrayList<CustomerProfile> _tmpCustomerProfileEntitiesCollection = null;
          if (_tmpKey_4 != null) {
            // Shared list for the customer key, registered in the first pass.
            _tmpCustomerProfileEntitiesCollection =_collectionCustomerProfileEntities.get(_tmpKey_4);
          } else {
            _tmpCustomerProfileEntitiesCollection = new ArrayList<CustomerProfile>();
          }
          final Long _tmpKey_5;
          if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
            _tmpKey_5 = null;
          } else {
            _tmpKey_5 = _cursor.getLong(_cursorIndexOfPredefinedContractId);
          }
          ArrayList<PredefinedContract> _tmpPredefinedContractEntitiesCollection = null;
          if (_tmpKey_5 != null) {
            _tmpPredefinedContractEntitiesCollection =_collectionPredefinedContractEntities.get(_tmpKey_5);
          } else {
            _tmpPredefinedContractEntitiesCollection = new ArrayList<PredefinedContract>();
          }
          final Long _tmpKey_6;
          if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
            _tmpKey_6 = null;
          } else {
            _tmpKey_6 = _cursor.getLong(_cursorIndexOfPrimaryGroup);
          }
          ArrayList<PrimaryGroup> _tmpPrimaryGroupEntitiesCollection = null;
          if (_tmpKey_6 != null) {
            _tmpPrimaryGroupEntitiesCollection =_collectionPrimaryGroupEntities.get(_tmpKey_6);
          } else {
            _tmpPrimaryGroupEntitiesCollection = new ArrayList<PrimaryGroup>();
          }
          final Long _tmpKey_7;
          if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
            _tmpKey_7 = null;
          } else {
            _tmpKey_7 = _cursor.getLong(_cursorIndexOfSubGroupId);
          }
          ArrayList<SubGroup> _tmpSubGroupEntitiesCollection = null;
          if (_tmpKey_7 != null) {
            _tmpSubGroupEntitiesCollection =_collectionSubGroupEntities.get(_tmpKey_7);
          } else {
            _tmpSubGroupEntitiesCollection = new ArrayList<SubGroup>();
          }
          // Combines the entity with its four relation lists.
          _item = new ContractF();
          _item.contractEntity = _tmpContractEntity;
          _item.customerProfileEntities = _tmpCustomerProfileEntitiesCollection;
          _item.predefinedContractEntities = _tmpPredefinedContractEntitiesCollection;
          _item.primaryGroupEntities = _tmpPrimaryGroupEntitiesCollection;
          _item.subGroupEntities = _tmpSubGroupEntitiesCollection;
          _result.add(_item);
        }
        // Commits the read transaction. Nothing was written.
        database.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Transfer query for customer 0 or one given customer. The nullable filters are the same as in
   * the seven-argument form.
   */
  @Override
  public List<ContractF> getContractsForTransfer(
      boolean anonymous, int countryId, Integer providerId,
      Integer areaId, Integer areaGroupId, boolean isShowQr) {
    // Ten placeholders. The customer part is "customer_id = 0 OR customer_id = ?", with a single
    // id.
    final String _sql = "SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And (customer_id = 0 OR customer_id = ?) AND (? IS NULL OR etta_id = ?) AND (? IS NULL OR etta_id = 6 OR ettb_id =?) AND (? IS NULL OR predefined_contract_id =?) AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 10);
    int _argIndex = 1;
    // Anonymity flag for placeholders 1 and 2.
    final int _tmp = anonymous ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1 = anonymous ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 3;
    // countryId is compared with customer_id.
    _statement.bindLong(_argIndex, countryId);
    _argIndex = 4;
    // providerId fills placeholders 4 and 5 and filters etta_id. null turns the filter off.
    if (providerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, providerId);
    }
    _argIndex = 5;
    if (providerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, providerId);
    }
    _argIndex = 6;
    // areaId fills placeholders 6 and 7 and filters ettb_id, always letting rows with etta_id 6
    // through.
    if (areaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, areaId);
    }
    _argIndex = 7;
    if (areaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, areaId);
    }
    _argIndex = 8;
    // areaGroupId fills placeholders 8 and 9 and filters predefined_contract_id.
    if (areaGroupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, areaGroupId);
    }
    _argIndex = 9;
    if (areaGroupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, areaGroupId);
    }
    _argIndex = 10;
    // isShowQr set to true applies the barcode rule.
    final int _tmp_2 = isShowQr ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_2);
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(database, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfPriceCents = CursorUtil.getColumnIndexOrThrow(_cursor, "priceCents");
        final int _cursorIndexOfIsForAnonymous = CursorUtil.getColumnIndexOrThrow(_cursor, "isForAnonymous");
        final int _cursorIndexOfEttaId = CursorUtil.getColumnIndexOrThrow(_cursor, "etta_id");
        final int _cursorIndexOfEttbId = CursorUtil.getColumnIndexOrThrow(_cursor, "ettb_id");
        final int _cursorIndexOfEttb = CursorUtil.getColumnIndexOrThrow(_cursor, "ettb");
        final int _cursorIndexOfCounterValue = CursorUtil.getColumnIndexOrThrow(_cursor, "counter_value");
        final int _cursorIndexOfMonthlyFlexable = CursorUtil.getColumnIndexOrThrow(_cursor, "monthlyFlexable");
        final int _cursorIndexOfOperators = CursorUtil.getColumnIndexOrThrow(_cursor, "operators");
        final int _cursorIndexOfCheaperProfilesList = CursorUtil.getColumnIndexOrThrow(_cursor, "cheaperProfilesList");
        final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
        final int _cursorIndexOfPredefinedContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "predefined_contract_id");
        final int _cursorIndexOfMetropolin = CursorUtil.getColumnIndexOrThrow(_cursor, "metropolin");
        final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
        final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
        final int _cursorIndexOfPrimaryGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_group");
        final int _cursorIndexOfSubGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_group");
        final int _cursorIndexOfSubGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_group_id");
        final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
        final int _cursorIndexOfValidityStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
        final int _cursorIndexOfValidityEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
        // Maps keyed by the four link columns of the selected contracts.
        final LongSparseArray<ArrayList<CustomerProfile>> _collectionCustomerProfiles = new LongSparseArray<ArrayList<CustomerProfile>>();
        final LongSparseArray<ArrayList<PredefinedContract>> _collectionPredefinedContracts = new LongSparseArray<ArrayList<PredefinedContract>>();
        final LongSparseArray<ArrayList<PrimaryGroup>> _collectionPrimaryGroups = new LongSparseArray<ArrayList<PrimaryGroup>>();
        final LongSparseArray<ArrayList<SubGroup>> _collectionSubGroups = new LongSparseArray<ArrayList<SubGroup>>();
        // First pass: collect the keys of all related rows
        while (_cursor.moveToNext()) {
          final Long _tmpKey;
          if (_cursor.isNull(_cursorIndexOfCustomerId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _cursor.getLong(_cursorIndexOfCustomerId);
          }
          if (_tmpKey != null) {
            if (!_collectionCustomerProfiles.containsKey(_tmpKey)) {
              _collectionCustomerProfiles.put(_tmpKey, new ArrayList<CustomerProfile>());
            }
          }
          final Long _tmpKey_1;
          if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfPredefinedContractId);
          }
          if (_tmpKey_1 != null) {
            if (!_collectionPredefinedContracts.containsKey(_tmpKey_1)) {
              _collectionPredefinedContracts.put(_tmpKey_1, new ArrayList<PredefinedContract>());
            }
          }
          final Long _tmpKey_2;
          if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _cursor.getLong(_cursorIndexOfPrimaryGroup);
          }
          if (_tmpKey_2 != null) {
            if (!_collectionPrimaryGroups.containsKey(_tmpKey_2)) {
              _collectionPrimaryGroups.put(_tmpKey_2, new ArrayList<PrimaryGroup>());
            }
          }
          final Long _tmpKey_3;
          if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _cursor.getLong(_cursorIndexOfSubGroupId);
          }
          if (_tmpKey_3 != null) {
            if (!_collectionSubGroups.containsKey(_tmpKey_3)) {
              _collectionSubGroups.put(_tmpKey_3, new ArrayList<SubGroup>());
            }
          }
        }
        // Rewinds before the second pass.
        _cursor.moveToPosition(-1);
        __fetchRelationshipCustomerProfileEntity(_collectionCustomerProfiles);
        __fetchRelationshipPredefinedContractEntity(_collectionPredefinedContracts);
        // Primary groups are matched by contract_primary_group.id, using the primary_group values
        // gathered above.
        loadPrimaryGroups(_collectionPrimaryGroups);
        fetchSubGroupsById(_collectionSubGroups);
        // Presized to the row count.
        final List<ContractF> _result = new ArrayList<ContractF>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final ContractF _item;
          final ContractEntity _tmpContract;
          // All 21 columns NULL gives a null entity.
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfPriceCents) && _cursor.isNull(_cursorIndexOfIsForAnonymous) && _cursor.isNull(_cursorIndexOfEttaId) && _cursor.isNull(_cursorIndexOfEttbId) && _cursor.isNull(_cursorIndexOfEttb) && _cursor.isNull(_cursorIndexOfCounterValue) && _cursor.isNull(_cursorIndexOfMonthlyFlexable) && _cursor.isNull(_cursorIndexOfOperators) && _cursor.isNull(_cursorIndexOfCheaperProfilesList) && _cursor.isNull(_cursorIndexOfCustomerId) && _cursor.isNull(_cursorIndexOfPredefinedContractId) && _cursor.isNull(_cursorIndexOfMetropolin) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfBarcode) && _cursor.isNull(_cursorIndexOfPrimaryGroup) && _cursor.isNull(_cursorIndexOfSubGroup) && _cursor.isNull(_cursorIndexOfSubGroupId) && _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate)) {
            _tmpContract = null;
          } else {
            final ValidityPeriod _tmpValidity_period;
            if (_cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate)) {
              _tmpValidity_period = null;
            } else {
              _tmpValidity_period = new ValidityPeriod();
              final boolean _tmpIs_active;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfIsActive);
              _tmpIs_active = _tmp_7 != 0;
              // is_active is stored into unlimited.
              _tmpValidity_period.unlimited = _tmpIs_active;
              final String _tmpValidity_start_date;
              if (_cursor.isNull(_cursorIndexOfValidityStartDate)) {
                _tmpValidity_start_date = null;
              } else {
                _tmpValidity_start_date = _cursor.getString(_cursorIndexOfValidityStartDate);
              }
              _tmpValidity_period.startDate = _tmpValidity_start_date;
              final String _tmpValidity_end_date;
              if (_cursor.isNull(_cursorIndexOfValidityEndDate)) {
                _tmpValidity_end_date = null;
              } else {
                _tmpValidity_end_date = _cursor.getString(_cursorIndexOfValidityEndDate);
              }
              _tmpValidity_period.endDate = _tmpValidity_end_date;
            }
            _tmpContract = new ContractEntity();
            _tmpContract.id = _cursor.getInt(_cursorIndexOfId);
            _tmpContract.priceCents = _cursor.getInt(_cursorIndexOfPriceCents);
            final boolean _tmpIsForAnonymous;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsForAnonymous);
            _tmpIsForAnonymous = _tmp_8 != 0;
            _tmpContract.isForAnonymous = _tmpIsForAnonymous;
            _tmpContract.etta_id = _cursor.getInt(_cursorIndexOfEttaId);
            _tmpContract.ettb_id = _cursor.getInt(_cursorIndexOfEttbId);
            _tmpContract.ettb = _cursor.getInt(_cursorIndexOfEttb);
            _tmpContract.counter_value = _cursor.getInt(_cursorIndexOfCounterValue);
            final boolean _tmpMonthlyFlexable;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfMonthlyFlexable);
            _tmpMonthlyFlexable = _tmp_3 != 0;
            _tmpContract.monthlyFlexable = _tmpMonthlyFlexable;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfOperators)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfOperators);
            }
            _tmpContract.operators = GsonConverter.toStringArrayList(_tmp_4);
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfCheaperProfilesList)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfCheaperProfilesList);
            }
            _tmpContract.cheaperProfilesList = GsonConverter.toIntegerArrayList(_tmp_5);
            final Integer _tmpCustomerId;
            if (_cursor.isNull(_cursorIndexOfCustomerId)) {
              _tmpCustomerId = null;
            } else {
              _tmpCustomerId = _cursor.getInt(_cursorIndexOfCustomerId);
            }
            // Kept boxed, so a NULL customer_id reads back as null.
            _tmpContract.customerId = _tmpCustomerId;
            final Integer _tmpPredefinedContractId;
            if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
              _tmpPredefinedContractId = null;
            } else {
              _tmpPredefinedContractId = _cursor.getInt(_cursorIndexOfPredefinedContractId);
            }
            _tmpContract.predefinedContractId = _tmpPredefinedContractId;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfMetropolin)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfMetropolin);
            }
            _tmpContract.metropolin = GsonConverter.toHashMap(_tmp_6);
            _tmpContract.priority = _cursor.getInt(_cursorIndexOfPriority);
            final String _tmpBarcode;
            if (_cursor.isNull(_cursorIndexOfBarcode)) {
              _tmpBarcode = null;
            } else {
              _tmpBarcode = _cursor.getString(_cursorIndexOfBarcode);
            }
            _tmpContract.barcode = _tmpBarcode;
            final Integer _tmpPrimaryGroup;
            if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
              _tmpPrimaryGroup = null;
            } else {
              _tmpPrimaryGroup = _cursor.getInt(_cursorIndexOfPrimaryGroup);
            }
            _tmpContract.primaryGroup = _tmpPrimaryGroup;
            final Integer _tmpSubGroup;
            if (_cursor.isNull(_cursorIndexOfSubGroup)) {
              _tmpSubGroup = null;
            } else {
              _tmpSubGroup = _cursor.getInt(_cursorIndexOfSubGroup);
            }
            _tmpContract.subGroup = _tmpSubGroup;
            final Integer _tmpSubGroupId;
            if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
              _tmpSubGroupId = null;
            } else {
              _tmpSubGroupId = _cursor.getInt(_cursorIndexOfSubGroupId);
            }
            _tmpContract.subGroupId = _tmpSubGroupId;
            _tmpContract.validity_period = _tmpValidity_period;
          }
          final Long _tmpKey_4;
          if (_cursor.isNull(_cursorIndexOfCustomerId)) {
            _tmpKey_4 = null;
          } else {
            _tmpKey_4 = _cursor.getLong(_cursorIndexOfCustomerId);
          }
          final ArrayList<CustomerProfile> _tmpCustomerProfilesCollection;
          // Non-null keys take the loaded list, and null keys get a new empty one.
          if (_tmpKey_4 != null) {
            _tmpCustomerProfilesCollection = _collectionCustomerProfiles.get(_tmpKey_4);
          } else {
            _tmpCustomerProfilesCollection = new ArrayList<CustomerProfile>();
          }
          final Long _tmpKey_5;
          if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
            _tmpKey_5 = null;
          } else {
            _tmpKey_5 = _cursor.getLong(_cursorIndexOfPredefinedContractId);
          }
          final ArrayList<PredefinedContract> _tmpPredefinedContractsCollection;
          if (_tmpKey_5 != null) {
            _tmpPredefinedContractsCollection = _collectionPredefinedContracts.get(_tmpKey_5);
          } else {
            _tmpPredefinedContractsCollection = new ArrayList<PredefinedContract>();
          }
          final Long _tmpKey_6;
          if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
            _tmpKey_6 = null;
          } else {
            _tmpKey_6 = _cursor.getLong(_cursorIndexOfPrimaryGroup);
          }
          final ArrayList<PrimaryGroup> _tmpPrimaryGroupsCollection;
          if (_tmpKey_6 != null) {
            _tmpPrimaryGroupsCollection = _collectionPrimaryGroups.get(_tmpKey_6);
          } else {
            _tmpPrimaryGroupsCollection = new ArrayList<PrimaryGroup>();
          }
          final Long _tmpKey_7;
          if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
            _tmpKey_7 = null;
          } else {
            _tmpKey_7 = _cursor.getLong(_cursorIndexOfSubGroupId);
          }
          final ArrayList<SubGroup> _tmpSubGroupsCollection;
          if (_tmpKey_7 != null) {
            _tmpSubGroupsCollection = _collectionSubGroups.get(_tmpKey_7);
          } else {
            _tmpSubGroupsCollection = new ArrayList<SubGroup>();
          }
          // One ContractF per row, in cursor order.
          _item = new ContractF();
          _item.contractEntity = _tmpContract;
          _item.customerProfileEntities = _tmpCustomerProfilesCollection;
          _item.predefinedContractEntities = _tmpPredefinedContractsCollection;
          _item.primaryGroupEntities = _tmpPrimaryGroupsCollection;
          _item.subGroupEntities = _tmpSubGroupsCollection;
          _result.add(_item);
        }
        // Marked successful once every row is built.
        database.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Transfer query restricted to rows whose customer_id is 0, with the same optional etta, ettb
   * and predefined contract filters.
   */
  @Override
  public List<ContractF> getContractsForTransfer(boolean isAnonymous, Integer etta_id,
      Integer ettb_id, Integer predefinedContractId, boolean filterMissingBarcodes) {
    // Nine placeholders. customer_id is fixed to 0 in the SQL, so no customer id is bound.
    final String _sql = "SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And customer_id = 0 AND (? IS NULL OR etta_id = ?) AND (? IS NULL OR etta_id = 6 OR ettb_id =?) AND (? IS NULL OR predefined_contract_id =?) AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )";
    final int _argCount = 9;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // The flag is bound twice for the anonymity test.
    final int _tmp = isAnonymous ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    // etta_id fills placeholders 3 and 4. null keeps every etta_id.
    if (etta_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, etta_id);
    }
    _argIndex = 4;
    if (etta_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, etta_id);
    }
    _argIndex = 5;
    // ettb_id fills placeholders 5 and 6. Rows with etta_id 6 pass this filter whatever their
    // ettb_id.
    if (ettb_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, ettb_id);
    }
    _argIndex = 6;
    if (ettb_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, ettb_id);
    }
    _argIndex = 7;
    // predefinedContractId fills placeholders 7 and 8.
    if (predefinedContractId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, predefinedContractId);
    }
    _argIndex = 8;
    if (predefinedContractId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, predefinedContractId);
    }
    _argIndex = 9;
    // filterMissingBarcodes true drops rows without a barcode, and rows with etta_id 6 and ettb_id
    // 5.
    final int _tmp_1 = filterMissingBarcodes ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(database, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfPriceCents = CursorUtil.getColumnIndexOrThrow(_cursor, "priceCents");
        final int _cursorIndexOfIsForAnonymous = CursorUtil.getColumnIndexOrThrow(_cursor, "isForAnonymous");
        final int _cursorIndexOfEttaId = CursorUtil.getColumnIndexOrThrow(_cursor, "etta_id");
        final int _cursorIndexOfEttbId = CursorUtil.getColumnIndexOrThrow(_cursor, "ettb_id");
        final int _cursorIndexOfEttb = CursorUtil.getColumnIndexOrThrow(_cursor, "ettb");
        final int _cursorIndexOfCounterValue = CursorUtil.getColumnIndexOrThrow(_cursor, "counter_value");
        final int _cursorIndexOfMonthlyFlexable = CursorUtil.getColumnIndexOrThrow(_cursor, "monthlyFlexable");
        final int _cursorIndexOfOperators = CursorUtil.getColumnIndexOrThrow(_cursor, "operators");
        final int _cursorIndexOfCheaperProfilesList = CursorUtil.getColumnIndexOrThrow(_cursor, "cheaperProfilesList");
        final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
        final int _cursorIndexOfPredefinedContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "predefined_contract_id");
        final int _cursorIndexOfMetropolin = CursorUtil.getColumnIndexOrThrow(_cursor, "metropolin");
        final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
        final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
        final int _cursorIndexOfPrimaryGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_group");
        final int _cursorIndexOfSubGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_group");
        final int _cursorIndexOfSubGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_group_id");
        final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
        final int _cursorIndexOfValidityStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
        final int _cursorIndexOfValidityEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
        // Maps for the relation keys. Here every contract shares customer id 0, so the profile map
        // holds at most that one key.
        final LongSparseArray<ArrayList<CustomerProfile>> _collectionCustomerProfileEntity = new LongSparseArray<ArrayList<CustomerProfile>>();
        final LongSparseArray<ArrayList<PredefinedContract>> _collectionPredefinedContractEntity = new LongSparseArray<ArrayList<PredefinedContract>>();
        final LongSparseArray<ArrayList<PrimaryGroup>> _collectionPrimaryGroupEntity = new LongSparseArray<ArrayList<PrimaryGroup>>();
        final LongSparseArray<ArrayList<SubGroup>> _collectionSubGroupEntity = new LongSparseArray<ArrayList<SubGroup>>();
        while (_cursor.moveToNext()) {
          final Long _tmpKey;
          if (_cursor.isNull(_cursorIndexOfCustomerId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _cursor.getLong(_cursorIndexOfCustomerId);
          }
          if (_tmpKey != null) {
            if (!_collectionCustomerProfileEntity.containsKey(_tmpKey)) {
              _collectionCustomerProfileEntity.put(_tmpKey, new ArrayList<CustomerProfile>());
            }
          }
          final Long _tmpKey_1;
          if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfPredefinedContractId);
          }
          if (_tmpKey_1 != null) {
            if (!_collectionPredefinedContractEntity.containsKey(_tmpKey_1)) {
              _collectionPredefinedContractEntity.put(_tmpKey_1, new ArrayList<PredefinedContract>());
            }
          }
          final Long _tmpKey_2;
          if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _cursor.getLong(_cursorIndexOfPrimaryGroup);
          }
          if (_tmpKey_2 != null) {
            if (!_collectionPrimaryGroupEntity.containsKey(_tmpKey_2)) {
              _collectionPrimaryGroupEntity.put(_tmpKey_2, new ArrayList<PrimaryGroup>());
            }
          }
          final Long _tmpKey_3;
          if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _cursor.getLong(_cursorIndexOfSubGroupId);
          }
          if (_tmpKey_3 != null) {
            if (!_collectionSubGroupEntity.containsKey(_tmpKey_3)) {
              _collectionSubGroupEntity.put(_tmpKey_3, new ArrayList<SubGroup>());
            }
          }
        }
        // Rewinds so every row is visited again.
        _cursor.moveToPosition(-1);
        __fetchRelationshipCustomerProfileEntity(_collectionCustomerProfileEntity);
        __fetchRelationshipPredefinedContractEntity(_collectionPredefinedContractEntity);
        loadPrimaryGroups(_collectionPrimaryGroupEntity);
        fetchSubGroupsById(_collectionSubGroupEntity);
        // Result sized to the number of matching rows.
        final List<ContractF> _result = new ArrayList<ContractF>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final ContractEntity _item;
          // All 21 columns NULL yields a null entity.
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfPriceCents) && _cursor.isNull(_cursorIndexOfIsForAnonymous) && _cursor.isNull(_cursorIndexOfEttaId) && _cursor.isNull(_cursorIndexOfEttbId) && _cursor.isNull(_cursorIndexOfEttb) && _cursor.isNull(_cursorIndexOfCounterValue) && _cursor.isNull(_cursorIndexOfMonthlyFlexable) && _cursor.isNull(_cursorIndexOfOperators) && _cursor.isNull(_cursorIndexOfCheaperProfilesList) && _cursor.isNull(_cursorIndexOfCustomerId) && _cursor.isNull(_cursorIndexOfPredefinedContractId) && _cursor.isNull(_cursorIndexOfMetropolin) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfBarcode) && _cursor.isNull(_cursorIndexOfPrimaryGroup) && _cursor.isNull(_cursorIndexOfSubGroup) && _cursor.isNull(_cursorIndexOfSubGroupId) && _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate)) {
            _item = null;
          } else {
            final ValidityPeriod _tmpValidity_period;
            if (_cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate)) {
              _tmpValidity_period = null;
            } else {
              _tmpValidity_period = new ValidityPeriod();
              final boolean _tmpIsActive;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfIsActive);
              _tmpIsActive = _tmp_7 != 0;
              _tmpValidity_period.unlimited = _tmpIsActive;
              if (_cursor.isNull(_cursorIndexOfValidityStartDate)) {
                _tmpValidity_period.startDate = null;
              } else {
                _tmpValidity_period.startDate = _cursor.getString(_cursorIndexOfValidityStartDate);
              }
              if (_cursor.isNull(_cursorIndexOfValidityEndDate)) {
                _tmpValidity_period.endDate = null;
              } else {
                _tmpValidity_period.endDate = _cursor.getString(_cursorIndexOfValidityEndDate);
              }
            }
            _item = new ContractEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.priceCents = _cursor.getInt(_cursorIndexOfPriceCents);
            final boolean _tmpIsForAnonymous;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsForAnonymous);
            _tmpIsForAnonymous = _tmp_2 != 0;
            _item.isForAnonymous = _tmpIsForAnonymous;
            _item.etta_id = _cursor.getInt(_cursorIndexOfEttaId);
            _item.ettb_id = _cursor.getInt(_cursorIndexOfEttbId);
            _item.ettb = _cursor.getInt(_cursorIndexOfEttb);
            _item.counter_value = _cursor.getInt(_cursorIndexOfCounterValue);
            final boolean _tmpMonthlyFlexable;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfMonthlyFlexable);
            _tmpMonthlyFlexable = _tmp_3 != 0;
            _item.monthlyFlexable = _tmpMonthlyFlexable;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfOperators)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfOperators);
            }
            _item.operators = GsonConverter.toStringArrayList(_tmp_4);
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfCheaperProfilesList)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfCheaperProfilesList);
            }
            _item.cheaperProfilesList = GsonConverter.toIntegerArrayList(_tmp_5);
            final Integer _tmpCustomerId;
            if (_cursor.isNull(_cursorIndexOfCustomerId)) {
              _tmpCustomerId = null;
            } else {
              _tmpCustomerId = _cursor.getInt(_cursorIndexOfCustomerId);
            }
            _item.customerId = _tmpCustomerId;
            final Integer _tmpPredefinedContractId;
            if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
              _tmpPredefinedContractId = null;
            } else {
              _tmpPredefinedContractId = _cursor.getInt(_cursorIndexOfPredefinedContractId);
            }
            _item.predefinedContractId = _tmpPredefinedContractId;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfMetropolin)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfMetropolin);
            }
            _item.metropolin = GsonConverter.toHashMap(_tmp_6);
            _item.priority = _cursor.getInt(_cursorIndexOfPriority);
            final String _tmpBarcode;
            if (_cursor.isNull(_cursorIndexOfBarcode)) {
              _tmpBarcode = null;
            } else {
              _tmpBarcode = _cursor.getString(_cursorIndexOfBarcode);
            }
            _item.barcode = _tmpBarcode;
            final Integer _tmpPrimaryGroup;
            if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
              _tmpPrimaryGroup = null;
            } else {
              _tmpPrimaryGroup = _cursor.getInt(_cursorIndexOfPrimaryGroup);
            }
            _item.primaryGroup = _tmpPrimaryGroup;
            final Integer _tmpSubGroup;
            if (_cursor.isNull(_cursorIndexOfSubGroup)) {
              _tmpSubGroup = null;
            } else {
              _tmpSubGroup = _cursor.getInt(_cursorIndexOfSubGroup);
            }
            _item.subGroup = _tmpSubGroup;
            final Integer _tmpSubGroupId;
            if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
              _tmpSubGroupId = null;
            } else {
              _tmpSubGroupId = _cursor.getInt(_cursorIndexOfSubGroupId);
            }
            _item.subGroupId = _tmpSubGroupId;
            _item.validity_period = _tmpValidity_period;
          }
          final ArrayList<CustomerProfile> _tmpCustomerProfileEntitiesCollection;
          final Long _tmpKey_4;
          if (_cursor.isNull(_cursorIndexOfCustomerId)) {
            _tmpKey_4 = null;
          } else {
            _tmpKey_4 = _cursor.getLong(_cursorIndexOfCustomerId);
          }
          // A non-null key takes the list the loader filled.
          if (_tmpKey_4 != null) {
            _tmpCustomerProfileEntitiesCollection = _collectionCustomerProfileEntity.get(_tmpKey_4);
          } else {
            _tmpCustomerProfileEntitiesCollection = new ArrayList<CustomerProfile>();
          }
          final ArrayList<PredefinedContract> _tmpPredefinedContractEntitiesCollection;
          final Long _tmpKey_5;
          if (_cursor.isNull(_cursorIndexOfPredefinedContractId)) {
            _tmpKey_5 = null;
          } else {
            _tmpKey_5 = _cursor.getLong(_cursorIndexOfPredefinedContractId);
          }
          if (_tmpKey_5 != null) {
            _tmpPredefinedContractEntitiesCollection = _collectionPredefinedContractEntity.get(_tmpKey_5);
          } else {
            _tmpPredefinedContractEntitiesCollection = new ArrayList<PredefinedContract>();
          }
          final ArrayList<PrimaryGroup> _tmpPrimaryGroupEntitiesCollection;
          final Long _tmpKey_6;
          if (_cursor.isNull(_cursorIndexOfPrimaryGroup)) {
            _tmpKey_6 = null;
          } else {
            _tmpKey_6 = _cursor.getLong(_cursorIndexOfPrimaryGroup);
          }
          if (_tmpKey_6 != null) {
            _tmpPrimaryGroupEntitiesCollection = _collectionPrimaryGroupEntity.get(_tmpKey_6);
          } else {
            _tmpPrimaryGroupEntitiesCollection = new ArrayList<PrimaryGroup>();
          }
          final ArrayList<SubGroup> _tmpSubGroupEntitiesCollection;
          final Long _tmpKey_7;
          if (_cursor.isNull(_cursorIndexOfSubGroupId)) {
            _tmpKey_7 = null;
          } else {
            _tmpKey_7 = _cursor.getLong(_cursorIndexOfSubGroupId);
          }
          if (_tmpKey_7 != null) {
            _tmpSubGroupEntitiesCollection = _collectionSubGroupEntity.get(_tmpKey_7);
          } else {
            _tmpSubGroupEntitiesCollection = new ArrayList<SubGroup>();
          }
          // Builds the ContractF from the entity and its relation lists.
          final ContractF _tmpItem_1 = new ContractF();
          _tmpItem_1.contractEntity = _item;
          _tmpItem_1.customerProfileEntities = _tmpCustomerProfileEntitiesCollection;
          _tmpItem_1.predefinedContractEntities = _tmpPredefinedContractEntitiesCollection;
          _tmpItem_1.primaryGroupEntities = _tmpPrimaryGroupEntitiesCollection;
          _tmpItem_1.subGroupEntities = _tmpSubGroupEntitiesCollection;
          _result.add(_tmpItem_1);
        }
        // Commits the read-only transaction.
        database.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      database.endTransaction();
    }
  }

    /**
     * Same filter as the seven-argument transfer query, but the customer ids are nullable and the
     * result is LiveData that re-queries when the related tables change.
     */
    @Override
    public LiveData<List<ContractF>> getUserRelatedContracts(boolean anonymousOnly, Integer customerId, Integer otherCustomerId, Integer ettaId, Integer ettbId, Integer predefinedContractId, boolean barcodeOnly) {
        // Eleven placeholders, in the order of the transfer query. Customer 0 rows always match
        // the customer part.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And (customer_id = 0 OR customer_id = ? OR customer_id = ?) AND (? IS NULL OR etta_id = ?) AND (? IS NULL OR etta_id = 6 OR ettb_id =?) AND (? IS NULL OR predefined_contract_id =?) AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )", 11);
        // The anonymity flag is shared by placeholders 1 and 2.
        long anonymousFlag = (long)(anonymousOnly ? 1 : 0);
        query.bindLong(1, anonymousFlag);
        query.bindLong(2, anonymousFlag);
        // A null customer id binds NULL, and "customer_id = NULL" is never true. With both ids
        // null, only customer_id 0 rows are returned.
        if (customerId == null) {
            query.bindNull(3);
        } else {
            query.bindLong(3, (long)customerId);
        }

        if (otherCustomerId == null) {
            query.bindNull(4);
        } else {
            query.bindLong(4, (long)otherCustomerId);
        }

        // ettaId fills placeholders 5 and 6. null disables the etta_id filter.
        if (ettaId == null) {
            query.bindNull(5);
        } else {
            query.bindLong(5, (long)ettaId);
        }

        if (ettaId == null) {
            query.bindNull(6);
        } else {
            query.bindLong(6, (long)ettaId);
        }

        // ettbId fills placeholders 7 and 8, and etta_id 6 rows pass whatever it holds.
        if (ettbId == null) {
            query.bindNull(7);
        } else {
            query.bindLong(7, (long)ettbId);
        }

        if (ettbId == null) {
            query.bindNull(8);
        } else {
            query.bindLong(8, (long)ettbId);
        }

        // predefinedContractId fills placeholders 9 and 10.
        if (predefinedContractId == null) {
            query.bindNull(9);
        } else {
            query.bindLong(9, (long)predefinedContractId);
        }

        if (predefinedContractId == null) {
            query.bindNull(10);
        } else {
            query.bindLong(10, (long)predefinedContractId);
        }

        // barcodeOnly switches the barcode and etta/ettb rule on.
        query.bindLong(11, (long)(barcodeOnly ? 1 : 0));
        // The five table names are the ones the callable reads. A change to any of them makes Room
        // re-run the callable while the LiveData is active. true tells Room the callable runs a
        // transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"customer_profile", "predefined_contract", "contract_primary_group", "contract_sub_group", "contracts"}, true, new Callable<List<ContractF>>() {
            @Override
            public List<ContractF> call() throws Exception {
                // Begun afresh on every re-run, so each emission reads one consistent state of the
                // five tables.
                ContractDao2.this.database.beginTransaction();

                List<ContractF> result;
                try {
                    // The same bound query object is reused on every run, which is why it is
                    // released only in finalize.
                    Cursor cursor = DBUtil.query(ContractDao2.this.database, query, true, null);

                    try {
                        int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int priceCentsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "priceCents");
                        int isForAnonymousColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isForAnonymous");
                        int ettaIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "etta_id");
                        int ettbIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ettb_id");
                        int ettbColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ettb");
                        int counterValueColumn = CursorUtil.getColumnIndexOrThrow(cursor, "counter_value");
                        int monthlyFlexableColumn = CursorUtil.getColumnIndexOrThrow(cursor, "monthlyFlexable");
                        int operatorsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "operators");
                        int cheaperProfilesListColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cheaperProfilesList");
                        int customerIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "customer_id");
                        int predefinedContractIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "predefined_contract_id");
                        int metropolinColumn = CursorUtil.getColumnIndexOrThrow(cursor, "metropolin");
                        int priorityColumn = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
                        int barcodeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "barcode");
                        int primaryGroupColumn = CursorUtil.getColumnIndexOrThrow(cursor, "primary_group");
                        int subGroupColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sub_group");
                        int subGroupIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sub_group_id");
                        int isActiveColumn = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
                        int validityStartDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "validity_start_date");
                        int validityEndDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "validity_end_date");
                        // Maps are created per run, so one emission's lists never leak into the
                        // next.
                        LongSparseArray<ArrayList<CustomerProfile>> customerProfiles = new LongSparseArray<>();
                        LongSparseArray<ArrayList<PredefinedContract>> predefinedContracts = new LongSparseArray<>();
                        LongSparseArray<ArrayList<PrimaryGroup>> primaryGroups = new LongSparseArray<>();
                        LongSparseArray<ArrayList<SubGroup>> subGroups = new LongSparseArray<>();

                        // First pass: collect the keys of all related rows
                        while (cursor.moveToNext()) {
                            // One Long variable is reused for all four keys in turn within each
                            // row.
                            Long key;
                            if (cursor.isNull(customerIdColumn)) {
                                key = null;
                            } else {
                                key = cursor.getLong(customerIdColumn);
                            }

                            if (key != null && !customerProfiles.containsKey(key)) {
                                customerProfiles.put(key, new ArrayList<>());
                            }

                            if (cursor.isNull(predefinedContractIdColumn)) {
                                key = null;
                            } else {
                                key = cursor.getLong(predefinedContractIdColumn);
                            }

                            if (key != null && !predefinedContracts.containsKey(key)) {
                                predefinedContracts.put(key, new ArrayList<>());
                            }

                            if (cursor.isNull(primaryGroupColumn)) {
                                key = null;
                            } else {
                                key = cursor.getLong(primaryGroupColumn);
                            }

                            if (key != null && !primaryGroups.containsKey(key)) {
                                primaryGroups.put(key, new ArrayList<>());
                            }

                            if (cursor.isNull(subGroupIdColumn)) {
                                key = null;
                            } else {
                                key = cursor.getLong(subGroupIdColumn);
                            }

                            if (key != null && !subGroups.containsKey(key)) {
                                subGroups.put(key, new ArrayList<>());
                            }
                        }

                        // Rewinds after collecting keys.
                        cursor.moveToPosition(-1);
                        // Calls the enclosing DAO's loaders explicitly through ContractDao2.this
                        // from inside the callable.
                        ContractDao2.this.__fetchRelationshipCustomerProfileEntity(customerProfiles);
                        ContractDao2.this.__fetchRelationshipPredefinedContractEntity(predefinedContracts);
                        ContractDao2.this.loadPrimaryGroups(primaryGroups);
                        ContractDao2.this.fetchSubGroupsById(subGroups);
                        // Sized to the row count of this run.
                        ArrayList<ContractF> contracts = new ArrayList<>(cursor.getCount());

                        while (cursor.moveToNext()) {
                            ContractEntity contractEntity;
                            // A row with all 21 columns NULL gives a null contractEntity.
                            if (cursor.isNull(idColumn) && cursor.isNull(priceCentsColumn) && cursor.isNull(isForAnonymousColumn) && cursor.isNull(ettaIdColumn) && cursor.isNull(ettbIdColumn) && cursor.isNull(ettbColumn) && cursor.isNull(counterValueColumn) && cursor.isNull(monthlyFlexableColumn) && cursor.isNull(operatorsColumn) && cursor.isNull(cheaperProfilesListColumn) && cursor.isNull(customerIdColumn) && cursor.isNull(predefinedContractIdColumn) && cursor.isNull(metropolinColumn) && cursor.isNull(priorityColumn) && cursor.isNull(barcodeColumn) && cursor.isNull(primaryGroupColumn) && cursor.isNull(subGroupColumn) && cursor.isNull(subGroupIdColumn) && cursor.isNull(isActiveColumn) && cursor.isNull(validityStartDateColumn) && cursor.isNull(validityEndDateColumn)) {
                                contractEntity = null;
                            } else {
                                ValidityPeriod validityPeriod;
                                // The period is null only if is_active and both dates are NULL.
                                if (cursor.isNull(isActiveColumn) && cursor.isNull(validityStartDateColumn) && cursor.isNull(validityEndDateColumn)) {
                                    validityPeriod = null;
                                } else {
                                    validityPeriod = new ValidityPeriod();
                                    validityPeriod.unlimited = cursor.getInt(isActiveColumn) != 0;
                                    if (cursor.isNull(validityStartDateColumn)) {
                                        validityPeriod.startDate = null;
                                    } else {
                                        validityPeriod.startDate = cursor.getString(validityStartDateColumn);
                                    }

                                    if (cursor.isNull(validityEndDateColumn)) {
                                        validityPeriod.endDate = null;
                                    } else {
                                        validityPeriod.endDate = cursor.getString(validityEndDateColumn);
                                    }
                                }

                                contractEntity = new ContractEntity();
                                contractEntity.id = cursor.getInt(idColumn);
                                contractEntity.priceCents = cursor.getInt(priceCentsColumn);
                                contractEntity.isForAnonymous = cursor.getInt(isForAnonymousColumn) != 0;
                                contractEntity.etta_id = cursor.getInt(ettaIdColumn);
                                contractEntity.ettb_id = cursor.getInt(ettbIdColumn);
                                contractEntity.ettb = cursor.getInt(ettbColumn);
                                contractEntity.counter_value = cursor.getInt(counterValueColumn);
                                contractEntity.monthlyFlexable = cursor.getInt(monthlyFlexableColumn) != 0;
                                // One string variable is reused for the three JSON columns, each
                                // converted before it is overwritten.
                                String json;
                                if (cursor.isNull(operatorsColumn)) {
                                    json = null;
                                } else {
                                    json = cursor.getString(operatorsColumn);
                                }

                                contractEntity.operators = GsonConverter.toStringArrayList(json);
                                if (cursor.isNull(cheaperProfilesListColumn)) {
                                    json = null;
                                } else {
                                    json = cursor.getString(cheaperProfilesListColumn);
                                }

                                contractEntity.cheaperProfilesList = GsonConverter.toIntegerArrayList(json);
                                if (cursor.isNull(customerIdColumn)) {
                                    contractEntity.customerId = null;
                                } else {
                                    contractEntity.customerId = cursor.getInt(customerIdColumn);
                                }

                                if (cursor.isNull(predefinedContractIdColumn)) {
                                    contractEntity.predefinedContractId = null;
                                } else {
                                    contractEntity.predefinedContractId = cursor.getInt(predefinedContractIdColumn);
                                }

                                if (cursor.isNull(metropolinColumn)) {
                                    json = null;
                                } else {
                                    json = cursor.getString(metropolinColumn);
                                }

                                contractEntity.metropolin = GsonConverter.toHashMap(json);
                                contractEntity.priority = cursor.getInt(priorityColumn);
                                if (cursor.isNull(barcodeColumn)) {
                                    contractEntity.barcode = null;
                                } else {
                                    contractEntity.barcode = cursor.getString(barcodeColumn);
                                }

                                if (cursor.isNull(primaryGroupColumn)) {
                                    contractEntity.primaryGroup = null;
                                } else {
                                    contractEntity.primaryGroup = cursor.getInt(primaryGroupColumn);
                                }

                                if (cursor.isNull(subGroupColumn)) {
                                    contractEntity.subGroup = null;
                                } else {
                                    contractEntity.subGroup = cursor.getInt(subGroupColumn);
                                }

                                if (cursor.isNull(subGroupIdColumn)) {
                                    contractEntity.subGroupId = null;
                                } else {
                                    contractEntity.subGroupId = cursor.getInt(subGroupIdColumn);
                                }

                                contractEntity.validity_period = validityPeriod;
                            }

                            // Second use of a reused key variable, this time to pick the filled
                            // lists for the row.
                            Long key;
                            if (cursor.isNull(customerIdColumn)) {
                                key = null;
                            } else {
                                key = cursor.getLong(customerIdColumn);
                            }

                            ArrayList<CustomerProfile> customerProfileList;
                            if (key != null) {
                                // A non-null key always maps to a list registered in the first
                                // pass.
                                customerProfileList = customerProfiles.get(key);
                            } else {
                                customerProfileList = new ArrayList<>();
                            }

                            if (cursor.isNull(predefinedContractIdColumn)) {
                                key = null;
                            } else {
                                key = cursor.getLong(predefinedContractIdColumn);
                            }

                            ArrayList<PredefinedContract> predefinedContractList;
                            if (key != null) {
                                predefinedContractList = predefinedContracts.get(key);
                            } else {
                                predefinedContractList = new ArrayList<>();
                            }

                            if (cursor.isNull(primaryGroupColumn)) {
                                key = null;
                            } else {
                                key = cursor.getLong(primaryGroupColumn);
                            }

                            ArrayList<PrimaryGroup> primaryGroupList;
                            if (key != null) {
                                primaryGroupList = primaryGroups.get(key);
                            } else {
                                primaryGroupList = new ArrayList<>();
                            }

                            if (cursor.isNull(subGroupIdColumn)) {
                                key = null;
                            } else {
                                key = cursor.getLong(subGroupIdColumn);
                            }

                            ArrayList<SubGroup> subGroupList;
                            if (key != null) {
                                subGroupList = subGroups.get(key);
                            } else {
                                subGroupList = new ArrayList<>();
                            }

                            // Adds one ContractF per row to this emission's list.
                            ContractF contract = new ContractF();
                            contract.contractEntity = contractEntity;
                            contract.customerProfileEntities = customerProfileList;
                            contract.predefinedContractEntities = predefinedContractList;
                            contract.primaryGroupEntities = primaryGroupList;
                            contract.subGroupEntities = subGroupList;
                            contracts.add(contract);
                        }

                        // Marked successful before the cursor closes, so endTransaction commits.
                        ContractDao2.this.database.setTransactionSuccessful();
                        result = contracts;
                    } finally {
                        // Only the cursor is closed per run. The query stays bound for later
                        // re-runs.
                        cursor.close();
                    }
                } finally {
                    // Ends the transaction on every run, whether it succeeded or not.
                    ContractDao2.this.database.endTransaction();
                }

                return result;
            }

            @Override
            protected void finalize() {
                // Returns the bound query to Room's pool once the callable itself is
                // garbage-collected.
                query.release();
            }
        });
    }

    /**
     * Fills the lists in groupsByOrder with the group whose id (the contracts' primary_group)
     * equals the key. An empty map returns without querying.
     */
    private void loadPrimaryGroups(LongSparseArray<ArrayList<PrimaryGroup>> groupsByOrder) {
        // Callers pass maps that may be empty when no contract row had a primary_group.
        if (groupsByOrder.isEmpty()) {
            return;
        }

        // SQLite limits the number of bound parameters, so large key sets are fetched in chunks
        if (groupsByOrder.size() > 999) {
            // 999 is the same value as RoomDatabase.MAX_BIND_PARAMETER_CNT used by the other
            // loaders. Each chunk fills the caller's lists in place.
            RelationUtil.recursiveFetchLongSparseArray(groupsByOrder, true, (chunk) -> {
                this.loadPrimaryGroups(chunk);
                return Unit.INSTANCE;
            });
            return;
        }

        StringBuilder builder = StringUtil.newStringBuilder();
        // All six columns are selected, in the order the fixed indexes below assume.
        builder.append("SELECT `id`,`name`,`order`,`customer_id`,`isForAnonymous`,`is_stored_value` FROM `contract_primary_group` WHERE `id` IN (");
        int size = groupsByOrder.size();
        StringUtil.appendPlaceholders(builder, size);
        builder.append(")");
        String sql = builder.toString();
        // The keys are the only placeholders, so the count is the map size.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, size + 0);
        int argIndex = 1;

        for (int i = 0; i < groupsByOrder.size(); ++i) {
            // Keys are bound in ascending order, from placeholder 1 up.
            long key = groupsByOrder.keyAt(i);
            query.bindLong(argIndex, key);
            ++argIndex;
        }

        Cursor cursor = DBUtil.query(this.database, query, false, null);

        try {
            // If `id` is missing from the result, the method returns with the lists unfilled;
            // the finally block still closes the cursor.
            int orderColumn = CursorUtil.getColumnIndex(cursor, "id");
            if (orderColumn == -1) {
                return;
            }

            while (cursor.moveToNext()) {
                // The value read is the group's id. It selects the list registered for that
                // primary_group key.
                long order = cursor.getLong(orderColumn);
                ArrayList<PrimaryGroup> groups = groupsByOrder.get(order);
                if (groups != null) {
                    PrimaryGroup group = new PrimaryGroup();
                    // Indexes follow the SELECT: 0 id to position, 1 name, 2 order to code, 3
                    // customer_id to number.
                    group.position = cursor.getInt(0);
                    if (cursor.isNull(1)) {
                        group.name = null;
                    } else {
                        group.name = cursor.getString(1);
                    }

                    group.code = cursor.getInt(2);
                    group.number = cursor.getInt(3);
                    // isForAnonymous comes back as isActive and is_stored_value as isHidden,
                    // mirroring the primary group adapter.
                    group.isActive = cursor.getInt(4) != 0;
                    group.isHidden = cursor.getInt(5) != 0;
                    // Added to the shared list. Every contract with that primary_group gets the
                    // same list.
                    groups.add(group);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Contracts of one customer, optionally filtered by etta_id and predefined contract, with the
     * anonymity and barcode flags.
     */
    @Override
    public List<ContractF> getContractsByEtt(boolean caseMngr, int customerId, Integer contractId, Integer predefinedContractId, boolean cubscanId) {
        // Eight placeholders. The customer id is matched by equality, so a single customer is
        // selected.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And customer_id = ? AND (? IS NULL OR etta_id = ?) AND (? IS NULL OR predefined_contract_id =?) AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )",
                8);
        // caseMngr is bound as 1 or 0 into both anonymity placeholders.
        long anonymousFlag = (long) (caseMngr ? 1 : 0);
        query.bindLong(1, anonymousFlag);
        query.bindLong(2, anonymousFlag);
        query.bindLong(3, customerId);
        // contractId fills placeholders 4 and 5 and is compared with etta_id. null leaves etta_id
        // unfiltered.
        if (contractId == null) {
            query.bindNull(4);
        } else {
            query.bindLong(4, contractId.intValue());
        }
        if (contractId == null) {
            query.bindNull(5);
        } else {
            query.bindLong(5, contractId.intValue());
        }
        // predefinedContractId fills placeholders 6 and 7.
        if (predefinedContractId == null) {
            query.bindNull(6);
        } else {
            query.bindLong(6, predefinedContractId.intValue());
        }
        if (predefinedContractId == null) {
            query.bindNull(7);
        } else {
            query.bindLong(7, predefinedContractId.intValue());
        }
        // cubscanId set to true applies the barcode and etta/ettb rule.
        query.bindLong(8, (long) (cubscanId ? 1 : 0));
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        // Assigned inside the try and returned after the transaction has ended.
        List<ContractF> result;
        try {
            Cursor cursor = DBUtil.query(database, query, true, null);
            try {
                int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int priceCentsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "priceCents");
                int isForAnonymousColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isForAnonymous");
                int ettaIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "etta_id");
                int ettbIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ettb_id");
                int ettbColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ettb");
                int counterValueColumn = CursorUtil.getColumnIndexOrThrow(cursor, "counter_value");
                int monthlyFlexableColumn = CursorUtil.getColumnIndexOrThrow(cursor, "monthlyFlexable");
                int operatorsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "operators");
                int cheaperProfilesListColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cheaperProfilesList");
                int customerIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "customer_id");
                int predefinedContractIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "predefined_contract_id");
                int metropolinColumn = CursorUtil.getColumnIndexOrThrow(cursor, "metropolin");
                int priorityColumn = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
                int barcodeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "barcode");
                int primaryGroupColumn = CursorUtil.getColumnIndexOrThrow(cursor, "primary_group");
                int subGroupColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sub_group");
                int subGroupIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sub_group_id");
                int isActiveColumn = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
                int validityStartDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "validity_start_date");
                int validityEndDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "validity_end_date");
                // Relation maps keyed by the contracts' link columns.
                LongSparseArray<ArrayList<CustomerProfile>> customerProfilesByKey = new LongSparseArray<>();
                LongSparseArray<ArrayList<PredefinedContract>> predefinedContractsByKey = new LongSparseArray<>();
                LongSparseArray<ArrayList<PrimaryGroup>> primaryGroupsByKey = new LongSparseArray<>();
                LongSparseArray<ArrayList<SubGroup>> subGroupsByKey = new LongSparseArray<>();
                // First pass: collect the keys of all related entities
                while (cursor.moveToNext()) {
                    Long customerKey;
                    if (cursor.isNull(customerIdColumn)) {
                        customerKey = null;
                    } else {
                        customerKey = cursor.getLong(customerIdColumn);
                    }
                    if (customerKey != null && !customerProfilesByKey.containsKey(customerKey)) {
                        customerProfilesByKey.put(customerKey, new ArrayList<>());
                    }
                    Long predefinedContractKey;
                    if (cursor.isNull(predefinedContractIdColumn)) {
                        predefinedContractKey = null;
                    } else {
                        predefinedContractKey = cursor.getLong(predefinedContractIdColumn);
                    }
                    if (predefinedContractKey != null && !predefinedContractsByKey.containsKey(predefinedContractKey)) {
                        predefinedContractsByKey.put(predefinedContractKey, new ArrayList<>());
                    }
                    Long primaryGroupKey;
                    if (cursor.isNull(primaryGroupColumn)) {
                        primaryGroupKey = null;
                    } else {
                        primaryGroupKey = cursor.getLong(primaryGroupColumn);
                    }
                    if (primaryGroupKey != null && !primaryGroupsByKey.containsKey(primaryGroupKey)) {
                        primaryGroupsByKey.put(primaryGroupKey, new ArrayList<>());
                    }
                    Long subGroupKey;
                    if (cursor.isNull(subGroupIdColumn)) {
                        subGroupKey = null;
                    } else {
                        subGroupKey = cursor.getLong(subGroupIdColumn);
                    }
                    if (subGroupKey != null && !subGroupsByKey.containsKey(subGroupKey)) {
                        subGroupsByKey.put(subGroupKey, new ArrayList<>());
                    }
                }
                // Rewinds before the relation loads.
                cursor.moveToPosition(-1);
                // Each loader runs once for all keys.
                __fetchRelationshipCustomerProfileEntity(customerProfilesByKey);
                __fetchRelationshipPredefinedContractEntity(predefinedContractsByKey);
                loadPrimaryGroups(primaryGroupsByKey);
                fetchSubGroupsById(subGroupsByKey);
                // Sized to the matching row count.
                result = new ArrayList<>(cursor.getCount());
                // Second pass: build the contracts with their relations
                while (cursor.moveToNext()) {
                    ContractEntity entity;
                    // Nested ANDs that reduce to one test: all 21 columns NULL gives a null
                    // entity.
                    if (cursor.isNull(idColumn) && cursor.isNull(priceCentsColumn)
                            && (cursor.isNull(isForAnonymousColumn) && (cursor.isNull(ettaIdColumn)
                            && (cursor.isNull(ettbIdColumn) && (cursor.isNull(ettbColumn)
                            && (cursor.isNull(counterValueColumn) && (cursor.isNull(monthlyFlexableColumn)
                            && (cursor.isNull(operatorsColumn) && (cursor.isNull(cheaperProfilesListColumn)
                            && (cursor.isNull(customerIdColumn) && cursor.isNull(predefinedContractIdColumn)
                            && (cursor.isNull(metropolinColumn) && (cursor.isNull(priorityColumn)
                            && (cursor.isNull(barcodeColumn) && cursor.isNull(primaryGroupColumn)
                            && (cursor.isNull(subGroupColumn) && cursor.isNull(subGroupIdColumn)
                            && (cursor.isNull(isActiveColumn)
                            && (cursor.isNull(validityStartDateColumn) && cursor.isNull(validityEndDateColumn))))))))))))))))) {
                        entity = null;
                    } else {
                        ValidityPeriod validityPeriod;
                        // An all-NULL is_active and date trio gives no period.
                        if (cursor.isNull(isActiveColumn) && cursor.isNull(validityStartDateColumn)
                                && cursor.isNull(validityEndDateColumn)) {
                            validityPeriod = null;
                        } else {
                            validityPeriod = new ValidityPeriod();
                            boolean active;
                            // Any non-zero is_active means unlimited is true.
                            if (cursor.getInt(isActiveColumn) != 0) {
                                active = true;
                            } else {
                                active = false;
                            }
                            validityPeriod.unlimited = active;
                            if (cursor.isNull(validityStartDateColumn)) {
                                validityPeriod.startDate = null;
                            } else {
                                validityPeriod.startDate = cursor.getString(validityStartDateColumn);
                            }
                            if (cursor.isNull(validityEndDateColumn)) {
                                validityPeriod.endDate = null;
                            } else {
                                validityPeriod.endDate = cursor.getString(validityEndDateColumn);
                            }
                        }
                        entity = new ContractEntity();
                        entity.id = cursor.getInt(idColumn);
                        entity.priceCents = cursor.getInt(priceCentsColumn);
                        entity.isForAnonymous = cursor.getInt(isForAnonymousColumn) != 0;
                        entity.etta_id = cursor.getInt(ettaIdColumn);
                        entity.ettb_id = cursor.getInt(ettbIdColumn);
                        entity.ettb = cursor.getInt(ettbColumn);
                        entity.counter_value = cursor.getInt(counterValueColumn);
                        entity.monthlyFlexable = cursor.getInt(monthlyFlexableColumn) != 0;
                        // NULL stays null before conversion, matching the adapter's null handling.
                        entity.operators = GsonConverter.toStringArrayList(cursor.isNull(operatorsColumn) ? null
                                : cursor.getString(operatorsColumn));
                        entity.cheaperProfilesList = GsonConverter.toIntegerArrayList(cursor.isNull(cheaperProfilesListColumn)
                                ? null : cursor.getString(cheaperProfilesListColumn));
                        if (cursor.isNull(customerIdColumn)) {
                            entity.customerId = null;
                        } else {
                            entity.customerId = cursor.getInt(customerIdColumn);
                        }
                        if (cursor.isNull(predefinedContractIdColumn)) {
                            entity.predefinedContractId = null;
                        } else {
                            entity.predefinedContractId = cursor.getInt(predefinedContractIdColumn);
                        }
                        String metropolin;
                        if (cursor.isNull(metropolinColumn)) {
                            metropolin = null;
                        } else {
                            metropolin = cursor.getString(metropolinColumn);
                        }
                        entity.metropolin = GsonConverter.toHashMap(metropolin);
                        entity.priority = cursor.getInt(priorityColumn);
                        if (cursor.isNull(barcodeColumn)) {
                            entity.barcode = null;
                        } else {
                            entity.barcode = cursor.getString(barcodeColumn);
                        }
                        if (cursor.isNull(primaryGroupColumn)) {
                            entity.primaryGroup = null;
                        } else {
                            entity.primaryGroup = cursor.getInt(primaryGroupColumn);
                        }
                        if (cursor.isNull(subGroupColumn)) {
                            entity.subGroup = null;
                        } else {
                            entity.subGroup = cursor.getInt(subGroupColumn);
                        }
                        if (cursor.isNull(subGroupIdColumn)) {
                            entity.subGroupId = null;
                        } else {
                            entity.subGroupId = cursor.getInt(subGroupIdColumn);
                        }
                        entity.validity_period = validityPeriod;
                    }
                    Long customerKey;
                    if (cursor.isNull(customerIdColumn)) {
                        customerKey = null;
                    } else {
                        customerKey = cursor.getLong(customerIdColumn);
                    }
                    ArrayList<CustomerProfile> customerProfiles;
                    if (customerKey != null) {
                        // Looks up the filled list by the customer id value.
                        customerProfiles = customerProfilesByKey.get(customerKey.longValue());
                    } else {
                        customerProfiles = new ArrayList<>();
                    }
                    Long predefinedContractKey;
                    if (cursor.isNull(predefinedContractIdColumn)) {
                        predefinedContractKey = null;
                    } else {
                        predefinedContractKey = cursor.getLong(predefinedContractIdColumn);
                    }
                    ArrayList<PredefinedContract> predefinedContracts;
                    if (predefinedContractKey != null) {
                        predefinedContracts = predefinedContractsByKey.get(predefinedContractKey.longValue());
                    } else {
                        predefinedContracts = new ArrayList<>();
                    }
                    Long primaryGroupKey;
                    if (cursor.isNull(primaryGroupColumn)) {
                        primaryGroupKey = null;
                    } else {
                        primaryGroupKey = cursor.getLong(primaryGroupColumn);
                    }
                    ArrayList<PrimaryGroup> primaryGroups;
                    if (primaryGroupKey != null) {
                        primaryGroups = primaryGroupsByKey.get(primaryGroupKey.longValue());
                    } else {
                        primaryGroups = new ArrayList<>();
                    }
                    Long subGroupKey;
                    if (cursor.isNull(subGroupIdColumn)) {
                        subGroupKey = null;
                    } else {
                        subGroupKey = cursor.getLong(subGroupIdColumn);
                    }
                    ArrayList<SubGroup> subGroups;
                    if (subGroupKey != null) {
                        subGroups = subGroupsByKey.get(subGroupKey.longValue());
                    } else {
                        subGroups = new ArrayList<>();
                    }
                    // One ContractF per row, holding the shared lists.
                    ContractF contract = new ContractF();
                    contract.contractEntity = entity;
                    contract.customerProfileEntities = customerProfiles;
                    contract.predefinedContractEntities = predefinedContracts;
                    contract.primaryGroupEntities = primaryGroups;
                    contract.subGroupEntities = subGroups;
                    result.add(contract);
                }
                // Commits the read transaction.
                database.setTransactionSuccessful();
            } finally {
                cursor.close();
                query.release();
            }
        } finally {
            database.endTransaction();
        }
        // Returned after the cursor, query and transaction are all closed.
        return result;
    }

    /**
     * false because getContractSync opens its own transaction. The LiveData emits null whenever no
     * contract has the given id.
     */
    @Override
    public LiveData<ContractF> getContract(final int productId) {
        // Re-runs getContractSync whenever one of the tables it reads changes.
        return database.getInvalidationTracker().createLiveData(new String[]{"customer_profile", "predefined_contract", "contract_primary_group", "contract_sub_group", "contracts"}, false, () -> getContractSync(productId));
    }

    /**
     * The groups of one customer: the three-customer query with the same id in every slot.
     */
    @Override
    public List<GroupTree> getPrimaryGroups(boolean isAnon, int customerId) {
        // Example: (true, 5) runs the three-customer query with customer ids 5, 5 and 5.
        return getPrimaryGroups(isAnon, customerId, customerId, customerId);
    }

    /**
     * Two customers, reusing the three-customer query with the second id in both remaining slots.
     */
    @Override
    public List<GroupTree> getPrimaryGroups(boolean isAnon, int customerId, int otherCustomerId) {
        // Example: (false, 5, 8) queries customer ids 5, 8 and 8 with no anonymity filter.
        return getPrimaryGroups(isAnon, customerId, otherCustomerId, otherCustomerId);
    }

    /**
     * The contracts of one group for three customers: the two-customer query for the first with
     * each of the others, each contract once.
     */
    @Override
    public List<ContractF> getStoreContracts(boolean isAnon, int customerId, int otherCustomerId, int thirdCustomerId, int primaryGroup, boolean requiresBarcode) {
        // The first query covers customerId and otherCustomerId. Its list is the one returned,
        // with extra contracts appended.
        List<ContractF> result = getStoreContracts(isAnon, customerId, otherCustomerId, primaryGroup, requiresBarcode);
        // The second query pairs customerId with thirdCustomerId, so customerId's contracts come
        // back a second time and are skipped below.
        for (ContractF contract : getStoreContracts(isAnon, customerId, thirdCustomerId, primaryGroup, requiresBarcode)) {
            // A contract is appended only if no contract already in the result has the same
            // getId(). For example, first ids 1 and 2 plus second ids 2 and 3 give 1, 2, 3.
            if (result.stream().noneMatch(c -> c.getId() == contract.getId())) {
                result.add(contract);
            }
        }
        // Duplicates within the first query's list are kept. Only those from the second list are
        // filtered out.
        return result;
    }

    /**
     * Lets getContractSync rethrow whatever its transaction threw, unchecked.
     */
    private static RuntimeException rethrow(Throwable throwable) {
        // A RuntimeException is returned unchanged, so the caller's throw rethrows the original.
        if (throwable instanceof RuntimeException) {
            return (RuntimeException) throwable;
        }
        if (throwable instanceof Error) {
            // An Error is thrown here directly and never wrapped.
            throw (Error) throwable;
        }
        // A checked exception is wrapped with itself as the cause, so its stack trace stays
        // visible.
        return new RuntimeException(throwable);
    }
}
