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
    private final RoomDatabase database;
    private final EntityInsertionAdapter<CustomerProfile> customerProfileInsertionAdapter;
    private final EntityInsertionAdapter<ContractKey> contractLinkInsertionAdapter;

    @Override
    public List<ContractF> findContractsByOptions(final boolean z, final int i, final int i2, final Integer num, final Integer num2, final boolean z2) {
        // Nine placeholders, but only six inputs. Each optional filter uses its value twice: once
        // in a "disabled" test ("? = 0" or "? IS NULL") and once in the real comparison. So both
        // slots of a pair must always get the same value. With z2 set, only rows that have a
        // barcode are kept, and rows with etta_id 6 and ettb_id 5 are dropped.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM contracts WHERE (? = 0 OR ? = isForAnonymous) And (customer_id = ? OR customer_id = ?) AND (? IS NULL OR etta_id = ?) AND (? IS NULL OR predefined_contract_id =?) AND (? = 0 OR (barcode IS NOT NULL AND (etta_id <> 6 OR (etta_id = 6 AND ettb_id <> 5 )) ) )", 9);
        // The same flag value goes into both placeholders. If z is false, the "? = 0" test matches
        // every row; if z is true, only rows with isForAnonymous = 1 are kept.
        long j = z ? 1L : 0L;
        acquire.bindLong(1, j);
        acquire.bindLong(2, j);
        // customer_id must equal i or i2. Passing the same value twice matches a single customer.
        acquire.bindLong(3, i);
        acquire.bindLong(4, i2);
        if (num == null) {
            acquire.bindNull(5);
        } else {
            acquire.bindLong(5, num);
        }
        if (num == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindLong(6, num);
        }
        if (num2 == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindLong(7, num2);
        }
        if (num2 == null) {
            acquire.bindNull(8);
        } else {
            acquire.bindLong(8, num2);
        }
        acquire.bindLong(9, z2 ? 1L : 0L);
        this.database.assertNotSuspendingTransaction();
        // The main query and the relation loads run in one transaction, so they all see the same
        // data.
        this.database.beginTransaction();
        List<ContractF> arrayList;
        try {
            // The cursor is walked twice, and the relation queries run between the two passes.
            Cursor query = DBUtil.query(this.database, acquire, true, null);
            try {
                int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "priceCents");
                int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "isForAnonymous");
                int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "etta_id");
                int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "ettb_id");
                int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "ettb");
                int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "counter_value");
                int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "monthlyFlexable");
                int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "operators");
                int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "cheaperProfilesList");
                int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "customer_id");
                int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "predefined_contract_id");
                int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "metropolin");
                int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "priority");
                int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "barcode");
                int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "primary_group");
                int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "sub_group");
                int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "sub_group_id");
                int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "is_active");
                int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "validity_start_date");
                int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "validity_end_date");
                // These maps go from each foreign key to the related rows. The first pass fills
                // them with empty lists, and the fetch and load calls fill those lists in.
                LongSparseArray<ArrayList<CustomerProfile>> longSparseArray = new LongSparseArray<>();
                LongSparseArray<ArrayList<PredefinedContract>> longSparseArray2 = new LongSparseArray<>();
                LongSparseArray<ArrayList<PrimaryGroup>> longSparseArray3 = new LongSparseArray<>();
                LongSparseArray<ArrayList<SubGroup>> longSparseArray4 = new LongSparseArray<>();
                // First pass: collect the keys of all related rows so they can be loaded in bulk
                while (query.moveToNext()) {
                    // Foreign keys are read as long for the LongSparseArray key, but they are
                    // stored on the entity as Integer below.
                    Long valueOf = query.isNull(columnIndexOrThrow11) ? null : Long.valueOf(query.getLong(columnIndexOrThrow11));
                    if (valueOf != null && !longSparseArray.containsKey(valueOf.longValue())) {
                        longSparseArray.put(valueOf.longValue(), new ArrayList<>());
                    }
                    Long valueOf2 = query.isNull(columnIndexOrThrow12) ? null : Long.valueOf(query.getLong(columnIndexOrThrow12));
                    if (valueOf2 != null && !longSparseArray2.containsKey(valueOf2.longValue())) {
                        longSparseArray2.put(valueOf2.longValue(), new ArrayList<>());
                    }
                    Long valueOf3 = query.isNull(columnIndexOrThrow16) ? null : Long.valueOf(query.getLong(columnIndexOrThrow16));
                    if (valueOf3 != null && !longSparseArray3.containsKey(valueOf3.longValue())) {
                        longSparseArray3.put(valueOf3.longValue(), new ArrayList<>());
                    }
                    Long valueOf4 = query.isNull(columnIndexOrThrow18) ? null : Long.valueOf(query.getLong(columnIndexOrThrow18));
                    if (valueOf4 != null && !longSparseArray4.containsKey(valueOf4.longValue())) {
                        longSparseArray4.put(valueOf4.longValue(), new ArrayList<>());
                    }
                }
                // Rewind to before the first row. Without this, the second loop below would start
                // past the end and return an empty list.
                query.moveToPosition(-1);
                // Each relation is loaded with one call for all collected keys, not one query per
                // row. These calls must fill the lists before the second pass reads them.
                fetchCustomerProfiles(longSparseArray);
                fetchPredefinedContracts(longSparseArray2);
                loadPrimaryGroups(longSparseArray3);
                loadSubGroups(longSparseArray4);
                // Sized to the row count, because each cursor row produces exactly one ContractF.
                arrayList = new ArrayList<>(query.getCount());
                while (query.moveToNext()) {
                    ContractEntity contractEntity;
                    // A row whose contract columns are all NULL gets a null contractEntity. It is
                    // still added as a ContractF, with the relation lists resolved below, so
                    // callers must handle a null entity.
                    if (query.isNull(columnIndexOrThrow) && query.isNull(columnIndexOrThrow2) && query.isNull(columnIndexOrThrow3) && query.isNull(columnIndexOrThrow4) && query.isNull(columnIndexOrThrow5) && query.isNull(columnIndexOrThrow6) && query.isNull(columnIndexOrThrow7) && query.isNull(columnIndexOrThrow8) && query.isNull(columnIndexOrThrow9) && query.isNull(columnIndexOrThrow10) && query.isNull(columnIndexOrThrow11) && query.isNull(columnIndexOrThrow12) && query.isNull(columnIndexOrThrow13) && query.isNull(columnIndexOrThrow14) && query.isNull(columnIndexOrThrow15) && query.isNull(columnIndexOrThrow16) && query.isNull(columnIndexOrThrow17) && query.isNull(columnIndexOrThrow18) && query.isNull(columnIndexOrThrow19) && query.isNull(columnIndexOrThrow20) && query.isNull(columnIndexOrThrow21)) {
                        contractEntity = null;
                    } else {
                        ValidityPeriod validityPeriod;
                        // The validity period is null only when is_active and both dates are NULL.
                        // If any one of them is present, an object is built. Then a NULL date
                        // stays null, and is_active is read as the unlimited flag.
                        if (query.isNull(columnIndexOrThrow19) && query.isNull(columnIndexOrThrow20) && query.isNull(columnIndexOrThrow21)) {
                            validityPeriod = null;
                        } else {
                            validityPeriod = new ValidityPeriod();
                            validityPeriod.unlimited = query.getInt(columnIndexOrThrow19) != 0;
                            if (query.isNull(columnIndexOrThrow20)) {
                                validityPeriod.startDate = null;
                            } else {
                                validityPeriod.startDate = query.getString(columnIndexOrThrow20);
                            }
                            if (query.isNull(columnIndexOrThrow21)) {
                                validityPeriod.endDate = null;
                            } else {
                                validityPeriod.endDate = query.getString(columnIndexOrThrow21);
                            }
                        }
                        contractEntity = new ContractEntity();
                        contractEntity.id = query.getInt(columnIndexOrThrow);
                        contractEntity.priceCents = query.getInt(columnIndexOrThrow2);
                        contractEntity.isForAnonymous = query.getInt(columnIndexOrThrow3) != 0;
                        contractEntity.etta_id = query.getInt(columnIndexOrThrow4);
                        contractEntity.ettb_id = query.getInt(columnIndexOrThrow5);
                        contractEntity.ettb = query.getInt(columnIndexOrThrow6);
                        contractEntity.counter_value = query.getInt(columnIndexOrThrow7);
                        contractEntity.monthlyFlexable = query.getInt(columnIndexOrThrow8) != 0;
                        contractEntity.operators = GsonConverter.fromJsonStringList(query.isNull(columnIndexOrThrow9) ? null : query.getString(columnIndexOrThrow9));
                        contractEntity.cheaperProfilesList = GsonConverter.fromJsonIntegerList(query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10));
                        if (query.isNull(columnIndexOrThrow11)) {
                            contractEntity.customerId = null;
                        } else {
                            contractEntity.customerId = Integer.valueOf(query.getInt(columnIndexOrThrow11));
                        }
                        if (query.isNull(columnIndexOrThrow12)) {
                            contractEntity.predefinedContractId = null;
                        } else {
                            contractEntity.predefinedContractId = Integer.valueOf(query.getInt(columnIndexOrThrow12));
                        }
                        String string = query.isNull(columnIndexOrThrow13) ? null : query.getString(columnIndexOrThrow13);
                        contractEntity.metropolin = GsonConverter.fromJsonMap(string);
                        contractEntity.priority = query.getInt(columnIndexOrThrow14);
                        if (query.isNull(columnIndexOrThrow15)) {
                            contractEntity.barcode = null;
                        } else {
                            contractEntity.barcode = query.getString(columnIndexOrThrow15);
                        }
                        if (query.isNull(columnIndexOrThrow16)) {
                            contractEntity.primaryGroup = null;
                        } else {
                            contractEntity.primaryGroup = Integer.valueOf(query.getInt(columnIndexOrThrow16));
                        }
                        if (query.isNull(columnIndexOrThrow17)) {
                            contractEntity.subGroup = null;
                        } else {
                            contractEntity.subGroup = Integer.valueOf(query.getInt(columnIndexOrThrow17));
                        }
                        if (query.isNull(columnIndexOrThrow18)) {
                            contractEntity.subGroupId = null;
                        } else {
                            contractEntity.subGroupId = Integer.valueOf(query.getInt(columnIndexOrThrow18));
                        }
                        contractEntity.validity_period = validityPeriod;
                    }
                    // The keys are read again, just as in the first pass. A non-null key always
                    // finds the list put there in the first pass, so rows with the same key share
                    // one list instance. A null key gets its own empty list, so no relation is
                    // ever null.
                    Long valueOf = query.isNull(columnIndexOrThrow11) ? null : Long.valueOf(query.getLong(columnIndexOrThrow11));
                    ArrayList<CustomerProfile> arrayList2 = valueOf != null ? longSparseArray.get(valueOf.longValue()) : new ArrayList<>();
                    Long valueOf2 = query.isNull(columnIndexOrThrow12) ? null : Long.valueOf(query.getLong(columnIndexOrThrow12));
                    ArrayList<PredefinedContract> arrayList3 = valueOf2 != null ? longSparseArray2.get(valueOf2.longValue()) : new ArrayList<>();
                    Long valueOf3 = query.isNull(columnIndexOrThrow16) ? null : Long.valueOf(query.getLong(columnIndexOrThrow16));
                    ArrayList<PrimaryGroup> arrayList4 = valueOf3 != null ? longSparseArray3.get(valueOf3.longValue()) : new ArrayList<>();
                    Long valueOf4 = query.isNull(columnIndexOrThrow18) ? null : Long.valueOf(query.getLong(columnIndexOrThrow18));
                    ArrayList<SubGroup> arrayList5 = valueOf4 != null ? longSparseArray4.get(valueOf4.longValue()) : new ArrayList<>();
                    ContractF contractF = new ContractF();
                    contractF.contractEntity = contractEntity;
                    contractF.customerProfileEntities = arrayList2;
                    contractF.predefinedContractEntities = arrayList3;
                    contractF.primaryGroupEntities = arrayList4;
                    contractF.subGroupEntities = arrayList5;
                    arrayList.add(contractF);
                }
                // The transaction is marked successful only after every row is mapped. An
                // exception skips this line, and endTransaction then ends it without marking it
                // successful.
                this.database.setTransactionSuccessful();
            } finally {
                // The cursor is closed and the query released before the transaction ends, even on
                // failure.
                query.close();
                acquire.release();
            }
        } finally {
            this.database.endTransaction();
        }
        return arrayList;
    }
}
