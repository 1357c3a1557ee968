package co.evmetec.sdk.database.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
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
import co.evmetec.sdk.database.entity.ContractTypeEntity;
import co.evmetec.sdk.database.entity.CustomerProfileEntity;
import co.evmetec.sdk.database.entity.PredefinedContractEntity;
import co.evmetec.sdk.database.entity.PrimaryGroupEntity;
import co.evmetec.sdk.database.entity.SubGroupEntity;
import co.evmetec.sdk.database.entity.ValidityPeriod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/**
 * Room DAO for the contract tables. Every write method here runs in its own transaction, and every
 * insert uses INSERT OR REPLACE, so rows are upserted by primary key.
 */
public final class ContractDao2 extends ContractDao {
  private final RoomDatabase database;
  private final EntityInsertionAdapter<ContractEntity> contractInsertionAdapter;
  private final EntityInsertionAdapter<PredefinedContractEntity> predefinedContractInsertionAdapter;
  private final EntityInsertionAdapter<CustomerProfileEntity> customerProfileInsertionAdapter;
  private final EntityInsertionAdapter<ContractTypeEntity> contractLinkInsertionAdapter;
  private final EntityInsertionAdapter<PrimaryGroupEntity> primaryGroupInsertionAdapter;
  private final EntityInsertionAdapter<SubGroupEntity> subGroupInsertionAdapter;
  private final SharedSQLiteStatement deleteContractsStatement;
  private final SharedSQLiteStatement deletePrimaryGroupsStatement;
  private final SharedSQLiteStatement deleteSubGroupsStatement;
  private final SharedSQLiteStatement updateContractStatement;

