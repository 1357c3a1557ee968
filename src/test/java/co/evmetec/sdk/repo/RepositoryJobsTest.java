package co.evmetec.sdk.repo;

import static co.evmetec.sdk.StandInSignIn.await;
import static co.evmetec.sdk.StandInSignIn.idleUntil;
import static co.evmetec.sdk.StandInSignIn.requestCode;
import static co.evmetec.sdk.StandInSignIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.StandInSignIn;
import co.evmetec.sdk.database.dao.ContractDao;
import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.database.entity.GroupTree;
import co.evmetec.sdk.database.entity.TransactionRecord;
import co.evmetec.sdk.network.SecureStorage;
import standin.StandInServer;

/**
 * The repository's jobs as SdkManager joins it, against the stand-in server. The server keeps
 * running for the whole run: SdkManager and its clients live as long as the test JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class RepositoryJobsTest {
    private Application app;
    private DataRepository repository;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // SecureStorage salts with ANDROID_ID; the JVM's PBEWithMD5AndDES takes an 8-byte salt.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a7d");
        SdkManager.getInstance().init(app, false);
        repository = SdkManager.getInstance().getDataRepository();
    }

    @Test
    public void theCodeTheServerTextedSignsInAndLogoutForgetsEverything() throws Exception {
        String code = requestCode(repository);
        SmsLoginSendCodeResponse wrong = await(repository.smsLoginSendCode("972", "501234567", code.equals("0000") ? "0001" : "0000"));
        assertFalse(wrong.isSuccessful);
        assertEquals(1, wrong.errorCode);
        assertFalse(await(repository.smsHasCredentials()));

        assertTrue(await(repository.smsLoginSendCode("972", "501234567", code)).isSuccessful);
        assertTrue(await(repository.smsHasCredentials()));
        assertEquals("972-501234567", SecureStorage.getInstance(app).getCredentials().userIdentifier);
        // The main client signs its requests with the new credentials: the kiosk answers.
        assertEquals(0, repository.getCalypsoApi().mainApi.getKiosk().execute().body().status.code);

        AtomicBoolean cleared = new AtomicBoolean();
        repository.clearRepository(app, () -> cleared.set(true));
        idleUntil(cleared::get);
        assertFalse(await(repository.smsHasCredentials()));
        assertNull(SecureStorage.getInstance(app).getUserIdentifier());
    }

    @Test
    public void theCatalogueSyncFillsRoomAndTheStoreAnswersForACardsProfiles() throws Exception {
        signIn(repository);
        ContractDao store = repository.getDatabase().getExpenseDao();
        ExecutorService disk = Executors.newSingleThreadExecutor();
        syncCatalogue(() -> store.getPrimaryGroups(false, 0, 19).isEmpty() ? null : true);
        // A student card (profile 19) sees the groups for everyone and the student group, in order.
        List<GroupTree> groups = disk.submit(() -> store.getPrimaryGroups(false, 0, 19)).get();
        assertEquals(Arrays.asList("Stored value", "Monthly passes", "Daily passes", "Student passes"), names(groups));
        List<ContractF> student = disk.submit(() -> store.getStoreContracts(false, 19, 4, false)).get();
        assertEquals(new HashSet<>(Arrays.asList(401, 402)), ids(student));
        disk.shutdown();

        // Without a card the repository lists the groups for everyone.
        assertEquals(Arrays.asList("Stored value", "Monthly passes", "Daily passes"), names(await(repository.fetchContractPrimaryGroups())));
    }

    @Test
    public void aCashSaleWithTheKioskPinGetsATokenOpensTheWriteAndShowsInTheHistory() throws Exception {
        signIn(repository);
        ContractF dailyPass = syncCatalogue(() -> repository.getDatabase().getExpenseDao().getContractSync(301));
        readCardOnPax();

        SdkRepository pos = repository.getSettingsRepo();
        ContractPriceInfo sale = new ContractPriceInfo();
        sale.contract = dailyPass;
        // The server refuses a wrong kiosk PIN (its code 51): no token, nothing sold.
        sale.label = "4321";
        assertEquals(9, await(pos.observeTransaction(sale)).code);
        sale.label = "1234";
        PurchaseResult result = await(pos.observeTransaction(sale));
        assertEquals(result.message, 0, result.code);
        assertNotNull(repository.getTopupTransaction().token);

        assertTrue(await(pos.observeLoggedIn()));
        List<TransactionRecord> cash = await(pos.observeContracts("CASH"));
        assertEquals(1, cash.size());
        assertEquals(dailyPass.getPriceCents() / 100.0, cash.get(0).amount, 0.001);
    }

    /** The card image on the Pax stand-in's contactless reader, read as the main screen reads it. */
    private void readCardOnPax() throws Exception {
        String manufacturer = Build.MANUFACTURER;
        System.setProperty("pax.card", "stubs/cards/ravkav.json");
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "PAX");
        try {
            StandInSignIn.readCardOnPax(repository, Robolectric.buildActivity(ComponentActivity.class).setup().get());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
            System.clearProperty("pax.card");
        }
    }

    /**
     * Syncs the catalogue until the query finds what it looks for. A sync within 3 s of the last one
     * is skipped, so it is asked again until one runs.
     */
    private <T> T syncCatalogue(Callable<T> query) throws Exception {
        ExecutorService disk = Executors.newSingleThreadExecutor();
        T found = null;
        for (int i = 0; i < 100 && found == null; i++) {
            repository.refreshRavKavContracts();
            Thread.sleep(100);
            found = disk.submit(query).get();
        }
        disk.shutdown();
        assertNotNull("the catalogue never arrived", found);
        return found;
    }

    private static List<String> names(List<GroupTree> groups) {
        List<String> names = new ArrayList<>();
        for (GroupTree group : groups) {
            names.add(group.primaryGroup.name);
        }
        return names;
    }

    private static Set<Integer> ids(List<ContractF> contracts) {
        Set<Integer> ids = new HashSet<>();
        for (ContractF contract : contracts) {
            ids.add(contract.getId());
        }
        return ids;
    }
}
