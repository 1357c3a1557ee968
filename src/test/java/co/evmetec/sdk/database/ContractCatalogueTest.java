/*
 * Checks that the contracts catalogue in the /data/contracts.json resource round-trips through
 * ContractsInserter into an in-memory HODatabase. It is then read back through the expense, group,
 * order and account DAOs. The insert helper parses the JSON with Gson, wires the inserter's fields
 * by hand and blocks on the serial executor; each test then queries the DAOs directly on the test
 * thread. Beyond the read queries, it covers the skip on an unchanged etag, the anonymous and
 * barcode filters with the priority sort, and which tables clearDaoData empties.
 */
package co.evmetec.sdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;


import co.evmetec.sdk.ExecutorProvider;
import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.database.entity.GroupTree;
import co.evmetec.sdk.database.entity.RemoteSettingsEntity;
import co.evmetec.sdk.database.entity.TimedNote;
import co.evmetec.sdk.network.v1.responses.ContractsResponseBodyV1;
import co.evmetec.sdk.repo.ContractsInserter;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The catalogue as GET ravkavContracts sends it, written by ContractsInserter and read back by the
 * DAO queries the store uses.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractCatalogueTest {
    /**
     * A fresh in-memory database per test, built in open() and closed in close(), so no rows carry
     * over between tests.
     */
    private HODatabase database;
    /**
     * Handed to every inserter, so the helper can wait on the same serial executor that the insert
     * uses.
     */
    private final ExecutorProvider executors = new ExecutorProvider();

    @Before
    public void open() {
        // Main-thread queries are allowed because the tests call DAO methods directly on the test
        // thread.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), HODatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        database.close();
    }

    private ContractsInserter insert(String etag, Runnable onDone) throws Exception {
        ContractsResponseBodyV1 body = new Gson().fromJson(new InputStreamReader(
                getClass().getResourceAsStream("/data/contracts.json")), ContractsResponseBodyV1.class);
        ContractsInserter inserter = new ContractsInserter();
        // The inserter's dependencies are plain fields, so each must be set before insert() is
        // called.
        inserter.database = database;
        inserter.executors = executors;
        inserter.contracts = body.data.contracts;
        inserter.etag = etag;
        inserter.onDone = onDone;
        inserter.insertedLiveData = new MutableLiveData<>();
        inserter.insert();
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind any work already on the serial executor, so it drops only
        // after that work runs. The await result is not checked, so a timeout falls through to the
        // assertions.
        executors.getSerialExecutor().execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        return inserter;
    }

    private static List<Integer> ids(List<ContractF> contracts) {
        // Ids are sorted so the assertions do not depend on the order in which a query returns
        // rows.
        return contracts.stream().map(ContractF::getId).sorted().collect(Collectors.toList());
    }

    @Test
    public void catalogueIsStoredAndReadByTheStoreQueries() throws Exception {
        insert("v1", () -> { });

        List<GroupTree> groups = database.getExpenseDao().getPrimaryGroups(false, 0);
        assertEquals(List.of("Monthly", "Stored value"),
                groups.stream().map(g -> g.primaryGroup.name).collect(Collectors.toList()));
        assertEquals(List.of("North", "South"),
                groups.get(0).subGroups.stream().map(s -> s.name).collect(Collectors.toList()));
        // the student's group of the same order is a group of its own
        assertEquals(1, database.getExpenseDao().getPrimaryGroups(false, 19).size());

        // The first primary group's position selects its contracts; in this catalogue those are
        // 101 and 102.
        List<ContractF> monthly = database.getExpenseDao().getStoreContracts(false, 0, groups.get(0).primaryGroup.position, false);
        assertEquals(List.of(101, 102), ids(monthly));
        assertEquals("Regular", monthly.get(0).getPassengerProfile().getName());
        assertEquals("Monthly", monthly.get(0).getPredefinedContract().getName());
        assertEquals("Monthly", monthly.get(0).primaryGroupEntities.get(0).name);

        List<ContractF> storedValue = database.getExpenseDao().getContractsByEtt(false, 0, 6, null, false);
        assertEquals(List.of(103), ids(storedValue));
        assertEquals(true, storedValue.get(0).isStoredValue());

        // a student card's transfer contract 2/1 of predefined 141: its own and the regular one
        List<ContractF> transfer = database.getExpenseDao().getContractsForTransfer(false, 19, 2, 1, 141, false);
        assertEquals(List.of(101, 104), ids(transfer));
        ContractF withValidity = transfer.stream().filter(c -> c.getId() == 101).findFirst().get();
        assertEquals("2026-12-31", withValidity.getValidity_period().endDate);
        assertEquals("North", withValidity.subGroupEntities.get(0).name);

        // The timed note is keyed by the resource file name and holds the etag passed to the last
        // insert.
        TimedNote note = database.getAccountDao().getTimedNote("contracts.json");
        assertEquals("v1", note.note);
    }

    @Test
    public void sameEtagSkipsTheInsert() throws Exception {
        insert("v1", () -> { });
        // Only the contract rows are cleared and the "v1" note is kept, so the second insert sees
        // an unchanged etag.
        database.getExpenseDao().clearContractItems();
        boolean[] ran = {false};
        ContractsInserter again = insert("v1", () -> ran[0] = true);
        // onDone is delivered on the main looper, so the looper is idled before the flag is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(ran[0]);
        // The inserted LiveData stays unset and the contracts stay empty, showing the skipped
        // insert wrote nothing.
        assertNull(again.insertedLiveData.getValue());
        assertEquals(0, database.getExpenseDao().getContractsByEtt(false, 0, 6, null, false).size());
    }

    @Test
    public void storeQueriesFilterAnonymousAndBarcodeAndSortByPriority() throws Exception {
        insert("v1", () -> { });
        int monthly = database.getExpenseDao().getPrimaryGroups(false, 0).get(0).primaryGroup.position;
        assertEquals(List.of(101), ids(database.getExpenseDao().getStoreContracts(true, 0, monthly, false)));
        // with the barcode filter on, contracts without a barcode and stored value 6/5 are left out
        assertEquals(List.of(101), ids(database.getExpenseDao().getStoreContracts(false, 0, monthly, true)));
        assertEquals(0, database.getExpenseDao().getContractsByEtt(false, 0, 6, null, true).size());

        List<ContractF> sorted = database.getExpenseDao().getStoreContracts(false, 0, monthly, false);
        // Sorting uses ContractF's natural ordering, under which contract 101 comes first.
        Collections.sort(sorted);
        assertEquals(101, sorted.get(0).getId());
    }

    @Test
    public void clearDaoDataEmptiesCatalogueAndCacheOnly() throws Exception {
        insert("v1", () -> { });
        RemoteSettingsEntity settings = new RemoteSettingsEntity();
        database.getQueueDao().insert(settings);

        database.clearDaoData(RuntimeEnvironment.getApplication());

        assertNull(database.getExpenseDao().getContractSync(101));
        assertNull(database.getGroupDao().findById(0));
        assertNull(database.getOrderDao().findByIdSync(141));
        assertNull(database.getAccountDao().getTimedNote("contracts.json"));
        // The remote settings row survives the clear and reads back with id 1.
        assertEquals(1, database.getQueueDao().get().getId());
    }
}
