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

/**
 * Room-style implementation of ContractDao. Each query runs in its own transaction and fills the
 * related entity lists before it returns.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContractDao2 extends ContractDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CustomerProfile> customerProfileInsertionAdapter;

  private final EntityInsertionAdapter<ContractKey> __insertionAdapterOfContractKey;

  // Returns contracts with customer_id = 0 that match every given filter. A null Integer or a
  // false flag turns that filter off; it never matches rows where the column is NULL.
  @Override
  public List<ContractF> findContractsLegacyBasic(boolean isAnonymous, Integer etta_id,
      Integer ettb_id, Integer predefinedContractId, boolean filterMissingBarcodes) {
    // Each optional filter uses its value twice ("? IS NULL OR col = ?"), so the nine placeholders
    // must be bound in this exact order. When ettb_id is given, rows with etta_id = 6 pass
    // whatever their ettb_id. The barcode filter also drops rows with etta_id = 6 and ettb_id = 5;
    // a NULL ettb_id on such a row makes the comparison NULL, so that row is dropped too.
    final String _sql = "SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And customer_id = 0 AND (? IS NULL OR etta_id = ?) AND (? IS NULL OR etta_id = 6 OR ettb_id =?) AND (? IS NULL OR predefined_contract_id =?) AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )";
    final int _argCount = 9;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Bound to both of the first two placeholders. false gives "0 = 0", which keeps every row.
    // true gives "1 = isForAnonymous", which keeps only anonymous contracts.
    final int _tmp = isAnonymous ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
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
    final int _tmp_1 = filterMissingBarcodes ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    // The main query and the four relation loads below share one transaction, so they all read the
    // same data.
    __db.assertNotSuspendingTransaction();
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
        // One list per distinct foreign key. The first pass creates the keys, the load calls fill
        // them, and the second pass hands them out.
        final LongSparseArray<ArrayList<CustomerProfile>> _collectionCustomerProfileEntity = new LongSparseArray<ArrayList<CustomerProfile>>();
        final LongSparseArray<ArrayList<PredefinedContract>> _collectionPredefinedContractEntity = new LongSparseArray<ArrayList<PredefinedContract>>();
        final LongSparseArray<ArrayList<PrimaryGroup>> _collectionPrimaryGroupEntity = new LongSparseArray<ArrayList<PrimaryGroup>>();
        final LongSparseArray<ArrayList<SubGroup>> _collectionSubGroupEntity = new LongSparseArray<ArrayList<SubGroup>>();
        // The first pass only gathers keys. Rows with a NULL key add nothing, and a repeated key
        // keeps the list already created for it.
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
          // Primary groups are keyed by the primary_group column itself.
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
          // Sub groups are keyed by sub_group_id, not by the sub_group column.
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
        // Rewinds to just before the first row. Without this, the second loop would start at the
        // end and return an empty list.
        _cursor.moveToPosition(-1);
        // These must run before the second pass, or every ContractF would get empty relation
        // lists.
        loadCustomerProfiles(_collectionCustomerProfileEntity);
        loadPredefinedContracts(_collectionPredefinedContractEntity);
        loadPrimaryGroups(_collectionPrimaryGroupEntity);
        loadSubGroups(_collectionSubGroupEntity);
        // Sized to the row count, since every row adds exactly one ContractF.
        final List<ContractF> _result = new ArrayList<ContractF>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final ContractEntity _item;
          // The entity is null only when every column is NULL. The ContractF is still added,
          // holding its relation lists.
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfPriceCents) && _cursor.isNull(_cursorIndexOfIsForAnonymous) && _cursor.isNull(_cursorIndexOfEttaId) && _cursor.isNull(_cursorIndexOfEttbId) && _cursor.isNull(_cursorIndexOfEttb) && _cursor.isNull(_cursorIndexOfCounterValue) && _cursor.isNull(_cursorIndexOfMonthlyFlexable) && _cursor.isNull(_cursorIndexOfOperators) && _cursor.isNull(_cursorIndexOfCheaperProfilesList) && _cursor.isNull(_cursorIndexOfCustomerId) && _cursor.isNull(_cursorIndexOfPredefinedContractId) && _cursor.isNull(_cursorIndexOfMetropolin) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfBarcode) && _cursor.isNull(_cursorIndexOfPrimaryGroup) && _cursor.isNull(_cursorIndexOfSubGroup) && _cursor.isNull(_cursorIndexOfSubGroupId) && _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate)) {
            _item = null;
          } else {
            final ValidityPeriod _tmpValidity_period;
            // The embedded period is built unless all three of its columns are NULL. A NULL
            // is_active next to a set date reads as 0, which gives false.
            if (_cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate)) {
              _tmpValidity_period = null;
            } else {
              _tmpValidity_period = new ValidityPeriod();
              final boolean _tmpIsActive;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfIsActive);
              _tmpIsActive = _tmp_7 != 0;
              _tmpValidity_period.isActive = _tmpIsActive;
              if (_cursor.isNull(_cursorIndexOfValidityStartDate)) {
                _tmpValidity_period.validityStartDate = null;
              } else {
                _tmpValidity_period.validityStartDate = _cursor.getString(_cursorIndexOfValidityStartDate);
              }
              if (_cursor.isNull(_cursorIndexOfValidityEndDate)) {
                _tmpValidity_period.validityEndDate = null;
              } else {
                _tmpValidity_period.validityEndDate = _cursor.getString(_cursorIndexOfValidityEndDate);
              }
            }
            _item = new ContractEntity();
            // Integer columns read into primitives turn NULL into 0.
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
            // The JSON-encoded columns go through GsonConverter, and a NULL column is passed as a
            // null string.
            _item.operators = GsonConverter.fromJsonStringList(_tmp_4);
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfCheaperProfilesList)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfCheaperProfilesList);
            }
            _item.cheaperProfilesList = GsonConverter.fromJsonIntegerList(_tmp_5);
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
            _item.metropolin = GsonConverter.fromJsonMap(_tmp_6);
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
          // A pre-created list is looked up here. Rows with the same key get the same ArrayList
          // instance. The query fixes customer_id to 0, so every row shares one customer profile
          // list, and changing it through one ContractF changes it for all.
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
          final ContractF _tmpItem_1 = new ContractF();
          _tmpItem_1.contractEntity = _item;
          _tmpItem_1.customerProfileEntities = _tmpCustomerProfileEntitiesCollection;
          _tmpItem_1.predefinedContractEntities = _tmpPredefinedContractEntitiesCollection;
          _tmpItem_1.primaryGroupEntities = _tmpPrimaryGroupEntitiesCollection;
          _tmpItem_1.subGroupEntities = _tmpSubGroupEntitiesCollection;
          _result.add(_tmpItem_1);
        }
        // Marked successful only after every row is built. An exception before this point ends the
        // transaction without committing.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor is closed and the statement is released back to Room's pool before the
        // transaction ends, on success or on failure.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

}
