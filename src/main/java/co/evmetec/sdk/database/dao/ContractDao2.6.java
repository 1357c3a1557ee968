package co.evmetec.sdk.database.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import co.evmetec.sdk.database.converter.GsonConverter;
import co.evmetec.sdk.database.entity.ContractCustomerProfileCrossRef;
import co.evmetec.sdk.database.entity.ContractEntity;
import co.evmetec.sdk.database.entity.ContractF;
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
    private final EntityInsertionAdapter<ContractCustomerProfileCrossRef> __insertionAdapterOfContractCustomerProfileCrossRef;

    // Reads the filtered contracts together with their customer profiles, predefined contracts,
    // primary groups and sub groups inside one transaction.
    @Override
    public List<ContractF> findContractsFiltered(final boolean includeAnonymous,
            final int type1, final int type2, final int type3, final Integer ettAType,
            final Integer ettBType, final boolean onlyWithBarcode) {
        // Each nullable filter appears as "? IS NULL OR column = ?", so it takes two placeholders
        // and the same value is bound to both. A null ettAType or ettBType turns that clause off.
        // ettAType is compared with etta_id, and ettBType with predefined_contract_id.
        final String _sql = "SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And (customer_id = ? OR customer_id = ? OR customer_id = ?) AND (? IS NULL OR etta_id = ?) AND (? IS NULL OR predefined_contract_id =?) AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )";
        // The 10 here must match the number of "?" in the SQL. Adding or removing a filter means
        // changing the count and every index bound below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 10);
        int _argIndex = 1;
        // includeAnonymous is bound twice. When it is false, "? = 0" is true and the
        // isForAnonymous test is skipped. When it is true, only rows with isForAnonymous = 1
        // match.
        final int _tmp = includeAnonymous ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 3;
        // customer_id must equal one of type1, type2 or type3. To match fewer values, pass the
        // same value more than once.
        _statement.bindLong(_argIndex, type1);
        _argIndex = 4;
        _statement.bindLong(_argIndex, type2);
        _argIndex = 5;
        _statement.bindLong(_argIndex, type3);
        _argIndex = 6;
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
        // When onlyWithBarcode is set, only rows with a non-null barcode match. Rows with etta_id
        // 6 and ettb_id 5 are also dropped, even if they have a barcode.
        final int _tmp_1 = onlyWithBarcode ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp_1);
        // A blocking read is not allowed inside a suspending transaction, so that case is rejected
        // before the transaction begins.
        __db.assertNotSuspendingTransaction();
        // The contracts and their four relations are read by several queries, so one transaction
        // keeps them consistent with each other. It is marked successful only after the whole
        // result is built.
        __db.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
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
                // Primary groups are keyed on the primary_group column, but sub groups are keyed
                // on sub_group_id, not on sub_group.
                final int _cursorIndexOfPrimaryGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_group");
                final int _cursorIndexOfSubGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_group");
                final int _cursorIndexOfSubGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_group_id");
                final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
                final int _cursorIndexOfValidityStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
                final int _cursorIndexOfValidityEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
                final LongSparseArray<ArrayList<CustomerProfile>> _collectionCustomer = new LongSparseArray<ArrayList<CustomerProfile>>();
                final LongSparseArray<ArrayList<PredefinedContract>> _collectionPredefineContract = new LongSparseArray<ArrayList<PredefinedContract>>();
                final LongSparseArray<ArrayList<PrimaryGroup>> _collectionContractPrimaryGroup = new LongSparseArray<ArrayList<PrimaryGroup>>();
                final LongSparseArray<ArrayList<SubGroup>> _collectionSubGroup = new LongSparseArray<ArrayList<SubGroup>>();
                while (_cursor.moveToNext()) {
                    // Only non-null keys get an entry, and each key is added once however many
                    // rows share it. So a contract with no customer_id adds nothing to the
                    // customer lookup.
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
                // Both passes read the same rows, so the first pass must collect every key before
                // the related rows are loaded. Rewinding to -1 makes the next moveToNext land on
                // the first row. Without it the second loop would build an empty result.
                _cursor.moveToPosition(-1);
                // The related rows are loaded in separate queries, one per relation, keyed by the
                // ids collected above. Each result row then receives whatever list is stored under
                // its key. Rows that share a key share the same list instance.
                fetchCustomerProfiles(_collectionCustomer);
                fetchPredefinedContracts(_collectionPredefineContract);
                loadPrimaryGroups(_collectionContractPrimaryGroup);
                loadSubGroups(_collectionSubGroup);
                // The cursor's row count is only a capacity hint, and every row adds exactly one
                // item.
                final List<ContractF> _result = new ArrayList<ContractF>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final ContractF _item;
                    final ContractEntity _tmpContract;
                    // A row whose columns are all null yields a ContractF with a null
                    // contractEntity. Its relation lists are still filled from the keys.
                    if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfPriceCents) && _cursor.isNull(_cursorIndexOfIsForAnonymous) && _cursor.isNull(_cursorIndexOfEttA) && _cursor.isNull(_cursorIndexOfEttB) && _cursor.isNull(_cursorIndexOfEttBCount) && _cursor.isNull(_cursorIndexOfCounterValue) && _cursor.isNull(_cursorIndexOfMonthlyFlexable) && _cursor.isNull(_cursorIndexOfOperators) && _cursor.isNull(_cursorIndexOfCheaperProfilesLst) && _cursor.isNull(_cursorIndexOfCustomerId) && _cursor.isNull(_cursorIndexOfPredefinedContractId) && _cursor.isNull(_cursorIndexOfMetropolin) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfBarcode) && _cursor.isNull(_cursorIndexOfPrimaryGroup) && _cursor.isNull(_cursorIndexOfSubGroup) && _cursor.isNull(_cursorIndexOfSubGroupId) && _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate)) {
                        _tmpContract = null;
                    } else {
                        final ValidityPeriod _tmpValidity_period;
                        // validity_period is null only when is_active and both date columns are
                        // all null. If any one of them has a value, all three are read into a new
                        // ValidityPeriod.
                        if (_cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate)) {
                            _tmpValidity_period = null;
                        } else {
                            _tmpValidity_period = new ValidityPeriod();
                            final boolean _tmpUnlimited;
                            final int _tmp_2;
                            _tmp_2 = _cursor.getInt(_cursorIndexOfIsActive);
                            // Booleans are stored as integers, and any non-zero value reads as
                            // true. For example, 1 and 2 both give unlimited = true.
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
                        _tmpContract = new ContractEntity();
                        // Non-nullable int fields are read with getInt and no null check, unlike
                        // the Integer fields further down.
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
                        // JSON text columns go through GsonConverter. A null column is passed on
                        // as null, and the result depends on the converter.
                        _tmpContract.operators = GsonConverter.fromJsonStringList(_tmp_5);
                        final String _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfCheaperProfilesLst)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getString(_cursorIndexOfCheaperProfilesLst);
                        }
                        _tmpContract.cheaperProfilesList = GsonConverter.fromJsonIntegerList(_tmp_6);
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
                        _tmpContract.metropolin = GsonConverter.fromJsonMap(_tmp_7);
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
                    // Every non-null key was given a list in the first pass, so this lookup finds
                    // it. A null key gets a fresh empty list instead, so the relation lists are
                    // not null in either case.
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
                    _item = new ContractF();
                    _item.contractEntity = _tmpContract;
                    _item.customerProfileEntities = _tmpCustomerProfileEntitiesCollection;
                    _item.predefinedContractEntities = _tmpPredefinedContractEntitiesCollection;
                    _item.primaryGroupEntities = _tmpPrimaryGroupEntitiesCollection;
                    _item.subGroupEntities = _tmpSubGroupEntitiesCollection;
                    _result.add(_item);
                }
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                // The cursor is closed and the statement released even when mapping throws. After
                // release, the statement must not be used again.
                _cursor.close();
                _statement.release();
            }
        } finally {
            // When no success mark was set, for example after an exception, ending the transaction
            // rolls it back.
            __db.endTransaction();
        }
    }
}
