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
 * Reads run on the RoomDatabase held in the database field.
 */
public final class ContractDao2 extends ContractDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<CustomerProfile> customerProfileInsertionAdapter;

    private final EntityInsertionAdapter<ContractKey> contractLinkInsertionAdapter;

    // Finds contracts filtered by the anonymity flag, either of two customer ids, the primary group
    // and, optionally, a usable barcode; each row is returned with its related profiles and groups.
    @Override
    public List<ContractF> findContractsWithFlag(boolean isForAnonymous, int customerId, int otherCustomerId, int primaryGroup,
                                                 boolean requireBarcode) {
        // Each flag is bound into the query twice. "? = 0" switches a filter off, so
        // isForAnonymous false binds 0 and 0, and rows of both anonymity values are returned. True
        // binds 1 and 1, and only rows with isForAnonymous = 1 are returned. requireBarcode works
        // the same way for the last clause.
        final String _sql = "SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And ( customer_id = ? OR customer_id = ?) AND primary_group = ? AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )";
        // The 6 is the count of "?" in the SQL. It has to change together with the query and the
        // bind calls below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
        int _argIndex = 1;
        // The same 0/1 value fills both anonymity placeholders, 1 and 2.
        final int _tmp = isForAnonymous ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 3;
        // If both customer ids are the same value, the OR only matches that one id.
        _statement.bindLong(_argIndex, customerId);
        _argIndex = 4;
        _statement.bindLong(_argIndex, otherCustomerId);
        _argIndex = 5;
        _statement.bindLong(_argIndex, primaryGroup);
        _argIndex = 6;
        final int _tmp_1 = requireBarcode ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp_1);
        // The main query and the four relation loads run in one transaction, so they all see the
        // same rows. Without it, a write between them could leave a contract without its related
        // rows.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The cursor is walked twice, so it must stay positionable after the first full pass.
            // The true argument lets Room copy the rows into memory for that.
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
                // LongSparseArray keys are longs, so the relation keys are read with getLong even
                // though the entity fields hold ints.
                final LongSparseArray<ArrayList<CustomerProfile>> _collectionCustomerProfiles = new LongSparseArray<ArrayList<CustomerProfile>>();
                final LongSparseArray<ArrayList<PredefinedContract>> _collectionPredefinedContracts = new LongSparseArray<ArrayList<PredefinedContract>>();
                final LongSparseArray<ArrayList<PrimaryGroup>> _collectionPrimaryGroups = new LongSparseArray<ArrayList<PrimaryGroup>>();
                // Sub groups are keyed by sub_group_id, not sub_group. Primary groups are keyed by
                // the primary_group column itself.
                final LongSparseArray<ArrayList<SubGroup>> _collectionSubGroups = new LongSparseArray<ArrayList<SubGroup>>();
                // The first pass only gathers the distinct relation keys, each mapped to one empty
                // list. Rows with a NULL key add nothing, and a repeated key keeps the list
                // already there.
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
                // The first pass leaves the cursor after the last row. Without rewinding to -1,
                // the second loop's moveToNext would fail at once and the result would be empty.
                _cursor.moveToPosition(-1);
                // The four relation loads must run between the two passes. The second pass reads
                // the lists out of these maps, so if they ran later every contract would get empty
                // lists.
                fetchCustomerProfiles(_collectionCustomerProfiles);
                fetchPredefinedContracts(_collectionPredefinedContracts);
                loadPrimaryGroups(_collectionPrimaryGroups);
                loadSubGroups(_collectionSubGroups);
                // The cursor count is used only to size the list. One ContractF is added per row,
                // including rows whose entity is null.
                final List<ContractF> _result = new java.util.ArrayList<ContractF>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    ContractEntity _tmpContractEntity;
                    final boolean _tmp_2;
                    // The entity is null only when every one of the 21 columns is NULL. If even
                    // one column has a value, a full entity is built, and the NULL integer and
                    // boolean columns come back from getInt as 0 and false.
                    _tmp_2 = _cursor.isNull(_cursorIndexOfId0) && _cursor.isNull(_cursorIndexOfPriceCents) && _cursor.isNull(_cursorIndexOfIsForAnonymous) && _cursor.isNull(_cursorIndexOfEttAId) && _cursor.isNull(_cursorIndexOfEttBId) && _cursor.isNull(_cursorIndexOfEttB) && _cursor.isNull(_cursorIndexOfCounterValue) && _cursor.isNull(_cursorIndexOfMonthlyFlexable) && _cursor.isNull(_cursorIndexOfOperators) && _cursor.isNull(_cursorIndexOfCheaperProfiles) && _cursor.isNull(_cursorIndexOfCustomerId) && _cursor.isNull(_cursorIndexOfPredefinedContractId) && _cursor.isNull(_cursorIndexOfMetropolin) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfBarcode) && _cursor.isNull(_cursorIndexOfPrimaryGroup) && _cursor.isNull(_cursorIndexOfSubGroup) && _cursor.isNull(_cursorIndexOfSubGroupId) && _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate);
                    if (_tmp_2) {
                        _tmpContractEntity = null;
                    } else {
                        ValidityPeriod _tmpValidityPeriod;
                        final boolean _tmp_9;
                        // The validity period is null only when is_active and both dates are all
                        // NULL. Otherwise a NULL is_active is read as 0, so unlimited becomes
                        // false.
                        _tmp_9 = _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfValidityStartDate) && _cursor.isNull(_cursorIndexOfValidityEndDate);
                        if (_tmp_9) {
                            _tmpValidityPeriod = null;
                        } else {
                            _tmpValidityPeriod = new ValidityPeriod();
                            final int _tmp_3;
                            _tmp_3 = _cursor.getInt(_cursorIndexOfIsActive);
                            // The is_active column feeds the unlimited field.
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
                        // A NULL column is passed on to the converter as null. What comes back
                        // then is up to GsonConverter.
                        _tmpContractEntity.operators = GsonConverter.toOperators(_tmp_6);
                        final String _tmp_7;
                        if (_cursor.isNull(_cursorIndexOfCheaperProfiles)) {
                            _tmp_7 = null;
                        } else {
                            _tmp_7 = _cursor.getString(_cursorIndexOfCheaperProfiles);
                        }
                        _tmpContractEntity.cheaperProfilesList = GsonConverter.toCheaperProfiles(_tmp_7);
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
                        _tmpContractEntity.metropolin = GsonConverter.toMetropolin(_tmp_8);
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
                    // Rows with the same customer_id get the same list object from the map, so
                    // changing one contract's profile list also changes it for the others. A NULL
                    // key gets a new empty list that is not in the map, never null.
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
                    final ContractF _item = new ContractF();
                    _item.contractEntity = _tmpContractEntity;
                    _item.customerProfileEntities = _tmpCustomerProfilesCollection;
                    _item.predefinedContractEntities = _tmpPredefinedContractsCollection;
                    _item.primaryGroupEntities = _tmpPrimaryGroupsCollection;
                    _item.subGroupEntities = _tmpSubGroupsCollection;
                    _result.add(_item);
                }
                // The transaction is marked successful only after every row is mapped. If an
                // exception is thrown earlier, endTransaction runs without it.
                database.setTransactionSuccessful();
                return _result;
            } finally {
                // The cursor is closed and the statement goes back to the RoomSQLiteQuery pool on
                // every path. _statement must not be used after release.
                _cursor.close();
                _statement.release();
            }
        } finally {
            // This is in the outer finally, so it runs even when the cursor could not be opened.
            database.endTransaction();
        }
    }
}
