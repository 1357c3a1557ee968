/*
 * Covers the fine payment flow on a Pax terminal from the signed-in main screen. search opens the
 * fine screen, enters the fine number, hands a date to the search fragment's picker callback and
 * submits. Each test then waits on which fragment holds the main content or on a tagged dialog.
 * Cash payment goes through a PIN typed on the digit widget, card payment through a track file
 * named by "pax.mag", and both end in the "done" dialog, which closeDone shuts to return to the
 * search form. A missing fine, a fine in legal process and the drawer's printed summary are
 * checked as well.
 */
package co.evmetec.sdk;

import static co.evmetec.android.rkpos2.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import co.evmetec.android.rkpos2.AppHost;
import co.evmetec.sdk.activity.FinePaymentActivity;
import co.evmetec.sdk.fragment.FinePaymentCashFragment;
import co.evmetec.sdk.fragment.FinePaymentDetailsFragment;
import co.evmetec.sdk.fragment.FinePaymentSearchFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * Fines from the main screen's drawer after Splash and login, on a Pax terminal with the stand-in: find a
 * fine by number and date, pay it in cash with the cashier's PIN or by a swiped card, the done
 * dialog and its printed receipt; a wrong PIN, a fine that does not exist and one in legal process;
 * the drawer's fine summary printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinePaymentTest {
    @Rule
    public final AppHost host = new AppHost();
    private Activity main;
    private FinePaymentActivity screen;

    @Before
    public void signIn() throws Exception {
        // Each test needs the main screen, because the fine screen and the summary action are both
        // reached from it.
        main = PaxHost.mainScreen(host);
    }

    private Fragment shown() {
        return screen.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
    }

    /** The search form filled and sent: fine number, and the date picked in the picker. */
    private void search(String fineId, int year, int month, int day) throws Exception {
        screen = (FinePaymentActivity) PaxHost.open(host, main, R.id.action_fine_payment);
        ((EditText) screen.findViewById(R.id.edit_fine_id)).setText(fineId);
        Calendar date = Calendar.getInstance();
        // Calendar months are zero-based, so month - 1 turns the 1-based month argument into the
        // right month; for example, 11 becomes November.
        date.set(year, month - 1, day, 0, 0, 0);
        ((FinePaymentSearchFragment) shown()).onDateSelected(date.getTimeInMillis());
        screen.findViewById(R.id.search_action).performClick();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void aFineFoundByNumberAndDateIsPaidInCashAndItsReceiptPrinted() throws Exception {
        search("5001", 2026, 11, 30);
        waitFor(() -> shown() instanceof FinePaymentDetailsFragment);
        screen.findViewById(R.id.cash_action).performClick();
        waitFor(() -> shown() instanceof FinePaymentCashFragment);
        int before = PaxHost.printed();
        PaxHost.typeCode(screen.findViewById(R.id.digitCodeWidget), "1234");
        // The done dialog can be found before its view is created, so the text is read only once
        // both exist.
        waitFor(() -> dialog("done") != null && dialog("done").getView() != null);
        // The text comes from the server's answer for fine 5001 and includes its ₪186.00 amount.
        assertEquals("The fine of ₪186.00 was paid", ((TextView) dialog("done").getView().findViewById(R.id.text1)).getText().toString());
        // The print count is taken before the PIN is typed, so exactly one new print is expected
        // from the payment.
        PaxHost.waitForPrints(before + 1);
        closeDone();
    }

    /** Closing the done dialog empties the back stack: the search form again. */
    private void closeDone() {
        dialog("done").getView().findViewById(R.id.close_action).performClick();
        // Closing returns the main content to FinePaymentSearchFragment, which the wait confirms.
        waitFor(() -> shown() instanceof FinePaymentSearchFragment);
    }

    @Test
    public void aWrongPinIsRefused() throws Exception {
        search("5002", 2026, 12, 1);
        waitFor(() -> shown() instanceof FinePaymentDetailsFragment);
        screen.findViewById(R.id.cash_action).performClick();
        waitFor(() -> shown() instanceof FinePaymentCashFragment);
        PaxHost.typeCode(screen.findViewById(R.id.digitCodeWidget), "9999");
        // A rejected PIN shows the wrong_pin_code view, and no done dialog is created.
        waitFor(() -> screen.findViewById(R.id.wrong_pin_code).getVisibility() == View.VISIBLE);
        assertEquals(null, dialog("done"));
    }

    @Test
    public void aFineIsPaidByASwipedCard() throws Exception {
        File track = Files.createTempFile("mag", ".txt").toFile();
        // Track 1 and track 2 go on separate lines in that order, both carrying the same card
        // number and the 2812 field after the separator.
        Files.write(track.toPath(), "%B4580000000000001^TEST/CARD^2812101?\n;4580000000000001=2812101?\n".getBytes());
        System.setProperty("pax.mag", track.getPath());
        try {
            search("5004", 2026, 12, 3);
            waitFor(() -> shown() instanceof FinePaymentDetailsFragment);
            screen.findViewById(R.id.credit_card_action).performClick();
            waitFor(() -> dialog("done") != null && dialog("done").getView() != null);
            closeDone();
        } finally {
            // This class has no @After, so the property is cleared in finally, and a failed wait
            // cannot leave the track in place for later tests.
            System.clearProperty("pax.mag");
        }
    }

    @Test
    public void aMissingFineAndOneInLegalProcessShowTheirNotices() throws Exception {
        search("9999", 2026, 12, 1);
        TextView error = screen.findViewById(R.id.text_error);
        waitFor(() -> error.getText().length() > 0);
        assertEquals(screen.getString(R.string.fine_payment_search_fail_not_exist), error.getText().toString());

        // Each search opens a new fine screen, so the error view is looked up again on the current
        // screen and not reused from the first search.
        search("5003", 2026, 10, 2);
        TextView legal = screen.findViewById(R.id.text_error);
        waitFor(() -> legal.getText().length() > 0);
        assertEquals(screen.getString(R.string.fine_payment_search_cant_pay_in_legal_process), legal.getText().toString());
    }

    @Test
    public void theDrawersFineSummaryPrintsTodaysTotals() throws Exception {
        int before = PaxHost.printed();
        // The summary is printed straight from the main screen's drawer with no fine screen
        // opened, so only the print count is checked.
        main.findViewById(R.id.action_fine_summary).performClick();
        PaxHost.waitForPrints(before + 1);
        assertTrue(PaxHost.printed() > before);
    }
}
