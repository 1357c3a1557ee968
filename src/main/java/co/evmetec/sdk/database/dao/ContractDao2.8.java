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

public final class ContractDao2 extends ContractDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<CustomerProfile> __insertionAdapterOfCustomerProfile;
  private final EntityInsertionAdapter<ContractKey> __insertionAdapterOfContractKey;

  @Override
  public List<ContractF> findContractsLegacyShort(
      boolean anonymous, int countryId, Integer providerId,
      Integer areaId, Integer areaGroupId, boolean isShowQr) {
    // Each nullable filter is written as "? IS NULL OR col = ?", so its value is bound twice, and
    // the ten placeholders must be bound in exactly this order. A null filter matches every row.
    // When areaId is set, rows with etta_id 6 still pass whatever their ettb_id.
    final String _sql = "SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And (customer_id = 0 OR customer_id = ?) AND (? IS NULL OR etta_id = ?) AND (? IS NULL OR etta_id = 6 OR ettb_id =?) AND (? IS NULL OR predefined_contract_id =?) AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )";
    // The 10 must equal the number of placeholders in the query above. Adding a filter means
    // raising it and binding the extra slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 10);
    // Slots 1 and 2 both take the anonymous flag. False (0) disables the filter. True keeps only
    // rows whose isForAnonymous is 1.
    int _argIndex = 1;
    final int _tmp = anonymous ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1 = anonymous ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    // countryId is compared with customer_id. Rows with customer_id 0 match any value passed here.
    _argIndex = 3;
    _statement.bindLong(_argIndex, countryId);
    _argIndex = 4;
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
    // When isShowQr is true, only rows with a barcode are kept, except those with etta_id 6 and
    // ettb_id 5. False keeps all rows.
    _argIndex = 10;
    final int _tmp_2 = isShowQr ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_2);
    __db.assertNotSuspendingTransaction();
    // The contract query and the four related lookups run in one transaction, so they read the
    // same state of the database.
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
        // Each map is keyed by a contract column value and ends up holding the related rows for
        // that key. Keying by value means a key shared by many contracts is looked up only once.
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
        // Rewinds to before the first row, so the next moveToNext() starts the second pass at row
        // 0 instead of returning false.
        _cursor.moveToPosition(-1);
        // These calls must run after every key has been collected and before the second pass reads
        // the lists back.
        fetchCustomerProfiles(_collectionCustomerProfiles);
        fetchPredefinedContracts(_collectionPredefinedContracts);
        loadPrimaryGroups(_collectionPrimaryGroups);
        loadSubGroups(_collectionSubGroups);
        // The result keeps the cursor's row order, one ContractF per row.
        final List<ContractF> _result = new ArrayList<ContractF>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final ContractF _item;
          final ContractEntity _tmpContract;
          // The contract is null only when every column of the row is null. A single non-null
          // column builds an entity, and the remaining null columns are read through getInt.
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfPriceCents) && _cursor.isNull(_cursorIndexOfIsForAnonymous) && _cursor.isNull(_cursorIndexOfEttaId) && _cursor.isNull(_cursorIndexOfEttbId) && _cursor.isNull(_cursorIndexOfEttb) && _cursor.isNull(_cursorIndexOfCounterValue) && _cursor.isNull(_cursorIndexOfMonthlyFlexable) && _cursor.isNull(_cursorIndexOfOperators) && _cursor.isNull(_cursorIndexOfCheaperProfilesList) && _cursor.isNull(_cursorIndexOfCustomerId) && _cursor.isNull(_cursorIndexOfPredefinedContractId) && _cursor.isNull(_cursorIndexOfMetropolin) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfBarcode) && _cursor.isNull(_cursorIndexOfPrimaryGroup) && _cursor.isNull(_cursorIndexOfSubGroup) && _cursor.isNull(_cursorIndexOfSubGroupId) && _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate)) {
            _tmpContract = null;
          } else {
            final ValidityPeriod _tmpValidity_period;
            // The validity period stays null only when all three of its columns are null.
            if (_cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate)) {
              _tmpValidity_period = null;
            } else {
              _tmpValidity_period = new ValidityPeriod();
              final boolean _tmpIs_active;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfIsActive);
              _tmpIs_active = _tmp_7 != 0;
              // The is_active column is stored into the unlimited field.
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
            // Non-nullable fields are read with getInt without a null check. Nullable Integer
            // fields below check isNull first so null survives instead of becoming 0.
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
            // The JSON text columns are handed to GsonConverter as read, including null when the
            // column is null.
            _tmpContract.operators = GsonConverter.fromJsonStringList(_tmp_4);
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfCheaperProfilesList)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfCheaperProfilesList);
            }
            _tmpContract.cheaperProfilesList = GsonConverter.fromJsonIntegerList(_tmp_5);
            final Integer _tmpCustomerId;
            if (_cursor.isNull(_cursorIndexOfCustomerId)) {
              _tmpCustomerId = null;
            } else {
              _tmpCustomerId = _cursor.getInt(_cursorIndexOfCustomerId);
            }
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
            _tmpContract.metropolin = GsonConverter.fromJsonMap(_tmp_6);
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
          // Keys are read again from the current row, because the first pass kept only the map,
          // not a per-row key.
          final Long _tmpKey_4;
          if (_cursor.isNull(_cursorIndexOfCustomerId)) {
            _tmpKey_4 = null;
          } else {
            _tmpKey_4 = _cursor.getLong(_cursorIndexOfCustomerId);
          }
          final ArrayList<CustomerProfile> _tmpCustomerProfilesCollection;
          if (_tmpKey_4 != null) {
            // Every non-null key was put into the map in the first pass. Contracts with the same
            // customer_id get the very same list object, so changing one contract's list changes
            // the others.
            _tmpCustomerProfilesCollection = _collectionCustomerProfiles.get(_tmpKey_4);
          } else {
            // A null key gives a fresh empty list, so this field is never null because of a
            // missing key.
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
          _item = new ContractF();
          _item.contractEntity = _tmpContract;
          _item.customerProfileEntities = _tmpCustomerProfilesCollection;
          _item.predefinedContractEntities = _tmpPredefinedContractsCollection;
          _item.primaryGroupEntities = _tmpPrimaryGroupsCollection;
          _item.subGroupEntities = _tmpSubGroupsCollection;
          _result.add(_item);
        }
        // Marked successful only after every row is built. An exception skips this line, and
        // endTransaction then rolls back.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // Closing the cursor and releasing the statement back to the query pool happen before
        // endTransaction in the outer finally, on success or failure.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

}
