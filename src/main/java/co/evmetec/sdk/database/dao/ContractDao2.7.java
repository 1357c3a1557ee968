package co.evmetec.sdk.database.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import co.evmetec.sdk.database.converter.GsonConverter;
import co.evmetec.sdk.database.entity.ContractEntity;
import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.database.entity.ContractKey;
import co.evmetec.sdk.database.entity.CustomerProfile;
import co.evmetec.sdk.database.entity.PredefinedContract;
import co.evmetec.sdk.database.entity.PrimaryGroup;
import co.evmetec.sdk.database.entity.SubGroup;
import co.evmetec.sdk.database.entity.ValidityPeriod;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContractDao2 extends ContractDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<CustomerProfile> __insertionAdapterOfCustomerProfile;
  private final EntityInsertionAdapter<ContractKey> __insertionAdapterOfContractKey;

  @Override
  public List<ContractF> findContractsLegacy(boolean isForAnonymous, int currentCustomerId,
      int userId, Integer ettaId, Integer ettbId, Integer predefinedContractId,
      boolean hasBarcode) {
    // Every optional filter is written as "? IS NULL OR column = ?" (or "? = 0 OR ..."), so each
    // of its values must be bound twice, once per placeholder. The 11 bindings below follow
    // placeholder order exactly; adding or reordering a condition means renumbering them and
    // updating _argCount.
    final String _sql = "SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And (customer_id = 0 OR customer_id = ? OR customer_id = ?) AND (? IS NULL OR etta_id = ?) AND (? IS NULL OR etta_id = 6 OR ettb_id =?) AND (? IS NULL OR predefined_contract_id =?) AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )";
    final int _argCount = 11;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Bound to both of the first two placeholders. When false, "0 = 0" is true and anonymous and
    // non-anonymous rows both pass. When true, only rows with isForAnonymous = 1 pass. For
    // example, false binds (0, 0), which applies no filter.
    final int _tmp = isForAnonymous ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1 = isForAnonymous ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 3;
    // customer_id = 0 rows always pass this clause. A row also passes when customer_id equals
    // either currentCustomerId or userId.
    _statement.bindLong(_argIndex, currentCustomerId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 5;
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
    // With a non-null ettbId, rows whose etta_id is 6 pass regardless of their ettb_id. With a
    // null ettbId, no ettb filter applies.
    _argIndex = 7;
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
    // When hasBarcode is true, a row needs a non-null barcode and must not be etta_id 6 with an
    // ettb_id other than 5. When false, barcode plays no part in the filter.
    _argIndex = 11;
    final int _tmp_2 = hasBarcode ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_2);
    __db.assertNotSuspendingTransaction();
    // The contract rows and their related rows are read by separate queries. The transaction keeps
    // them consistent with each other, and it is committed only if every step completes.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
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
        // Rewinds to before the first row so the second pass sees every row again. Without this,
        // the second loop would start past the end and return an empty list.
        _cursor.moveToPosition(-1);
        // The second pass hands out the lists registered above. Related rows reach ContractF only
        // if these calls fill those lists in place.
        fetchCustomerProfiles(_collectionCustomerProfileEntities);
        fetchPredefinedContracts(_collectionPredefinedContractEntities);
        loadPrimaryGroups(_collectionPrimaryGroupEntities);
        loadSubGroups(_collectionSubGroupEntities);
        // The second pass builds one ContractF per cursor row, in cursor order.
        final List<ContractF> _result = new ArrayList<ContractF>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final ContractF _item;
          final ContractEntity _tmpContractEntity;
          // A contract entity is produced unless every column of the row is NULL. In that one case
          // contractEntity is null, but the relation lists are still set.
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfPriceCents) && _cursor.isNull(_cursorIndexOfIsForAnonymous) && _cursor.isNull(_cursorIndexOfEttaId) && _cursor.isNull(_cursorIndexOfEttbId) && _cursor.isNull(_cursorIndexOfEttb) && _cursor.isNull(_cursorIndexOfCounter) && _cursor.isNull(_cursorIndexOfMonthlyFlexable) && _cursor.isNull(_cursorIndexOfOperators) && _cursor.isNull(_cursorIndexOfCheaperProfilesList) && _cursor.isNull(_cursorIndexOfCustomerId) && _cursor.isNull(_cursorIndexOfPredefinedContractId) && _cursor.isNull(_cursorIndexOfMetropolin) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfBarcode) && _cursor.isNull(_cursorIndexOfPrimaryGroup) && _cursor.isNull(_cursorIndexOfSubGroup) && _cursor.isNull(_cursorIndexOfSubGroupId) && _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate)) {
            _tmpContractEntity = null;
          } else {
            final ValidityPeriod _tmpValidity_period;
            // ValidityPeriod is null only when is_active, validity_start_date and
            // validity_end_date are all NULL. If only a date is set, is_active is still read
            // through getInt.
            if (_cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate)) {
              _tmpValidity_period = null;
            } else {
              _tmpValidity_period = new ValidityPeriod();
              final boolean _tmpIsActive;
              _tmpIsActive = _cursor.getInt(_cursorIndexOfIsActive) != 0;
              _tmpValidity_period.isActive = _tmpIsActive;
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
            // id, priceCents, the ids and priority are read as plain ints with no NULL check.
            // customerId, predefinedContractId and the group fields keep NULL as null.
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
            _tmpContractEntity.operators = GsonConverter.fromJsonStringList(_tmp_4);
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfCheaperProfilesList)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfCheaperProfilesList);
            }
            _tmpContractEntity.cheaperProfilesList = GsonConverter.fromJsonIntegerList(_tmp_5);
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
            _tmpContractEntity.metropolin = GsonConverter.fromJsonMap(_tmp_6);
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
          // Keys are read with getLong here to match the LongSparseArray keys from the first pass.
          // The entity fields above are read with getInt.
          final Long _tmpKey_4;
          if (_cursor.isNull(_cursorIndexOfCustomerId)) {
            _tmpKey_4 = null;
          } else {
            _tmpKey_4 = _cursor.getLong(_cursorIndexOfCustomerId);
          }
          ArrayList<CustomerProfile> _tmpCustomerProfileEntitiesCollection = null;
          // Rows that share a key receive the same ArrayList instance. Changing one contract's
          // list therefore changes it for every contract with that key.
          if (_tmpKey_4 != null) {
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
          _item = new ContractF();
          _item.contractEntity = _tmpContractEntity;
          _item.customerProfileEntities = _tmpCustomerProfileEntitiesCollection;
          _item.predefinedContractEntities = _tmpPredefinedContractEntitiesCollection;
          _item.primaryGroupEntities = _tmpPrimaryGroupEntitiesCollection;
          _item.subGroupEntities = _tmpSubGroupEntitiesCollection;
          _result.add(_item);
        }
        // Marked successful only after every row is mapped. An exception before this point makes
        // endTransaction roll back.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }
}
