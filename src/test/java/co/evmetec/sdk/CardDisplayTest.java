/*
 * Presents the card image to the Pax contactless reader through the "pax.card" property and reads
 * it with a PaxPOSWrapper, wired as a lifecycle observer in the way the main screen wires it. The
 * test then runs RKParser validation and checks the contract displays that the DataRepository
 * publishes. StandInServer and the property are set up once for the class, because SdkManager
 * keeps the clients from its first start. Build.MANUFACTURER is changed during the test and
 * restored after it. The expected counters, profile and end date are the same values the card-read
 * test decodes from this image.
 */
package co.evmetec.sdk;

import static org.junit.Assert.assertEquals;
import static co.evmetec.sdk.StandInSignIn.idleUntil;

import android.os.Build;
import android.provider.Settings;

import androidx.activity.ComponentActivity;

import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavObject;
import co.evmetec.sdk.hravkav.RKParser;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;
import co.evmetec.sdk.repo.CardContractDisplay;
import co.evmetec.sdk.repo.DataRepository;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/**
 * The card image presented to the Pax stand-in's contactless reader, read through the Pax wrapper as
 * the main screen wires it, validated, and shown as the repository's card contract displays.
 */
@RunWith(RobolectricTestRunner.class)
public class CardDisplayTest {
    /**
     * The real manufacturer is captured when the test instance is created, so it can be put back
     * after the test overrides it.
     */
    private final String manufacturer = Build.MANUFACTURER;

    @BeforeClass
    public static void start() throws Exception {
        // The stand-in stays up for the run: SdkManager keeps the clients of the first start.
        StandInServer.start();
        System.setProperty("pax.card", "stubs/cards/ravkav.json");
    }

    @After
    public void restoreDevice() {
        // Build.MANUFACTURER is a static field, so without this reset "PAX" would leak into later
        // tests in the same JVM.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    @AfterClass
    public static void removeCard() {
        System.clearProperty("pax.card");
    }

    @Test
    public void aCardOnThePaxReaderShowsItsContractsNamesAndBalances() throws Exception {
        // The manufacturer is set before the activity is built and the SDK started, so both run
        // while the device reports "PAX".
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "PAX");
        ComponentActivity screen = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        Settings.Secure.putString(screen.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a7d");
        HORavKavSdk.getInstance().startEvmeTecPos(screen, "YOUR_APP_ID", HORavKavSdk.POS_TYPE_NORMAL, true, () -> { });
        // The card screen runs signed in: the catalogue comes from the stand-in.
        StandInSignIn.signIn(SdkManager.getInstance().getDataRepository());

        PaxPOSWrapperAbs pax = new PaxPOSWrapperBuilder().setTag("main").setMode(1).build(screen);
        AtomicReference<ArrayList<RavKavObject>> read = new AtomicReference<>();
        // The listener fires asynchronously, so the cards go into an AtomicReference that the
        // idleUntil condition polls until it is set.
        pax.setCardListener((cards, readerId) -> read.set(cards));
        screen.getLifecycle().addObserver(pax);
        pax.startSmartCardDetection(1);
        idleUntil(() -> read.get() != null);
        // Detection is stopped once a read arrives, before validation and the repository work that
        // follow.
        pax.stopSmartCardDetection();

        RKParser.validateRavkavCard();
        DataRepository repository = SdkManager.getInstance().getDataRepository();
        repository.initRavkavOperations();
        AtomicReference<List<CardContractDisplay>> shown = new AtomicReference<>();
        // The display list arrives on LiveData; observeForever needs no lifecycle owner and stores
        // each emission for the wait below.
        repository.fetchDisplayContracts().observeForever(shown::set);
        idleUntil(() -> shown.get() != null);

        // The card's three authenticated contracts, by slot: names and balances as RKParser words them.
        List<CardContractDisplay> displays = shown.get();
        assertEquals(3, displays.size());
        assertDisplay(displays.get(0), 1, "Ride ticket (kind 1)", "Balance", "10 trips", "");
        // "30/12/29" is the stored end, day(2029, 12, 31) - 1, shown as its last valid day;
        // "Profile 5" is the season contract's customer profile.
        assertDisplay(displays.get(1), 2, "Season pass (kind 4)", "Valid until", "30/12/29", "Profile 5");
        assertDisplay(displays.get(2), 3, "Ride ticket (kind 1)", "Balance", "0 trips", "");
    }

    private static void assertDisplay(CardContractDisplay display, int slot, String name, String balanceType,
                                      String balance, String profile) {
        assertEquals(slot, display.contractIndex);
        assertEquals(name, display.contractName);
        assertEquals(balanceType, display.balanceType);
        assertEquals(balance, display.balance);
        assertEquals(profile, display.contractProfile);
    }
}
