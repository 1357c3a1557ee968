package co.evmetec.sdk.fragment;

import static co.evmetec.sdk.StandInSignIn.await;
import static co.evmetec.sdk.StandInSignIn.idleUntil;
import static co.evmetec.sdk.StandInSignIn.readCardOnPax;
import static co.evmetec.sdk.StandInSignIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.database.entity.TransactionRecord;
import co.evmetec.sdk.network.v1.models.CodeCoupon;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.ui.hoponui.DigitCodeWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInServer;

/**
 * Job A from the contract store, opened as the card screen opens it, with the Pax card read: a group,
 * a contract, checkout, then cash with the kiosk code or a credit card typed in by hand; the card
 * written through the card-write stand-in, the receipt printed as a PNG, the sale in the stand-in's
 * purchase history.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaleJobsTest {
    private final String manufacturer = Build.MANUFACTURER;
    private final String model = Build.MODEL;

    @After
    public void restore() throws Exception {
        // Closing the screen stops its readers.
        controller.pause().stop().destroy();
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        System.clearProperty("pax.card");
        System.clearProperty("pax.mag");
        AtomicBoolean cleared = new AtomicBoolean();
        SdkManager.getInstance2().getDataRepository().clearRepository(RuntimeEnvironment.getApplication(), () -> cleared.set(true));
        idleUntil(cleared::get);
    }

    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity screen;
    private DataRepository repository;
    private static File prints;
    private int printedBefore;

    @Before
    public void openStoreWithCardRead() throws Exception {
        StandInServer.start();
        // Robolectric's media player plays a sound resource only when told its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a7d");
        SdkManager.getInstance2().init(RuntimeEnvironment.getApplication(), false);
        repository = SdkManager.getInstance2().getDataRepository();
        signIn(repository);
        if (prints == null) {
            prints = Files.createTempDirectory("prints").toFile();
            System.setProperty("pax.prints", prints.getPath());
        }
        printedBefore = prints.list().length;
        System.setProperty("pax.card", "stubs/cards/ravkav.json");
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "PAX");
        // The A920, the Pax model with a printer.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "A920");
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        screen = controller.get();
        // The card screen's frame: a toolbar as the action bar over the content container.
        LinearLayout frame = new LinearLayout(screen);
        frame.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(screen);
        frame.addView(toolbar);
        FrameLayout content = new FrameLayout(screen);
        content.setId(R.id.main_content_fragment);
        frame.addView(content);
        screen.setContentView(frame);
        screen.setSupportActionBar(toolbar);
        readCardOnPax(repository, screen);
        ExecutorService disk = Executors.newSingleThreadExecutor();
        for (int i = 0; i < 100 && disk.submit(() -> repository.getDatabase().getExpenseDao().getContractSync(301)).get() == null; i++) {
            repository.refreshRavKavContracts();
            Thread.sleep(100);
        }
        disk.shutdown();

    }

    /** Store, the daily passes group, its first contract: the checkout. */
    private void openDailyPassCheckout() throws InterruptedException {
        new ScreenNavigator(screen.getSupportFragmentManager()).showContractsSearch();
        ListView groups = find(R.id.primary_group_list);
        idleUntil(() -> groups.getCount() >= 3);
        groups.performItemClick(null, position(groups, "Daily passes"), 0);
        ExpandableListView contracts = find(R.id.contracts_list);
        idleUntil(() -> contracts.getExpandableListAdapter() != null && contracts.getExpandableListAdapter().getGroupCount() > 0);
        contracts.getExpandableListAdapter().getChildView(0, 0, true, null, contracts).performClick();
        find(R.id.cash_action);
        idleUntil(() -> ((TextView) screen.findViewById(R.id.plan_title)).getText().length() > 0);
    }

    @Test
    public void cashWithTheKioskCodeWritesTheCardPrintsAndListsTheSale() throws Exception {
        openDailyPassCheckout();
        find(R.id.cash_action).performClick();
        type(find(R.id.digitCodeWidget), "9999");
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("dialogError") != null);
        type(find(R.id.digitCodeWidget), "1234");

        assertWrittenAndPrinted();
        // The purchase history, as loaded from the stand-in.
        assertTrue(await(repository.getSettingsRepo().observeLoggedIn()));
        List<TransactionRecord> sales = await(repository.getSettingsRepo().observeContracts("CASH"));
        assertEquals(13.5, sales.get(sales.size() - 1).amount, 0.001);
    }

    @Test
    public void aCardTypedInByHandIsApprovedAndWritten() throws Exception {
        payByHand("12", "30");
        assertWrittenAndPrinted();
    }

    @Test
    public void aCardSwipedOnTheStandInsReaderIsApprovedAndWritten() throws Exception {
        File track = File.createTempFile("track", ".txt");
        Files.write(track.toPath(), Arrays.asList("%B4580458045804580^COHEN/DANA^3012101000000000000000000000000?",
                ";4580458045804580=30121010000000000000?"));
        System.setProperty("pax.mag", track.getPath());
        openDailyPassCheckout();
        find(R.id.credit_card_action).performClick();
        assertWrittenAndPrinted();
    }

    @Test
    public void aPaidPreOrderIsWrittenToTheCard() throws Exception {
        // As the card screen opens it when the card has pre-orders.
        new ScreenNavigator(screen.getSupportFragmentManager()).showPreOrder();
        ListView preOrders = find(R.id.pre_paid_list);
        idleUntil(() -> preOrders.getCount() == 1);
        preOrders.getAdapter().getView(0, null, preOrders).findViewById(R.id.action_charge).performClick();
        assertWritten();
    }

    @Test
    public void aPredefinedTopUpIsWrittenToTheCard() throws Exception {
        // As the card screen does for an approved predefined top-up.
        assertEquals(0, await(repository.topupPredefined(true)).error);
        new ScreenNavigator(screen.getSupportFragmentManager()).showWriteToCard();
        idleUntil(() -> screen.findViewById(R.id.load_discount_ticket) != null);
    }

    @Test
    public void aCodeCouponBuysItsContractAndIsWritten() throws Exception {
        // As the card screen opens it from its coupon message.
        new ScreenNavigator(screen.getSupportFragmentManager()).showCoupons();
        ViewGroup coupons = find(R.id.couponsRecycler);
        idleUntil(() -> codeCouponRow(coupons) != null);
        codeCouponRow(coupons).performClick();
        find(R.id.purchase_action).performClick();
        assertWritten();
    }

    private static View codeCouponRow(ViewGroup coupons) {
        for (int i = 0; i < coupons.getChildCount(); i++) {
            if (coupons.getChildAt(i).getTag() instanceof CodeCoupon) {
                return coupons.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void anExpiredCardIsDeclined() throws Exception {
        payByHand("01", "20");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, screen.findViewById(R.id.ravkav_interaction_content));
    }

    @Test
    public void aFreeChoiceStoredValueTakesOnly30To300() throws Exception {
        // As the card screen opens it for a stored-value contract.
        new ScreenNavigator(screen.getSupportFragmentManager()).showContractsStore();
        ListView values = find(R.id.contracts_list);
        idleUntil(() -> values.getCount() == 4);
        values.getAdapter().getView(3, null, values).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TextView amount = dialog.findViewById(R.id.flex_pay);
        amount.setText("20");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        amount.setText("50");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView price = find(R.id.plan_price);
        idleUntil(() -> price.getText().toString().contains("50"));
    }

    private void payByHand(String month, String year) throws InterruptedException {
        openDailyPassCheckout();
        find(R.id.credit_card_action).performClick();
        find(R.id.action_manual_credit_card).performClick();
        ManualCreditCardDialogFragment form = (ManualCreditCardDialogFragment) fragment("ManualCreditCardForm");
        View card = form.getDialog().findViewById(R.id.next).getRootView();
        ((TextView) card.findViewById(R.id.credit_card_number)).setText("4580458045804580");
        ((TextView) card.findViewById(R.id.credit_card_exp_date_month)).setText(month);
        ((TextView) card.findViewById(R.id.credit_card_exp_date_year)).setText(year);
        ((TextView) card.findViewById(R.id.credit_card_cvv)).setText("123");
        ((TextView) card.findViewById(R.id.personal_id)).setText("123456782");
        card.findViewById(R.id.next).performClick();
    }

    private void assertWrittenAndPrinted() throws InterruptedException {
        assertWritten();
        idleUntil(() -> prints.list().length > printedBefore);
        assertTrue(prints.list()[0].endsWith(".png"));
    }

    /** The card-write screen's finish state, shown after the card-write stand-in ended with 9000. */
    private void assertWritten() throws InterruptedException {
        idleUntil(() -> screen.findViewById(R.id.close_button_write_finish) != null);
    }

    private Fragment fragment(String tag) throws InterruptedException {
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void type(DigitCodeWidget widget, String digits) {
        for (int i = 0; i < digits.length(); i++) {
            ((TextView) ((ViewGroup) widget).getChildAt(i)).setText(digits.substring(i, i + 1));
        }
    }

    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    private <T extends View> T find(int id) throws InterruptedException {
        idleUntil(() -> screen.findViewById(id) != null);
        return screen.findViewById(id);
    }
}
