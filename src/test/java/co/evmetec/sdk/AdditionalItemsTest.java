/*
 * Drives the additional-items sale screen on a Pax terminal. A card track is presented through a
 * temporary file named by the "pax.mag" property, the screen is opened from the signed-in main
 * screen, and the first item in the list is chosen. The approved case waits for
 * ChargeDoneFragment, prints, and checks the masked card and amount rows on the receipt. The
 * declined case waits for SaleFailedFragment.
 */
package co.evmetec.sdk;

import static co.evmetec.android.rkpos2.AppHost.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import co.evmetec.android.rkpos2.AppHost;
import co.evmetec.sdk.activity.SaleAdditionalItemsActivity;
import co.evmetec.sdk.fragment.ChargeDoneFragment;
import co.evmetec.sdk.fragment.SaleFailedFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * An additional item (a Rav-Kav card) sold by a card swiped on the Pax reader: approved, the done
 * screen and its receipt; an expired card declined by the gateway, the failure screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdditionalItemsTest {
    @Rule
    public final AppHost host = new AppHost();
    private Activity main;
    private SaleAdditionalItemsActivity screen;

    /**
     * Every test starts from the signed-in main screen that PaxHost returns, because the sale
     * screen is opened from there.
     */
    @Before
    public void signIn() throws Exception {
        main = PaxHost.mainScreen(host);
    }

    /**
     * Clearing the property stops the track file of one test from being swiped in the next.
     */
    @After
    public void noCard() {
        System.clearProperty("pax.mag");
    }

    private Fragment shown() {
        return screen.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
    }

    private void sellWithCard(String track2) throws Exception {
        File track = Files.createTempFile("mag", ".txt").toFile();
        // The file's first line is empty and track 2 comes on the second line, the same line order
        // as the track 1 and track 2 file in the fine payment test.
        Files.write(track.toPath(), ("\n" + track2 + "\n").getBytes());
        System.setProperty("pax.mag", track.getPath());
        screen = (SaleAdditionalItemsActivity) PaxHost.open(host, main, R.id.action_additional_items);
        ListView items = screen.findViewById(R.id.item_list);
        // Clicking the first row starts the sale, so the property has to be set before the screen
        // opens.
        items.performItemClick(items.getChildAt(0), 0, 0);
    }

    @Test
    public void anItemSoldByCardEndsOnTheDoneScreenWithItsReceipt() throws Exception {
        int before = PaxHost.printed();
        sellWithCard(";4580000000000001=2812101?");
        waitFor(() -> shown() instanceof ChargeDoneFragment);
        screen.findViewById(R.id.action_print).performClick();
        PaxHost.waitForPrints(before + 1);
        // receiptRows is handed a callback that unregisters the printer listener from the settings
        // repository. The receipt shows only the first six and last four digits of the card number
        // and the ₪5.00 paid.
        assertTrue(PaxHost.receiptRows(printer -> SdkManager.getInstance().getDataRepository().getSettingsRepo().unregisterListener(printer))
                .containsAll(Arrays.asList("Charge credit 458000******0001", "Paid in credit ₪5.00")));
    }

    @Test
    public void aDeclinedCardEndsOnTheFailureScreen() throws Exception {
        // This track is the same card number with the digits after "=" changed from 2812 to 2001,
        // which the test expects to be declined.
        sellWithCard(";4580000000000001=2001101?");
        waitFor(() -> shown() instanceof SaleFailedFragment);
    }
}
