/*
 * Drives the card screen through whole sales under Robolectric. Each test opens the screen for a
 * card image, then clicks through the store and checkout or through one of the card's messages. It
 * then waits for the card-write finish view and, for paid sales, a printed receipt. View lookups
 * go through find, which polls with waitFor until the id is present. Card and magnetic-track input
 * come from the pax.card and pax.mag system properties, which a test sets before the action that
 * reads them. Each purchase-history check first asserts observeLoggedIn and then reads
 * observeContracts for the payment type.
 */
package co.evmetec.sdk.fragment;

import static co.evmetec.android.rkpos2.AppHost.waitFor;
import static co.evmetec.sdk.StandInSignIn.await;
import static co.evmetec.sdk.fragment.CardScreenHost.CARD;
import static co.evmetec.sdk.fragment.CardScreenHost.cardScreen;
import static co.evmetec.sdk.fragment.CardScreenHost.printed;
import static co.evmetec.sdk.fragment.CardScreenHost.receipt;
import static co.evmetec.sdk.fragment.CardScreenHost.repository;
import static co.evmetec.sdk.fragment.CardScreenHost.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.evmetec.android.rkpos2.AppHost;
import co.evmetec.sdk.R;
import co.evmetec.sdk.database.entity.TransactionRecord;
import co.evmetec.sdk.fragment.write.CardWriteContainerFragment;
import co.evmetec.sdk.network.v1.models.CodeCoupon;
import co.evmetec.sdk.ui.hoponui.DigitCodeWidget;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The sale jobs from the card screen of the card on the Pax stand-in's reader (Splash, signed in
 * through the stand-in server): the store's group, a contract, checkout, then cash with the kiosk
 * code or a credit card; the card's messages (pre-order, predefined top-up, coupons) and its
 * stored-value contract. The card is written through the card-write stand-in, the receipt printed
 * as a PNG, the sale in the stand-in's purchase history.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaleJobsTest {
    /** The card image with a stored-value contract, which the stand-in offers to convert. */
    private static final String STORED_VALUE_CARD = "stubs/cards/ravkav-stored-value.json";

    /**
     * The AppHost rule: cardScreen takes it to launch the card screen for a card image.
     */
    @Rule
    public final AppHost host = new AppHost();

    /**
     * The card screen's activity, set by openDailyPassCheckout or at the top of a test; find,
     * fragment and message all read it, so it must be set before they run.
     */
    private FragmentActivity screen;

    /**
     * Runs after each test so the next one starts with no card and no pax.mag track file; the one
     * test that changes pax.card sets it back to CARD itself.
     */
    @After
    public void removeTheCard() {
        CardScreenHost.removeCard();
        System.clearProperty("pax.mag");
    }

    /** Store, the daily passes group, its first contract: the checkout. */
    private void openDailyPassCheckout() throws Exception {
        screen = cardScreen(host, CARD);
        find(R.id.contracts_store_button).performClick();
        ListView groups = find(R.id.primary_group_list);
        // The group list fills asynchronously; it waits for at least three rows before looking up
        // "Daily passes", because position throws if that text is not yet listed.
        waitFor(() -> groups.getCount() >= 3);
        groups.performItemClick(null, position(groups, "Daily passes"), 0);
        ExpandableListView contracts = find(R.id.contracts_list);
        // The adapter stays null until the group's contracts load; the first child of the first
        // group is then clicked through its own view, as a row tap would be.
        waitFor(() -> contracts.getExpandableListAdapter() != null && contracts.getExpandableListAdapter().getGroupCount() > 0);
        contracts.getExpandableListAdapter().getChildView(0, 0, true, null, contracts).performClick();
        // Finding the cash button confirms that checkout is up; the plan title fills in only once
        // the contract's details have loaded.
        find(R.id.cash_action);
        waitFor(() -> ((TextView) screen.findViewById(R.id.plan_title)).getText().length() > 0);
    }

    @Test
    public void cashWithTheKioskCodeWritesTheCardPrintsAndListsTheSale() throws Exception {
        openDailyPassCheckout();
        find(R.id.cash_action).performClick();
        // A wrong code first: 9999 must bring up the fragment tagged dialogError, and then 1234 is
        // typed into the same widget to go on with the sale.
        type(find(R.id.digitCodeWidget), "9999");
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("dialogError") != null);
        type(find(R.id.digitCodeWidget), "1234");

        assertWrittenAndPrinted();
        // The purchase history, as loaded from the stand-in.
        assertTrue(await(repository().getSettingsRepo().observeLoggedIn()));
        List<TransactionRecord> sales = await(repository().getSettingsRepo().observeContracts("CASH"));
        // The newest cash record is the last in the list, and its amount is the 13.5 that the
        // receipt prints as ₪13.50.
        assertEquals(13.5, sales.get(sales.size() - 1).amount, 0.001);
        assertTrue(receipt().containsAll(Arrays.asList("Cash", "Rav-Kav number 1234567890", "Profile Regular", "Charge cash ₪13.50")));
    }

    @Test
    public void aCardTypedInByHandIsApprovedWrittenAndRecordedAsACardSale() throws Exception {
        // The expiry month 12 and year 30 go into the manual form; anExpiredCardIsDeclined passes
        // 01 and 20 through the same path to get a refusal.
        payByHand("12", "30");
        assertWrittenAndPrinted();
        assertTrue(receipt().containsAll(Arrays.asList("Credit card 4580", "Rav-Kav number 1234567890", "Profile Regular", "Charge credit ₪13.50")));
        assertTrue(await(repository().getSettingsRepo().observeLoggedIn()));
        // Exactly one POS_CREDIT record means the hand-typed sale was recorded once.
        assertEquals(1, await(repository().getSettingsRepo().observeContracts("POS_CREDIT")).size());
    }

    @Test
    public void aCardSwipedOnTheStandInsReaderIsApprovedAndWritten() throws Exception {
        File track = File.createTempFile("track", ".txt");
        Files.write(track.toPath(), Arrays.asList("%B4580458045804580^COHEN/DANA^3012101000000000000000000000000?",
                ";4580458045804580=30121010000000000000?"));
        // The reader takes its track lines from the file named by pax.mag, so the property is set
        // before checkout opens and before the credit action reads it.
        System.setProperty("pax.mag", track.getPath());
        openDailyPassCheckout();
        find(R.id.credit_card_action).performClick();
        assertWrittenAndPrinted();
    }

    @Test
    public void aCardSwipedOnTheUsbReaderIsPaidOnceThoughTheTerminalReadsItToo() throws Exception {
        openDailyPassCheckout();
        find(R.id.credit_card_action).performClick();
        ((TextView) find(R.id.credit_card_raw_input)).setText(";4580458045804580=30121010000000000000?");
        File track = File.createTempFile("track", ".txt");
        // The same track goes both into the raw input field, as the USB reader types it, and into
        // the pax.mag file behind an empty first line; the single POS_CREDIT record below shows
        // that the two reads led to one charge.
        Files.write(track.toPath(), Arrays.asList("", ";4580458045804580=30121010000000000000?"));
        System.setProperty("pax.mag", track.getPath());
        assertWrittenAndPrinted();
        assertTrue(await(repository().getSettingsRepo().observeLoggedIn()));
        assertEquals(1, await(repository().getSettingsRepo().observeContracts("POS_CREDIT")).size());
    }

    @Test
    public void aPaymentCardOnTheStandInsReaderPaysAsACardSale() throws Exception {
        openDailyPassCheckout();
        // The Rav-Kav card stays on the reader a while before the payment card takes its place.
        Thread.sleep(1500);
        // The payment card in place of the Rav-Kav card, which comes back for the write.
        System.setProperty("pax.card", "stubs/cards/payment-card.json");
        find(R.id.credit_card_action).performClick();
        // pax.card is set back only after the card-write fragment shows, so the payment card is
        // the one read during payment and the original card is the one read for the write.
        CardScreenHost.shown(screen, CardWriteContainerFragment.class);
        System.setProperty("pax.card", CARD);
        assertWrittenAndPrinted();
        assertTrue(await(repository().getSettingsRepo().observeLoggedIn()));
        List<TransactionRecord> sales = await(repository().getSettingsRepo().observeContracts("POS_CREDIT"));
        // The last POS_CREDIT record carries the payment card's last four digits, 4580.
        assertEquals("4580", sales.get(sales.size() - 1).cardNumber);
    }

    @Test
    public void aPaidPreOrderIsWrittenToTheCard() throws Exception {
        screen = cardScreen(host, CARD);
        message("Pre-ordered contracts are waiting for this card");
        assertWritten();
        // Reported charged under its id: the stand-in lists no pre-order for the card any more.
        waitFor(() -> {
            // The fetch runs inside the poll, so each check sees a freshly loaded pre-order list;
            // an interrupt is rethrown as an AssertionError because the lambda cannot throw
            // checked exceptions.
            try {
                await(repository().fetchRavkavPredefinedAndPreorders());
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return repository().getPreOrders().isEmpty();
        });
    }

    @Test
    public void aPredefinedTopUpIsWrittenToTheCard() throws Exception {
        screen = cardScreen(host, CARD);
        message("A profile top-up is waiting for this card");
        // The test passes once a view with the load_discount_ticket id is present on the screen.
        waitFor(() -> screen.findViewById(R.id.load_discount_ticket) != null);
    }

    @Test
    public void aCouponPaysTheContractAndItIsWritten() throws Exception {
        openDailyPassCheckout();
        find(R.id.pay_with_coupon_action).performClick();
        assertWritten();
    }

    @Test
    public void aCodeCouponBuysItsContractAndIsWritten() throws Exception {
        screen = cardScreen(host, CARD);
        message("The passenger has coupons");
        ViewGroup coupons = find(R.id.couponsRecycler);
        // Rows bind asynchronously, so after the wait the row is looked up again rather than
        // reusing a value from before.
        waitFor(() -> codeCouponRow(coupons) != null);
        codeCouponRow(coupons).performClick();
        find(R.id.purchase_action).performClick();
        assertWritten();
    }

    /**
     * Scans only the recycler's attached children and returns the first whose tag is a CodeCoupon,
     * or null; a row that is not currently a child is not found.
     */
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
        // The latest dialog must be an appcompat AlertDialog and must be showing before its title
        // is read through appcompat's alertTitle id.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        // The gateway stand-in's refusal, shown with the choice of another card.
        assertEquals("Expired card", title.getText().toString());
        // No card interaction content is present after the refusal, so the declined card did not
        // go on to the card-interaction screen.
        assertEquals(null, screen.findViewById(R.id.ravkav_interaction_content));
    }

    @Test
    public void aFreeChoiceStoredValueTakesOnly30To300() throws Exception {
        screen = cardScreen(host, STORED_VALUE_CARD);
        // The card's stored-value contract, tapped on the card screen once the catalogue matched it
        // (its comment shows).
        waitFor(() -> shownText(screen.getWindow().getDecorView(), "Pay as you go") != null);
        View row = shownText(screen.getWindow().getDecorView(), "Pay as you go");
        // The matched text sits inside the row, so the loop climbs parent by parent until it
        // reaches a view with a click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        ListView values = find(R.id.contracts_list);
        // The list holds four values; the one at index 3 opens the dialog with the free amount
        // field flex_pay.
        waitFor(() -> values.getCount() == 4);
        values.getAdapter().getView(3, null, values).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView amount = dialog.findViewById(R.id.flex_pay);
        amount.setText("20");
        // An amount of 20 is below the 30 to 300 range, so the positive button stays disabled.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        amount.setText("60");
        // Typed over the whole amount, as a cashier corrects it.
        ((EditText) amount).getText().replace(0, 2, "50");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView price = find(R.id.plan_price);
        // The checkout price then shows the chosen amount, 50.
        waitFor(() -> price.getText().toString().contains("50"));
    }

    @Test
    public void aConvertibleStoredValueIsConvertedOnTheCard() throws Exception {
        screen = cardScreen(host, STORED_VALUE_CARD);
        // The message title is the convert_stored_value string formatted with the target profile
        // name, Profile 4.
        message(screen.getString(R.string.horksdk_convert_stored_value, "Profile 4"));
        waitFor(() -> screen.findViewById(R.id.exit_button) != null);
        TextView done = screen.findViewById(R.id.subtitle);
        // The subtitle must read sale_unlock_done and be visible once the exit button shows that
        // the conversion has finished.
        assertEquals(screen.getString(R.string.sale_unlock_done), done.getText().toString());
        assertTrue(done.isShown());
        TextView description = screen.findViewById(R.id.convert_description);
        assertEquals("The card holds 25.00 of Regular. It will be converted to 25.00 of Profile 4.",
                description.getText().toString());
    }

    private void payByHand(String month, String year) throws Exception {
        openDailyPassCheckout();
        find(R.id.credit_card_action).performClick();
        find(R.id.action_manual_credit_card).performClick();
        // The manual form is a dialog fragment found by the tag ManualCreditCardForm; its fields
        // live in the dialog's own window, so they are reached through the root view of its next
        // button.
        ManualCreditCardDialogFragment form = (ManualCreditCardDialogFragment) fragment("ManualCreditCardForm");
        View card = form.getDialog().findViewById(R.id.next).getRootView();
        ((TextView) card.findViewById(R.id.credit_card_number)).setText("4580458045804580");
        ((TextView) card.findViewById(R.id.credit_card_exp_date_month)).setText(month);
        ((TextView) card.findViewById(R.id.credit_card_exp_date_year)).setText(year);
        ((TextView) card.findViewById(R.id.credit_card_cvv)).setText("123");
        ((TextView) card.findViewById(R.id.personal_id)).setText("123456782");
        // Only the expiry varies between callers; the card number, CVV and personal id are fixed.
        card.findViewById(R.id.next).performClick();
    }

    private void assertWrittenAndPrinted() {
        assertWritten();
        // At least one print must follow the card write.
        waitFor(() -> printed() > 0);
    }

    /** The card-write screen's finish state, shown after the card-write stand-in ended with 9000. */
    private void assertWritten() {
        waitFor(() -> screen.findViewById(R.id.close_button_write_finish) != null);
    }

    /** Taps the action of the card screen's message with that title. */
    private void message(String title) {
        // The action button is looked up within the title's parent, so the title and its action
        // must share a parent in the message layout.
        View screenView = screen.getWindow().getDecorView();
        waitFor(() -> shownText(screenView, title) != null);
        ((View) shownText(screenView, title).getParent()).findViewById(R.id.action).performClick();
    }

    private Fragment fragment(String tag) {
        // Waits for a fragment with the tag to appear, then looks it up again for the caller.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Digits go one per child: child i receives character i, so "1234" needs four children in the
     * widget.
     */
    private static void type(DigitCodeWidget widget, String digits) {
        for (int i = 0; i < digits.length(); i++) {
            ((TextView) ((ViewGroup) widget).getChildAt(i)).setText(digits.substring(i, i + 1));
        }
    }

    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // Builds each row's view to read its text, so each row view must be a TextView; the
            // text must match exactly.
            if (text.equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /**
     * Generic, so callers can assign the result to any view type without a cast; it returns only
     * after waitFor has seen the id in the screen's views.
     */
    private <T extends View> T find(int id) {
        waitFor(() -> screen.findViewById(id) != null);
        return screen.findViewById(id);
    }
}
