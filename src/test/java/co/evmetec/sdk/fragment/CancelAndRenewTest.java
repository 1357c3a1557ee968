/*
 * Runs the cancel and renewal flows from the card screen that CardScreenHost opens after sign-in,
 * with a card image on the reader. Most tests first sell a catalogue contract for cash and pick a
 * contract. They then follow the fragments the screen shows, waiting for each one with shown().
 * The private helper brings a stored-value top-up to its cancel screen with the button enabled.
 * The tear-down clears the system properties the host set, so the next test starts without a card.
 */
package co.evmetec.sdk.fragment;

import static co.evmetec.android.rkpos2.AppHost.waitFor;
import static co.evmetec.sdk.StandInSignIn.await;
import static co.evmetec.sdk.fragment.CardScreenHost.CARD;
import static co.evmetec.sdk.fragment.CardScreenHost.cardExpiringIn;
import static co.evmetec.sdk.fragment.CardScreenHost.cardScreen;
import static co.evmetec.sdk.fragment.CardScreenHost.cashSale;
import static co.evmetec.sdk.fragment.CardScreenHost.clickText;
import static co.evmetec.sdk.fragment.CardScreenHost.navigator;
import static co.evmetec.sdk.fragment.CardScreenHost.printed;
import static co.evmetec.sdk.fragment.CardScreenHost.receipt;
import static co.evmetec.sdk.fragment.CardScreenHost.repository;
import static co.evmetec.sdk.fragment.CardScreenHost.shown;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import co.evmetec.android.rkpos2.AppHost;
import co.evmetec.sdk.R;
import co.evmetec.sdk.repo.CardContractDisplay;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * Cancelling a contract or a top-up and renewing the card, from the card screen of a card on the
 * Pax stand-in's reader, written through the card-write stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CancelAndRenewTest {
    @Rule
    public final AppHost host = new AppHost();

    @After
    public void tearDown() {
        CardScreenHost.removeCard();
    }

    @Test
    public void aCancelledCashContractIsWrittenEndsOnTheCashFinishAndPrints() throws Exception {
        FragmentActivity card = cardScreen(host, CARD);
        // Contract 301 is sold for cash so the card has a contract to cancel.
        cashSale(301);
        List<CardContractDisplay> displays = await(repository().fetchDisplayContracts());
        RKCardContentFragment cardContent = shown(card, RKCardContentFragment.class);
        // The cancel request is made for the first displayed contract.
        cardContent.onCancelContractRequest(displays.get(0));

        CancelContractFragment cancel = shown(card, CancelContractFragment.class);
        cancel.requireView().findViewById(R.id.cancel_contract_action).performClick();

        // The delete screen must appear before the cash finish screen.
        shown(card, ContractDeleteFragment.class);
        ContractFinishCashFragment finish = shown(card, ContractFinishCashFragment.class);
        // The first print is awaited before the count is read, so the manual print can be counted
        // against a settled total.
        waitFor(() -> printed() > 0);
        int before = printed();
        finish.requireView().findViewById(R.id.action_print).performClick();
        waitFor(() -> printed() > before);
        assertTrue(receipt().containsAll(Arrays.asList("Cash", "Rav-Kav number 1234567890", "Profile Regular", "Refund amount ₪13.50")));
    }

    @Test
    public void aCashTopUpCannotBeCancelled() throws Exception {
        FragmentActivity card = cardScreen(host, CARD);
        cashSale(301);
        // Index 1 is selected, and for a cash top-up the navigator leads to the not-possible
        // screen.
        repository().setSelectedContractIndex(1);
        navigator(card).showCancelContract();
        shown(card, CancelTopupNotPossibleFragment.class);
    }

    @Test
    public void aStoredValueTopUpCancelledEndsOnTheStoredValueDoneScreen() throws Exception {
        FragmentActivity card = cardScreen(host, CARD);
        View cancel = storedValueTopUpCancelButton(card);
        cancel.performClick();

        shown(card, ContractDeleteFragment.class);
        shown(card, CancelTopupFragment2.class);
    }

    @Test
    public void aTopUpTheServerNoLongerCancelsEndsOnTheNotPossibleScreen() throws Exception {
        FragmentActivity card = cardScreen(host, CARD);
        View cancel = storedValueTopUpCancelButton(card);
        // Already cancelled at the server, as by an earlier try whose answer never came.
        await(repository().cancelTopup());
        cancel.performClick();

        shown(card, CancelTopupNotPossibleFragment.class);
    }

    /** A stored-value top-up sold for cash, on its cancel screen: the cancel button once it is enabled. */
    private static View storedValueTopUpCancelButton(FragmentActivity card) throws Exception {
        // Contract 101 is sold for cash, and index 1 is then selected for the top-up cancel
        // screen.
        cashSale(101);
        repository().setSelectedContractIndex(1);
        navigator(card).showCancelContract();
        View button = shown(card, CancelTopupFragment.class).requireView().findViewById(R.id.action_cancel_topup);
        // The button is returned only once it is enabled, so callers can click it at once.
        waitFor(button::isEnabled);
        return button;
    }

    @Test
    public void aCardAboutToExpireIsRenewed() throws Exception {
        // The card image is patched so that its validity ends 20 days from today, and the card
        // screen then offers the about-to-expire action.
        FragmentActivity card = cardScreen(host, cardExpiringIn(20));
        RKCardContentFragment cardContent = shown(card, RKCardContentFragment.class);
        String renew = card.getString(R.string.rk_ravkav_about_to_expire_action);
        // clickText returns false until the action text is shown, so waitFor retries the click
        // until it lands.
        waitFor(() -> clickText(cardContent.requireView(), renew));

        CardRenewalFragment renewal = shown(card, CardRenewalFragment.class);
        String done = card.getString(R.string.rk_card_renewal_done);
        // Renewal counts as done once the done message is among the view's visible texts.
        waitFor(() -> AppHost.visibleTexts(renewal.requireView()).contains(done));
    }
}