  public ContractDao2(RoomDatabase __db) {
    this.database = __db;
    this.contractInsertionAdapter = new EntityInsertionAdapter<ContractEntity>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement statement, ContractEntity entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.priceCents);
        // Booleans are stored as 0 or 1.
        final int _tmp = entity.isForAnonymous ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.etta_id);
        statement.bindLong(5, entity.ettb_id);
        statement.bindLong(6, entity.ettb);
        statement.bindLong(7, entity.counter_value);
        final int _tmp_1 = entity.monthlyFlexable ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        // operators is serialized with operatorsToJson, while the other JSON columns use toJson; a
        // null result stores NULL.
        final String _tmp_2 = GsonConverter.operatorsToJson(entity.operators);
        if (_tmp_2 == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp_2);
        }
        final String _tmp_3 = GsonConverter.toJson(entity.cheaperProfilesList);
        if (_tmp_3 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_3);
        }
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
        final String _tmp_4 = GsonConverter.toJson(entity.metropolin);
        if (_tmp_4 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_4);
        }
        statement.bindLong(14, entity.priority);
        if (entity.barcode == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.barcode);
        }
        if (entity.primaryGroup == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.primaryGroup);
        }
        if (entity.subGroup == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.subGroup);
        }
        if (entity.subGroupId == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.subGroupId);
        }
        // The validity period is embedded into the contracts row
        final ValidityPeriod _tmp_5 = entity.validity_period;
        if (_tmp_5 != null) {
          final int _tmp_6 = _tmp_5.isActive ? 1 : 0;
          statement.bindLong(19, _tmp_6);
          if (_tmp_5.validityStartDate == null) {
            statement.bindNull(20);
          } else {
            statement.bindString(20, _tmp_5.validityStartDate);
          }
          if (_tmp_5.validityEndDate == null) {
            statement.bindNull(21);
          } else {
            statement.bindString(21, _tmp_5.validityEndDate);
          }
        } else {
          statement.bindNull(19);
          statement.bindNull(20);
          statement.bindNull(21);
        }
      }

      @Override
      protected String createQuery() {
        // INSERT OR REPLACE makes a row with an existing id replace the stored one instead of
        // failing. Bind indices in bind() must match this column order one to one.
        return "INSERT OR REPLACE INTO `contracts` (`id`,`priceCents`,`isForAnonymous`,`etta_id`,`ettb_id`,`ettb`,`counter_value`,`monthlyFlexable`,`operators`,`cheaperProfilesList`,`customer_id`,`predefined_contract_id`,`metropolin`,`priority`,`barcode`,`primary_group`,`sub_group`,`sub_group_id`,`is_active`,`validity_start_date`,`validity_end_date`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.predefinedContractInsertionAdapter = new EntityInsertionAdapter<PredefinedContractEntity>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement statement,
          PredefinedContractEntity entity) {
        statement.bindLong(1, entity.id);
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
        final String _tmp = GsonConverter.toJson(entity.operators);
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        final String _tmp_1 = GsonConverter.toJson(entity.reformAreas);
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_1);
        }
      }

      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `predefined_contract` (`id`,`name`,`comment`,`operators`,`reform_areas`) VALUES (?,?,?,?,?)";
      }
    };
    this.customerProfileInsertionAdapter = new EntityInsertionAdapter<CustomerProfileEntity>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement statement,
          CustomerProfileEntity entity) {
        statement.bindLong(1, entity.id);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.name);
        }
      }

      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `customer_profile` (`id`,`name`) VALUES (?,?)";
      }
    };
    this.contractLinkInsertionAdapter = new EntityInsertionAdapter<ContractTypeEntity>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement statement,
          ContractTypeEntity entity) {
        // The key here is a string id, and a null id is bound as NULL rather than skipped.
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.id);
        }
        statement.bindLong(2, entity.ettaId);
        statement.bindLong(3, entity.ettbId);
        if (entity.customerId == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.customerId);
        }
        final int _tmp = entity.isActive ? 1 : 0;
        statement.bindLong(5, _tmp);
        final int _tmp_1 = entity.isPermittedForAnonymous ? 1 : 0;
        statement.bindLong(6, _tmp_1);
        if (entity.predefinedContractId == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.predefinedContractId);
        }
        final String _tmp_2 = GsonConverter.operatorsToJson(entity.operators);
        if (_tmp_2 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_2);
        }
      }

      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `contract_types` (`id`,`etta_id`,`ettb_id`,`customer_id`,`is_active`,`is_permitted_for_anonymous`,`predefined_contract_id`,`operators`) VALUES (?,?,?,?,?,?,?,?)";
      }
    };
    this.primaryGroupInsertionAdapter = new EntityInsertionAdapter<PrimaryGroupEntity>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement statement,
          PrimaryGroupEntity entity) {
        statement.bindLong(1, entity.id);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.name);
        }
        statement.bindLong(3, entity.order);
        // customerId is a primitive here, so this column is never bound NULL, unlike customer_id
        // in the contracts and contract_types tables.
        statement.bindLong(4, entity.customerId);
        final int _tmp = entity.isForAnonymous ? 1 : 0;
        statement.bindLong(5, _tmp);
        final int _tmp_1 = entity.isStoredValue ? 1 : 0;
        statement.bindLong(6, _tmp_1);
      }

      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `contract_primary_group` (`id`,`name`,`order`,`customer_id`,`isForAnonymous`,`is_stored_value`) VALUES (?,?,?,?,?,?)";
      }
    };
    this.subGroupInsertionAdapter = new EntityInsertionAdapter<SubGroupEntity>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement statement, SubGroupEntity entity) {
        statement.bindLong(1, entity.id);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.name);
        }
        statement.bindLong(3, entity.order);
        // primary_group_id is always bound; it is the key the sub-group fetch matches on.
        statement.bindLong(4, entity.primaryGroupId);
      }

      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `contract_sub_group` (`id`,`name`,`order`,`primary_group_id`) VALUES (?,?,?,?)";
      }
    };
    // Each shared statement is compiled on first acquire and then reused; every acquire must be
    // paired with a release.
    this.deleteContractsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contracts";
        return _query;
      }
    };
    this.deletePrimaryGroupsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contract_primary_group";
        return _query;
      }
    };
    this.deleteSubGroupsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contract_sub_group";
        return _query;
      }
    };
    this.updateContractStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE contracts SET id=15 WHERE etta_id = 2 AND ettb_id = 2 AND predefined_contract_id = 141 AND customer_id = 0";
        return _query;
      }
    };
  }

  @Override
  public void insertCustomerProfiles(List<CustomerProfileEntity> customerProfiles) {
    // Fails fast if the caller is inside a suspending Room transaction, which this blocking
    // transaction could not join.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    // The whole list goes in one transaction: if any row fails, none is kept. An empty list
    // commits no rows.
    try {
      customerProfileInsertionAdapter.insert(customerProfiles);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertContractServices(List<PredefinedContractEntity> contractsServices) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      predefinedContractInsertionAdapter.insert(contractsServices);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertContractNotes(List<SubGroupEntity> contractNote) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      subGroupInsertionAdapter.insert(contractNote);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertContractDetails(List<ContractTypeEntity> contractWithPredefined) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      contractLinkInsertionAdapter.insert(contractWithPredefined);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertContracts(List<ContractEntity> contract) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      contractInsertionAdapter.insert(contract);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertContractItems(List<PrimaryGroupEntity> contractItems) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      primaryGroupInsertionAdapter.insert(contractItems);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Fills each list in the map with the predefined_contract rows whose id equals that list's key.
   */
  private void __fetchRelationshipPredefinedContractEntity(
      final LongSparseArray<ArrayList<PredefinedContractEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Split into chunks that fit SQLite's bind-parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshipPredefinedContractEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`name`,`comment`,`operators`,`reform_areas` FROM `predefined_contract` WHERE `id` IN (");
    final int _inputSize = _map.size();
    // For 3 keys this produces "IN (?,?,?)", bound below as parameters 1 to 3 in the map's key
    // order.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      // If the result has no key column, the method returns with every list in the map left
      // unchanged.
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<PredefinedContractEntity> _tmpRelation = _map.get(_tmpKey);
        // Rows whose key is not in the map are skipped; the map's lists are filled in place and
        // nothing is returned.
        if (_tmpRelation != null) {
          PredefinedContractEntity _item_1;
          _item_1 = new PredefinedContractEntity();
          final int _tmpId;
          // Columns are read by position, so these indices must follow the order of the SELECT
          // list above; for example, operators is column 3 and reform_areas is column 4.
          _tmpId = _cursor.getInt(0);
          _item_1.id = _tmpId;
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
          // A NULL column is passed to the converter as null rather than defaulted here.
          _item_1.operators = GsonConverter.fromJson(_tmp);
          final String _tmp_1;
          if (_cursor.isNull(4)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getString(4);
          }
          _item_1.reformAreas = GsonConverter.fromJson(_tmp_1);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * This DAO declares no type converters that must be supplied from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void clearContractNotes() {
    database.assertNotSuspendingTransaction();
    // Deletes every row in contract_primary_group; contracts and sub-groups are left as they are.
    final SupportSQLiteStatement _stmt = deletePrimaryGroupsStatement.acquire();
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      // Releasing in the outer finally returns the shared statement even when the delete or the
      // commit throws.
      deletePrimaryGroupsStatement.release(_stmt);
    }
  }

  @Override
  void clearContractDetails() {
    database.assertNotSuspendingTransaction();
    // Deletes every row in contract_sub_group.
    final SupportSQLiteStatement _stmt = deleteSubGroupsStatement.acquire();
    try {
      database.beginTransaction();
      try {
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
   * Fills each list in the map with the customer_profile rows whose id equals that list's key.
   */
  private void __fetchRelationshipCustomerProfileEntity(
      final LongSparseArray<ArrayList<CustomerProfileEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Split into chunks that fit SQLite's bind-parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshipCustomerProfileEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`name` FROM `customer_profile` WHERE `id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<CustomerProfileEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          CustomerProfileEntity _item_1;
          _item_1 = new CustomerProfileEntity();
          final int _tmpId;
          _tmpId = _cursor.getInt(0);
          _item_1.id = _tmpId;
          if (_cursor.isNull(1)) {
            _item_1.name = null;
          } else {
            _item_1.name = _cursor.getString(1);
          }
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Whatever the base implementation writes commits or rolls back as one unit; if it throws,
   * endTransaction runs without setTransactionSuccessful and everything is undone.
   */
  @Override
  public void insertContractsWithGroups(List<ContractEntity> contracts, List<PrimaryGroupEntity> primaryGroups,
      List<SubGroupEntity> subGroups) {
    database.beginTransaction();
    try {
      super.insertContractsWithGroups(contracts, primaryGroups, subGroups);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void clearContractItems() {
    database.assertNotSuspendingTransaction();
    // Deletes every row in contracts.
    final SupportSQLiteStatement _stmt = deleteContractsStatement.acquire();
    try {
      database.beginTransaction();
      try {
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
   * Fills each list in the map with the contract_sub_group rows that belong to that primary group.
   */
  private void __fetchRelationshipSubGroupEntity(
      final LongSparseArray<ArrayList<SubGroupEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Split into chunks that fit SQLite's bind-parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshipSubGroupEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Rows are matched on primary_group_id, not on id, so one key can collect several sub-group
    // rows and a key with no rows keeps an empty list.
    _stringBuilder.append("SELECT `id`,`name`,`order`,`primary_group_id` FROM `contract_sub_group` WHERE `primary_group_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "primary_group_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<SubGroupEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          SubGroupEntity _item_1;
          _item_1 = new SubGroupEntity();
          final int _tmpId;
          _tmpId = _cursor.getInt(0);
          _item_1.id = _tmpId;
          if (_cursor.isNull(1)) {
            _item_1.name = null;
          } else {
            _item_1.name = _cursor.getString(1);
          }
          final int _tmpOrder;
          _tmpOrder = _cursor.getInt(2);
          _item_1.order = _tmpOrder;
          final int _tmpPrimaryGroupId;
          _tmpPrimaryGroupId = _cursor.getInt(3);
          _item_1.primaryGroupId = _tmpPrimaryGroupId;
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
