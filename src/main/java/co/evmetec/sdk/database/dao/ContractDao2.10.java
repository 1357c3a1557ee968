package co.evmetec.sdk.database.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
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
import co.evmetec.sdk.database.entity.PredefinedContract;
import co.evmetec.sdk.database.entity.PrimaryGroup;
import co.evmetec.sdk.database.entity.SubGroup;
import co.evmetec.sdk.database.entity.ValidityPeriod;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Builds ContractF rows from the contracts table and attaches their customer profiles, predefined
 * contracts, primary groups and sub groups.
 */
public final class ContractDao2 extends ContractDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<PredefinedContract> predefinedContractInsertionAdapter;
    private final EntityInsertionAdapter<CustomerProfile> customerProfileInsertionAdapter;

    private final EntityInsertionAdapter<ContractKey> contractKeyInsertionAdapter;

    @Override
    public LiveData<List<ContractF>> observeContractsFiltered(boolean anonymousOnly, Integer customerId, Integer otherCustomerId, Integer ettaId, Integer ettbId, Integer predefinedContractId, boolean barcodeOnly) {
        // Each nullable filter uses the form "? IS NULL OR column = ?", so every such value is
        // bound twice, and the 11 binding indices must follow placeholder order exactly. Rows with
        // customer_id 0 always match. A null customer id binds NULL, and "customer_id = NULL"
        // never matches. So with both ids null, only customer_id 0 rows remain. Rows with etta_id
        // 6 pass the ettb filter whatever ettbId is. With barcodeOnly set, rows need a barcode and
        // must not be etta_id 6 with ettb_id 5.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And (customer_id = 0 OR customer_id = ? OR customer_id = ?) AND (? IS NULL OR etta_id = ?) AND (? IS NULL OR etta_id = 6 OR ettb_id =?) AND (? IS NULL OR predefined_contract_id =?) AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )", 11);
        // The same flag fills both of the first two placeholders. With 0 the first test is true,
        // so isForAnonymous is not filtered.
        long anonymousFlag = (long)(anonymousOnly ? 1 : 0);
        query.bindLong(1, anonymousFlag);
        query.bindLong(2, anonymousFlag);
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

        if (ettaId == null) {
            query.bindNull(5);
        } else {
            query.bindLong(5, (long)ettaId);
        }

        // Second binding of ettaId, for the "etta_id = ?" comparison.
        if (ettaId == null) {
            query.bindNull(6);
        } else {
            query.bindLong(6, (long)ettaId);
        }

        if (ettbId == null) {
            query.bindNull(7);
        } else {
            query.bindLong(7, (long)ettbId);
        }

        // Second binding of ettbId, for the "ettb_id = ?" comparison.
        if (ettbId == null) {
            query.bindNull(8);
        } else {
            query.bindLong(8, (long)ettbId);
        }

        if (predefinedContractId == null) {
            query.bindNull(9);
        } else {
            query.bindLong(9, (long)predefinedContractId);
        }

        // Second binding, for the predefined_contract_id comparison.
        if (predefinedContractId == null) {
            query.bindNull(10);
        } else {
            query.bindLong(10, (long)predefinedContractId);
        }

        query.bindLong(11, (long)(barcodeOnly ? 1 : 0));
        // Every table read here or by the relation loaders must be listed, or changes to it will
        // not re-run the query. The second argument runs the callable inside a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"customer_profile", "predefined_contract", "contract_primary_group", "contract_sub_group", "contracts"}, true, new Callable<List<ContractF>>() {
            @Override
            public List<ContractF> call() throws Exception {
                // Keeps the contract query and the relation queries on one consistent view of the
                // data.
                ContractDao2.this.database.beginTransaction();

                List<ContractF> result;
                try {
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
                        LongSparseArray<ArrayList<CustomerProfile>> customerProfiles = new LongSparseArray<>();
                        LongSparseArray<ArrayList<PredefinedContract>> predefinedContracts = new LongSparseArray<>();
                        LongSparseArray<ArrayList<PrimaryGroup>> primaryGroups = new LongSparseArray<>();
                        LongSparseArray<ArrayList<SubGroup>> subGroups = new LongSparseArray<>();

                        // First pass: collect the keys of all related rows
                        while (cursor.moveToNext()) {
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

                        // Rewinds to before the first row so the second pass starts at row 0
                        // again.
                        cursor.moveToPosition(-1);
                        // The loaders append into the lists already stored in the maps. They must
                        // finish before the second pass reads those lists.
                        ContractDao2.this.fetchCustomerProfiles(customerProfiles);
                        ContractDao2.this.fetchPredefinedContracts(predefinedContracts);
                        ContractDao2.this.loadPrimaryGroups(primaryGroups);
                        ContractDao2.this.loadSubGroups(subGroups);
                        // Sized to the row count; the second pass adds exactly one entry per row.
                        ArrayList<ContractF> contracts = new ArrayList<>(cursor.getCount());

                        while (cursor.moveToNext()) {
                            ContractEntity contractEntity;
                            // The entity is null only when every column is null; any non-null
                            // column produces an entity.
                            if (cursor.isNull(idColumn) && cursor.isNull(priceCentsColumn) && cursor.isNull(isForAnonymousColumn) && cursor.isNull(ettaIdColumn) && cursor.isNull(ettbIdColumn) && cursor.isNull(ettbColumn) && cursor.isNull(counterValueColumn) && cursor.isNull(monthlyFlexableColumn) && cursor.isNull(operatorsColumn) && cursor.isNull(cheaperProfilesListColumn) && cursor.isNull(customerIdColumn) && cursor.isNull(predefinedContractIdColumn) && cursor.isNull(metropolinColumn) && cursor.isNull(priorityColumn) && cursor.isNull(barcodeColumn) && cursor.isNull(primaryGroupColumn) && cursor.isNull(subGroupColumn) && cursor.isNull(subGroupIdColumn) && cursor.isNull(isActiveColumn) && cursor.isNull(validityStartDateColumn) && cursor.isNull(validityEndDateColumn)) {
                                contractEntity = null;
                            } else {
                                ValidityPeriod validityPeriod;
                                // The embedded period is null only when all three of its columns
                                // are null. Otherwise isActive comes from getInt, so a null
                                // is_active becomes false.
                                if (cursor.isNull(isActiveColumn) && cursor.isNull(validityStartDateColumn) && cursor.isNull(validityEndDateColumn)) {
                                    validityPeriod = null;
                                } else {
                                    validityPeriod = new ValidityPeriod();
                                    validityPeriod.isActive = cursor.getInt(isActiveColumn) != 0;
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
                                String json;
                                if (cursor.isNull(operatorsColumn)) {
                                    json = null;
                                } else {
                                    json = cursor.getString(operatorsColumn);
                                }

                                // The operators, cheaperProfilesList and metropolin columns hold
                                // JSON text; a null column passes null to the converter.
                                contractEntity.operators = GsonConverter.fromJsonStringList(json);
                                if (cursor.isNull(cheaperProfilesListColumn)) {
                                    json = null;
                                } else {
                                    json = cursor.getString(cheaperProfilesListColumn);
                                }

                                contractEntity.cheaperProfilesList = GsonConverter.fromJsonIntegerList(json);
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

                                contractEntity.metropolin = GsonConverter.fromJsonMap(json);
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

                            Long key;
                            if (cursor.isNull(customerIdColumn)) {
                                key = null;
                            } else {
                                key = cursor.getLong(customerIdColumn);
                            }

                            ArrayList<CustomerProfile> customerProfileList;
                            // Contracts with the same key get the same list instance, so changing
                            // one contract's list changes it for all of them. A null key gets a
                            // fresh empty list instead of null.
                            if (key != null) {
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

                            ContractF contract = new ContractF();
                            contract.contractEntity = contractEntity;
                            contract.customerProfileEntities = customerProfileList;
                            contract.predefinedContractEntities = predefinedContractList;
                            contract.primaryGroupEntities = primaryGroupList;
                            contract.subGroupEntities = subGroupList;
                            contracts.add(contract);
                        }

                        // Marked successful only after both passes finish. If anything throws,
                        // endTransaction in the finally block ends it without this mark.
                        ContractDao2.this.database.setTransactionSuccessful();
                        result = contracts;
                    } finally {
                        cursor.close();
                    }
                } finally {
                    ContractDao2.this.database.endTransaction();
                }

                return result;
            }

            // The same query object is reused on every LiveData re-run, so it is released only
            // when the callable itself is collected, never inside call().
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * Fills the lists in groupsByOrder with groups whose `order` equals the key. Several groups
     * with the same order are all appended to that key's list. An empty map returns without
     * querying.
     */
    private void loadPrimaryGroups(LongSparseArray<ArrayList<PrimaryGroup>> groupsByOrder) {
        if (groupsByOrder.isEmpty()) {
            return;
        }

        // SQLite limits the number of bound parameters, so large key sets are fetched in chunks
        if (groupsByOrder.size() > 999) {
            // Each chunk holds at most 999 keys, so the recursive call takes the direct path below
            // and the recursion ends.
            RelationUtil.recursiveFetchLongSparseArray(groupsByOrder, true, (chunk) -> {
                this.loadPrimaryGroups(chunk);
                return Unit.INSTANCE;
            });
            return;
        }

        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("SELECT `id`,`name`,`order`,`customer_id`,`isForAnonymous`,`is_stored_value` FROM `contract_primary_group` WHERE `order` IN (");
        int size = groupsByOrder.size();
        StringUtil.appendPlaceholders(builder, size);
        builder.append(")");
        String sql = builder.toString();
        // The argument count must equal the number of placeholders appended above.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, size + 0);
        int argIndex = 1;

        // Binding starts at index 1 and follows keyAt order, matching the placeholders one to one.
        for (int i = 0; i < groupsByOrder.size(); ++i) {
            long key = groupsByOrder.keyAt(i);
            query.bindLong(argIndex, key);
            ++argIndex;
        }

        Cursor cursor = DBUtil.query(this.database, query, false, null);

        try {
            // If `order` is missing from the result, the method returns with the lists unfilled;
            // the finally block still closes the cursor.
            int orderColumn = CursorUtil.getColumnIndex(cursor, "order");
            if (orderColumn == -1) {
                return;
            }

            while (cursor.moveToNext()) {
                long order = cursor.getLong(orderColumn);
                // A null here means the row's order was not among the requested keys, so the row
                // is skipped.
                ArrayList<PrimaryGroup> groups = groupsByOrder.get(order);
                if (groups != null) {
                    PrimaryGroup group = new PrimaryGroup();
                    // These positional indices follow the SELECT column list. Reordering that list
                    // requires updating them.
                    group.id = cursor.getInt(0);
                    if (cursor.isNull(1)) {
                        group.name = null;
                    } else {
                        group.name = cursor.getString(1);
                    }

                    group.order = cursor.getInt(2);
                    group.customerId = cursor.getInt(3);
                    group.isForAnonymous = cursor.getInt(4) != 0;
                    group.isStoredValue = cursor.getInt(5) != 0;
                    groups.add(group);
                }
            }
        } finally {
            cursor.close();
        }
    }

}
