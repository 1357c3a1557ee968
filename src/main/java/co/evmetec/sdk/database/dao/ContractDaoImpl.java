package co.evmetec.sdk.database.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import co.evmetec.sdk.database.converter.Converters;
import co.evmetec.sdk.database.entity.ContractEntity;
import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.database.entity.ContractLinkEntity;
import co.evmetec.sdk.database.entity.CustomerProfileEntity;
import co.evmetec.sdk.database.entity.PredefinedContractEntity;
import co.evmetec.sdk.database.entity.PrimaryGroupEntity;
import co.evmetec.sdk.database.entity.SubGroupEntity;
import co.evmetec.sdk.database.entity.ValidityPeriodEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO implementation that runs one contracts query and attaches related customer profiles,
 * predefined contracts, primary groups and sub groups, each fetched in one batch by key.
 */
public final class ContractDaoImpl extends ContractDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<CustomerProfileEntity> customerProfileInsertionAdapter;
    private final EntityInsertionAdapter<ContractLinkEntity> contractLinkInsertionAdapter;

    /**
     * Returns contracts for one customer, each wrapped with its related lists. A null contractId
     * or predefinedContractId turns that filter off.
     */
    @Override
    public List<ContractF> findContractsShort(boolean caseMngr, int customerId, Integer contractId, Integer predefinedContractId, boolean cubscanId) {
        // Eight placeholders, bound by index below in this order. Each optional filter uses its
        // argument twice, once as the on/off switch and once in the comparison, so the same value
        // is bound to two indexes. With cubscanId true, only rows with a barcode are kept, and a
        // row with etta_id 6 is dropped when its ettb_id is 5.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And customer_id = ? AND (? IS NULL OR etta_id = ?) AND (? IS NULL OR predefined_contract_id =?) AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )",
                8);
        // When caseMngr is false the first clause is true for every row. When it is true, only
        // rows whose isForAnonymous equals 1 pass.
        long anonymousFlag = (long) (caseMngr ? 1 : 0);
        query.bindLong(1, anonymousFlag);
        query.bindLong(2, anonymousFlag);
        query.bindLong(3, customerId);
        if (contractId == null) {
            query.bindNull(4);
        } else {
            query.bindLong(4, contractId.intValue());
        }
        // Index 5 must carry the same value as index 4, or the NULL test and the etta_id
        // comparison would disagree.
        if (contractId == null) {
            query.bindNull(5);
        } else {
            query.bindLong(5, contractId.intValue());
        }
        if (predefinedContractId == null) {
            query.bindNull(6);
        } else {
            query.bindLong(6, predefinedContractId.intValue());
        }
        // Index 7 must match index 6 for the same reason.
        if (predefinedContractId == null) {
            query.bindNull(7);
        } else {
            query.bindLong(7, predefinedContractId.intValue());
        }
        query.bindLong(8, (long) (cubscanId ? 1 : 0));
        database.assertNotSuspendingTransaction();
        // The transaction spans the main query and the four relation fetches, so all reads see the
        // same database state.
        database.beginTransaction();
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
                // One list per distinct key. Rows that share a key get the same list instance in
                // the second pass, so changing one contract's list also changes it for the others.
                LongSparseArray<ArrayList<CustomerProfileEntity>> customerProfilesByKey = new LongSparseArray<>();
                LongSparseArray<ArrayList<PredefinedContractEntity>> predefinedContractsByKey = new LongSparseArray<>();
                LongSparseArray<ArrayList<PrimaryGroupEntity>> primaryGroupsByKey = new LongSparseArray<>();
                LongSparseArray<ArrayList<SubGroupEntity>> subGroupsByKey = new LongSparseArray<>();
                // First pass: collect the keys of all related entities
                while (cursor.moveToNext()) {
                    Long customerKey;
                    if (cursor.isNull(customerIdColumn)) {
                        customerKey = null;
                    } else {
                        customerKey = cursor.getLong(customerIdColumn);
                    }
                    // Null keys are skipped, so no lookup is made for a row without that relation,
                    // and a repeated key adds no second list.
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
                    // The sub group relation is keyed by sub_group_id, not by the sub_group
                    // column.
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
                // Rewinds to before the first row so the second loop's moveToNext starts again at
                // row 0.
                cursor.moveToPosition(-1);
                // These run only after every key has been collected, and before the second pass
                // reads the lists back out of the maps.
                fetchCustomerProfiles(customerProfilesByKey);
                fetchPredefinedContracts(predefinedContractsByKey);
                fetchPrimaryGroups(primaryGroupsByKey);
                fetchSubGroups(subGroupsByKey);
                result = new ArrayList<>(cursor.getCount());
                // Second pass: build the contracts with their relations
                while (cursor.moveToNext()) {
                    ContractEntity entity;
                    // The entity is null only when every column is null. Any non-null column
                    // yields an object, with the remaining numeric columns still read through
                    // getInt.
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
                        ValidityPeriodEntity validityPeriod;
                        // The embedded validity period is null only when all three of its columns
                        // are null.
                        if (cursor.isNull(isActiveColumn) && cursor.isNull(validityStartDateColumn)
                                && cursor.isNull(validityEndDateColumn)) {
                            validityPeriod = null;
                        } else {
                            validityPeriod = new ValidityPeriodEntity();
                            boolean active;
                            if (cursor.getInt(isActiveColumn) != 0) {
                                active = true;
                            } else {
                                active = false;
                            }
                            validityPeriod.isActive = active;
                            if (cursor.isNull(validityStartDateColumn)) {
                                validityPeriod.validityStartDate = null;
                            } else {
                                validityPeriod.validityStartDate = cursor.getString(validityStartDateColumn);
                            }
                            if (cursor.isNull(validityEndDateColumn)) {
                                validityPeriod.validityEndDate = null;
                            } else {
                                validityPeriod.validityEndDate = cursor.getString(validityEndDateColumn);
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
                        entity.operators = Converters.stringToOperators(cursor.isNull(operatorsColumn) ? null
                                : cursor.getString(operatorsColumn));
                        entity.cheaperProfilesList = Converters.stringToCheaperProfiles(cursor.isNull(cheaperProfilesListColumn)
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
                        entity.metropolin = Converters.stringToMetropolin(metropolin);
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
                    // A row without a customer key gets its own new empty list rather than a
                    // shared one. The other three relations below follow the same rule. Every
                    // non-null key read here was added in the first pass, so the map lookup finds
                    // its list.
                    Long customerKey;
                    if (cursor.isNull(customerIdColumn)) {
                        customerKey = null;
                    } else {
                        customerKey = cursor.getLong(customerIdColumn);
                    }
                    ArrayList<CustomerProfileEntity> customerProfiles;
                    if (customerKey != null) {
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
                    ArrayList<PredefinedContractEntity> predefinedContracts;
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
                    ArrayList<PrimaryGroupEntity> primaryGroups;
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
                    ArrayList<SubGroupEntity> subGroups;
                    if (subGroupKey != null) {
                        subGroups = subGroupsByKey.get(subGroupKey.longValue());
                    } else {
                        subGroups = new ArrayList<>();
                    }
                    ContractF contract = new ContractF();
                    contract.contractEntity = entity;
                    contract.customerProfileEntities = customerProfiles;
                    contract.predefinedContractEntities = predefinedContracts;
                    contract.primaryGroupEntities = primaryGroups;
                    contract.subGroupEntities = subGroups;
                    result.add(contract);
                }
                // Marked successful only after every row is built. If an exception is thrown, this
                // call is skipped and endTransaction ends the transaction without marking it
                // successful.
                database.setTransactionSuccessful();
            } finally {
                // The cursor is closed and the pooled query released even when building fails. The
                // query must not be used after release.
                cursor.close();
                query.release();
            }
        } finally {
            database.endTransaction();
        }
        return result;
    }
}
