package co.evmetec.sdk.database.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;

import co.evmetec.sdk.database.converter.GsonConverter;
import co.evmetec.sdk.database.entity.ContractEntity;
import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.database.entity.ContractKey;
import co.evmetec.sdk.database.entity.CustomerProfile;
import co.evmetec.sdk.database.entity.GroupTree;
import co.evmetec.sdk.database.entity.PredefinedContract;
import co.evmetec.sdk.database.entity.PrimaryGroup;
import co.evmetec.sdk.database.entity.SubGroup;
import co.evmetec.sdk.database.entity.ValidityPeriod;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Reads rows together with their related rows in two passes over one cursor: the first pass
 * gathers the keys, each relation is then loaded in one batch, and the second pass builds the
 * wrapper objects.
 */
public final class ContractDao2 extends ContractDao {

    private final RoomDatabase __db;

    private final EntityInsertionAdapter<PredefinedContract> __insertionAdapterOfPredefinedContract;

    private final EntityInsertionAdapter<CustomerProfile> __insertionAdapterOfCustomerProfile;

    private final EntityInsertionAdapter<ContractKey> __insertionAdapterOfContractKey;

    /**
     * Returns one GroupTree per matching primary group row, ordered by the "order" column, each
     * with its sub groups.
     */
    @Override
    public List<GroupTree> findContractSummariesByRange(final boolean isVaadiim,
                                                        final int customerId1, final int customerId2, final int customerId3) {
        // The flag is bound twice. With 0 the anonymous filter is off; with 1 only rows whose
        // isForAnonymous is 1 pass. Passing the same customer id more than once matches fewer
        // customers. "order" is quoted because it is an SQL keyword.
        final String _sql = "SELECT * FROM contract_primary_group WHERE (? = 0 OR ? = isForAnonymous) And (customer_id = ? OR customer_id = ? OR customer_id = ?) ORDER BY \"order\"";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        // SQLite parameters are 1-based, and the bind order must follow the placeholders in the
        // SQL.
        int _argIndex = 1;
        final int _tmp = isVaadiim ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 3;
        _statement.bindLong(_argIndex, customerId1);
        _argIndex = 4;
        _statement.bindLong(_argIndex, customerId2);
        _argIndex = 5;
        _statement.bindLong(_argIndex, customerId3);
        // Room rejects this blocking call from inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        // The transaction keeps the parent query and the sub group load on one consistent view of
        // the data. It only reads, and it is marked successful once the whole result is built.
        __db.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
            try {
                // Fails at once if the table lacks one of these columns, so nothing is mapped from
                // a wrong index.
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
                final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
                final int _cursorIndexOfIsVaadiim = CursorUtil.getColumnIndexOrThrow(_cursor, "isForAnonymous");
                final int _cursorIndexOfIsStoredValue = CursorUtil.getColumnIndexOrThrow(_cursor, "is_stored_value");
                // One list per distinct group id. Rows that share an id also share the same list
                // object.
                final LongSparseArray<ArrayList<SubGroup>> _collectionSubGroup = new LongSparseArray<ArrayList<SubGroup>>();
                // The first pass only gathers keys, so the sub groups are loaded in one batch
                // rather than with one query per row.
                while (_cursor.moveToNext()) {
                    final Long _tmpKey;
                    if (_cursor.isNull(_cursorIndexOfId)) {
                        _tmpKey = null;
                    } else {
                        _tmpKey = _cursor.getLong(_cursorIndexOfId);
                    }
                    // A null id has no children to load and gets no map entry.
                    if (_tmpKey != null) {
                        if (!_collectionSubGroup.containsKey(_tmpKey)) {
                            _collectionSubGroup.put(_tmpKey, new ArrayList<SubGroup>());
                        }
                    }
                }
                // Rewinds to before the first row, so the second pass's moveToNext starts at row 0
                // again.
                _cursor.moveToPosition(-1);
                // Must run before the second pass. That pass reads back the same list objects, so
                // the sub groups have to be added to them in place here.
                fetchSubGroupsByPrimaryGroup(_collectionSubGroup);
                final List<GroupTree> _result = new ArrayList<GroupTree>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final PrimaryGroup _item;
                    // A row whose columns are all null gives a null primary group, but a GroupTree
                    // is still added for it.
                    final boolean _tmpIsNull = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfOrder) && _cursor.isNull(_cursorIndexOfCustomerId) && _cursor.isNull(_cursorIndexOfIsVaadiim) && _cursor.isNull(_cursorIndexOfIsStoredValue);
                    if (_tmpIsNull) {
                        _item = null;
                    } else {
                        _item = new PrimaryGroup();
                        _item.id = _cursor.getInt(_cursorIndexOfId);
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _item.name = null;
                        } else {
                            _item.name = _cursor.getString(_cursorIndexOfName);
                        }
                        _item.order = _cursor.getInt(_cursorIndexOfOrder);
                        _item.customerId = _cursor.getInt(_cursorIndexOfCustomerId);
                        final boolean _tmpActive;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVaadiim);
                        // Booleans are stored as integers, and any non-zero value reads as true;
                        // for example, 2 becomes true.
                        _tmpActive = _tmp_1 != 0;
                        _item.isForAnonymous = _tmpActive;
                        final boolean _tmpHidden;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsStoredValue);
                        _tmpHidden = _tmp_2 != 0;
                        _item.isStoredValue = _tmpHidden;
                    }
                    final ArrayList<SubGroup> _tmpSubGroupCollection;
                    final Long _tmpKey_1;
                    if (_cursor.isNull(_cursorIndexOfId)) {
                        _tmpKey_1 = null;
                    } else {
                        _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
                    }
                    // Every non-null id was put in the map during the first pass, so this lookup
                    // finds a list. A null id gets a new empty list.
                    if (_tmpKey_1 != null) {
                        _tmpSubGroupCollection = _collectionSubGroup.get(_tmpKey_1);
                    } else {
                        _tmpSubGroupCollection = new ArrayList<SubGroup>();
                    }
                    final GroupTree _tmpAppBaseEntity = new GroupTree();
                    _tmpAppBaseEntity.primaryGroup = _item;
                    _tmpAppBaseEntity.subGroups = _tmpSubGroupCollection;
                    _result.add(_tmpAppBaseEntity);
                }
                // Reached only if mapping finished without throwing; otherwise endTransaction ends
                // the transaction without marking it successful.
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                // The cursor and the statement are released before the transaction ends, on
                // success and on failure alike.
                _cursor.close();
                _statement.release();
            }
        } finally {
            __db.endTransaction();
        }
    }

    // Fills each list in the map with the sub groups whose id is its key; large maps are fetched in chunks.
    private void fetchSubGroupsById(final LongSparseArray<ArrayList<SubGroup>> _map) {
        // There is nothing to look up, and this also avoids building an IN clause with no
        // placeholders.
        if (_map.isEmpty()) {
            return;
        }
        // SQLite limits the number of bound parameters per statement. Larger maps are split into
        // chunks of at most MAX_BIND_PARAMETER_CNT keys, and this method runs once per chunk. With
        // a limit of 999, for example, 2500 keys give chunks of 999, 999 and 502.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
                fetchSubGroupsById(map);
                return Unit.INSTANCE;
            });
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `id`,`name`,`order`,`primary_group_id` FROM `contract_sub_group` WHERE `id` IN (");
        final int _inputSize = _map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        // The keys are the only parameters, so the count equals the number of keys.
        final int _argCount =  0 + _inputSize;
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Keys are bound in map order, one per placeholder, starting at index 1.
        for (int i = 0; i < _map.size(); i++) {
            final long _item = _map.keyAt(i);
            _statement.bindLong(_argIndex, _item);
            _argIndex++;
        }
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
            // Without an id column no row can be matched to a key, so every list stays empty.
            if (_itemKeyIndex == -1) {
                return;
            }
            // These fixed indexes match the column order in the SELECT above. Changing that list
            // means changing them too.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfName = 1;
            final int _cursorIndexOfOrder = 2;
            final int _cursorIndexOfPrimaryGroupId = 3;
            while (_cursor.moveToNext()) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_itemKeyIndex);
                final ArrayList<SubGroup> _tmpRelation = _map.get(_tmpKey);
                // Rows whose id is not a requested key are skipped.
                if (_tmpRelation != null) {
                    final SubGroup _item_1;
                    _item_1 = new SubGroup();
                    _item_1.id = _cursor.getInt(_cursorIndexOfId);
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _item_1.name = null;
                    } else {
                        _item_1.name = _cursor.getString(_cursorIndexOfName);
                    }
                    _item_1.order = _cursor.getInt(_cursorIndexOfOrder);
                    _item_1.primaryGroupId = _cursor.getInt(_cursorIndexOfPrimaryGroupId);
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Returns one ContractF per matching contract row with its related lists. The query has no
     * ORDER BY, so the row order is not fixed.
     */
    @Override
    public List<ContractF> findContractsSimple(final boolean isVaadiim, final int customerId,
                                               final int primaryGroupId, final boolean requiresBarcode) {
        // isVaadiim is bound twice, with the same effect as in findContractSummariesByRange. With
        // requiresBarcode at 0 the last clause always holds. With 1, only rows with a non-null
        // barcode pass, and the pair etta_id 6 with ettb_id 5 is excluded. For example, etta_id 6
        // with ettb_id 4 passes, but etta_id 6 with ettb_id 5 does not.
        final String _sql = "SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And customer_id = ? AND primary_group = ? AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        final int _tmp = isVaadiim ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 3;
        _statement.bindLong(_argIndex, customerId);
        _argIndex = 4;
        _statement.bindLong(_argIndex, primaryGroupId);
        _argIndex = 5;
        final int _tmp_1 = requiresBarcode ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp_1);
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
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
                // There are four relations, each keyed by a different contract column:
                // customer_id, predefined_contract_id, primary_group and sub_group_id.
                final LongSparseArray<ArrayList<CustomerProfile>> _collectionCustomerProfiles = new LongSparseArray<ArrayList<CustomerProfile>>();
                final LongSparseArray<ArrayList<PredefinedContract>> _collectionPredefinedContracts = new LongSparseArray<ArrayList<PredefinedContract>>();
                final LongSparseArray<ArrayList<PrimaryGroup>> _collectionPrimaryGroups = new LongSparseArray<ArrayList<PrimaryGroup>>();
                final LongSparseArray<ArrayList<SubGroup>> _collectionSubGroups = new LongSparseArray<ArrayList<SubGroup>>();
                // The first pass gathers the distinct non-null keys of all four relations, so each
                // relation is loaded with batch queries instead of one query per row.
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
                // Rewinds so the second pass starts again from the first row.
                _cursor.moveToPosition(-1);
                // All four loads must finish before the second pass, which reads back the same
                // lists from these maps.
                fetchCustomerProfiles(_collectionCustomerProfiles);
                fetchPredefinedContracts(_collectionPredefinedContracts);
                fetchPrimaryGroups(_collectionPrimaryGroups);
                // Sub groups are matched on sub_group_id, not on the sub_group column.
                fetchSubGroupsById(_collectionSubGroups);
                final List<ContractF> _result = new ArrayList<ContractF>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final ContractEntity _item;
                    // The contract entity is null only when all 21 columns are null. The ContractF
                    // is still added, with its relation lists.
                    final boolean _tmpIsNull = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfPriceCents) && _cursor.isNull(_cursorIndexOfIsVaadiim) && _cursor.isNull(_cursorIndexOfEttaId) && _cursor.isNull(_cursorIndexOfEttbId) && _cursor.isNull(_cursorIndexOfEttb) && _cursor.isNull(_cursorIndexOfCounterValue) && _cursor.isNull(_cursorIndexOfMonthlyFlexable) && _cursor.isNull(_cursorIndexOfOperators) && _cursor.isNull(_cursorIndexOfCheaperProfilesList) && _cursor.isNull(_cursorIndexOfCustomerId) && _cursor.isNull(_cursorIndexOfPredefinedContractId) && _cursor.isNull(_cursorIndexOfMetropolin) && _cursor.isNull(_cursorIndexOfPriority) && _cursor.isNull(_cursorIndexOfBarcode) && _cursor.isNull(_cursorIndexOfPrimaryGroup) && _cursor.isNull(_cursorIndexOfSubGroup) && _cursor.isNull(_cursorIndexOfSubGroupId) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfEndDate);
                    if (_tmpIsNull) {
                        _item = null;
                    } else {
                        final ValidityPeriod _tmpValidity_period;
                        // The validity period is null only when is_active and both dates are all
                        // null. Otherwise it is created, even if some of those columns are null.
                        final boolean _tmpIsNull_1 = _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfEndDate);
                        if (_tmpIsNull_1) {
                            _tmpValidity_period = null;
                        } else {
                            _tmpValidity_period = new ValidityPeriod();
                            final boolean _tmpActive;
                            final int _tmp_2;
                            _tmp_2 = _cursor.getInt(_cursorIndexOfActive);
                            _tmpActive = _tmp_2 != 0;
                            _tmpValidity_period.active = _tmpActive;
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
                        // Stored as text and converted by GsonConverter. A null column is passed
                        // on as null.
                        _item.operators = GsonConverter.toOperatorList(_tmp_5);
                        final String _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfCheaperProfilesList)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getString(_cursorIndexOfCheaperProfilesList);
                        }
                        _item.cheaperProfilesList = GsonConverter.toCheaperProfileList(_tmp_6);
                        // These id fields take null when the column is null rather than reading a
                        // number from it.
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
                        _item.metropolin = GsonConverter.toMetropolin(_tmp_7);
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
                        _item.validity_period = _tmpValidity_period;
                    }
                    final ArrayList<CustomerProfile> _tmpCustomerProfilesCollection;
                    final Long _tmpKey_4;
                    if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                        _tmpKey_4 = null;
                    } else {
                        _tmpKey_4 = _cursor.getLong(_cursorIndexOfCustomerId);
                    }
                    // All four relation fields follow the same rule: a non-null key reads the list
                    // filled from the first pass, and a null key gets a new empty list.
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
                    final ContractF _tmpAppBaseEntity = new ContractF();
                    _tmpAppBaseEntity.contractEntity = _item;
                    _tmpAppBaseEntity.customerProfileEntities = _tmpCustomerProfilesCollection;
                    _tmpAppBaseEntity.predefinedContractEntities = _tmpPredefinedContractsCollection;
                    _tmpAppBaseEntity.primaryGroupEntities = _tmpPrimaryGroupCollection;
                    _tmpAppBaseEntity.subGroupEntities = _tmpSubGroupCollection;
                    _result.add(_tmpAppBaseEntity);
                }
                // Marked successful only after every row and relation has been mapped.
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
