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

/**
 * Room DAO for contracts that builds ContractF results by joining relation lists in memory.
 */
public final class ContractDao2 extends ContractDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<CustomerProfile> __insertionAdapterOfCustomerProfile;
    private final EntityInsertionAdapter<ContractKey> __insertionAdapterOfContractKey;

    // Loads one contract by id, together with its customer profiles, predefined contracts
    // and groups, inside a single transaction.
    @Override
    public ContractF getContract(int contractId) {
        try {
            final String _sql = "SELECT * FROM contracts WHERE id =?";
            // The statement takes exactly one bound argument, the contract id at index 1.
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
            int _argIndex = 1;
            _statement.bindLong(_argIndex, contractId);
            // Blocks use from inside a suspending transaction before a blocking one is opened.
            __db.assertNotSuspendingTransaction();
            // The transaction spans the main query and all relation queries, so they read one
            // consistent state of the database.
            __db.beginTransaction();
            try {
                // Relation fields are filled manually below instead of by the query itself.
                final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
                try {
                    // Column indexes are resolved once by name. A missing column throws here,
                    // before any row is read.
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
                    // Each map is keyed by a foreign-key value and holds the related rows found
                    // for that key.
                    final LongSparseArray<ArrayList<CustomerProfile>> _collectionCustomerProfiles = new LongSparseArray<ArrayList<CustomerProfile>>();
                    final LongSparseArray<ArrayList<PredefinedContract>> _collectionProfiles = new LongSparseArray<ArrayList<PredefinedContract>>();
                    final LongSparseArray<ArrayList<PrimaryGroup>> _collectionPrimaryGroups = new LongSparseArray<ArrayList<PrimaryGroup>>();
                    final LongSparseArray<ArrayList<SubGroup>> _collectionSubGroups = new LongSparseArray<ArrayList<SubGroup>>();
                    // First pass: gathers each distinct non-null foreign key into its map with an
                    // empty list. Null keys are skipped, so no relation query is made for them.
                    while (_cursor.moveToNext()) {
                        final Long _tmpKey;
                        if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                            _tmpKey = null;
                        } else {
                            _tmpKey = _cursor.getLong(_cursorIndexOfCustomerId);
                        }
                        if (_tmpKey != null) {
                            // The containsKey check keeps an existing list if the same key shows
                            // up in more than one row.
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
                        // primary_group is used both as a plain entity field and as the key of the
                        // primary-group relation.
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
                        // The sub-group relation is keyed by sub_group_id, not by the sub_group
                        // column, which is copied into the entity as a plain value.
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
                    // Rewinds the cursor after the key-collection pass so the row can be read
                    // again; moveToFirst below positions it anyway.
                    _cursor.moveToPosition(-1);
                    // Related rows are loaded in batches into the key maps before the contract is
                    // built, so each list taken from a map below is already filled.
                    __fetchRelationshipcustomerProfileAsCoEvmetecSdkDatabaseEntityCustomerProfile(_collectionCustomerProfiles);
                    __fetchRelationshippredefinedContractAsCoEvmetecSdkDatabaseEntityPredefinedContract(_collectionProfiles);
                    __fetchRelationshipprimaryGroupAsCoEvmetecSdkDatabaseEntityPrimaryGroup(_collectionPrimaryGroups);
                    __fetchRelationshipsubGroupAsCoEvmetecSdkDatabaseEntitySubGroup(_collectionSubGroups);
                    final ContractF _result;
                    // Only the first row is turned into a result. With no matching row the method
                    // returns null, not an empty ContractF.
                    if(_cursor.moveToFirst()) {
                        final ContractEntity _tmpContract;
                        // The contract entity is null only when every column is null. Even then
                        // the ContractF is still built and keeps the relation lists.
                        if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfPriceCents) && _cursor.isNull(_cursorIndexOfIsForAnonymous) && _cursor.isNull(_cursorIndexOfETTAId) && _cursor.isNull(_cursorIndexOfETTBId) && _cursor.isNull(_cursorIndexOfETTB) && _cursor.isNull(_cursorIndexOfCounterValue) && _cursor.isNull(_cursorIndexOfMonthlyFlexable) && _cursor.isNull(_cursorIndexOfOperators) && _cursor.isNull(_cursorIndexOfCheaperProfilesList) && _cursor.isNull(_cursorIndexOfCustomerId) && _cursor.isNull(_cursorIndexOfPredefinedContractId) && _cursor.isNull(_cursorIndexOfMetropolin) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfBarcode) && _cursor.isNull(_cursorIndexOfPrimaryGroup) && _cursor.isNull(_cursorIndexOfSubGroup) && _cursor.isNull(_cursorIndexOfSubGroupId) && _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfEndDate))) {
                            final ValidityPeriod _tmpValidity_period;
                            // The embedded ValidityPeriod is null only when is_active and both
                            // dates are null. If any one of them is set, an object is created and
                            // the others take defaults.
                            if (_cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfEndDate)) {
                                _tmpValidity_period = null;
                            } else {
                                _tmpValidity_period = new ValidityPeriod();
                                final int _tmp;
                                // A null is_active reads as 0 from SQLite, so unlimited becomes
                                // false. The is_active column holds the unlimited flag.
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
                            // Non-nullable int columns read as 0 when null. Only the boxed fields
                            // below keep null.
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
                            // A null operators string is passed to the converter as null. The
                            // result depends on GsonConverter.
                            _tmpContract.operators = GsonConverter.fromJsonStringList(_tmp_3);
                            final String _tmp_4;
                            if (_cursor.isNull(_cursorIndexOfCheaperProfilesList)) {
                                _tmp_4 = null;
                            } else {
                                _tmp_4 = _cursor.getString(_cursorIndexOfCheaperProfilesList);
                            }
                            _tmpContract.cheaperProfilesList = GsonConverter.fromJsonIntegerList(_tmp_4);
                            if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                                _tmpContract.customerId = null;
                            } else {
                                // The key passes read this column as a long, but the entity stores
                                // it as an int. Ids beyond the int range would not match between
                                // the two.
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
                            _tmpContract.metropolin = GsonConverter.fromJsonMap(_tmp_5);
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
                        final ArrayList<CustomerProfile> _tmpProfileList;
                        final Long _tmpKey_4;
                        if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                            _tmpKey_4 = null;
                        } else {
                            _tmpKey_4 = _cursor.getLong(_cursorIndexOfCustomerId);
                        }
                        // A non-null key takes the list filled by the fetch pass. A null key gets
                        // a fresh empty list, so these fields are never null for a null key.
                        if (_tmpKey_4 != null) {
                            _tmpProfileList = _collectionCustomerProfiles.get(_tmpKey_4);
                        } else {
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
                            _tmpSubGroupList = new ArrayList<SubGroup>();
                        }
                        _result = new ContractF();
                        _result.contractEntity = _tmpContract;
                        _result.customerProfileEntities = _tmpProfileList;
                        _result.predefinedContractEntities = _tmpProfileList_1;
                        _result.primaryGroupEntities = _tmpPrimaryGroupList;
                        _result.subGroupEntities = _tmpSubGroupList;
                    } else {
                        _result = null;
                    }
                    // Marks the transaction successful before returning, so endTransaction
                    // commits. Any exception skips this line, and the transaction is rolled back.
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    // The cursor is closed and the statement is released back to Room's query pool
                    // on every path. The statement must not be used after release.
                    _cursor.close();
                    _statement.release();
                }
            } finally {
                // Runs after the inner finally, so the cursor is closed before the transaction
                // ends.
                __db.endTransaction();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

}
