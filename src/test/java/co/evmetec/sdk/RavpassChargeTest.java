/*
 * Walks a Ravpass charge on a signed-in Pax terminal by polling which fragment fills the main
 * container. Setup refuses a nine-digit phone, accepts a ten-digit one and reaches the two
 * contract types. One test buys a contract in cash with a PIN; the other pays an amount by card,
 * reading the track from the file named by the pax.mag property. Both print on the done screen and
 * wait for one more PNG.
 */
package co.evmetec.sdk;

import static co.evmetec.android.rkpos2.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.evmetec.android.rkpos2.AppHost;
import co.evmetec.sdk.activity.POSRPCreditCharge;
import co.evmetec.sdk.fragment.rp.RPCashChargeCheckoutFragment;
import co.evmetec.sdk.fragment.rp.RPChargeDoneFragment;
import co.evmetec.sdk.fragment.rp.RPCreditCardChargeFragment;
import co.evmetec.sdk.fragment.rp.RPCreditChargeCheckoutFragment;
import co.evmetec.sdk.fragment.rp.RpContractCheckoutFragment;
import co.evmetec.sdk.fragment.rp.RpContractTypesFragment;
import co.evmetec.sdk.fragment.rp.RpContractsFragment;
import co.evmetec.sdk.fragment.rp.RpEnterAmountFragment;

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
 * A Ravpass charge on the Pax terminal: the passenger's phone (fewer than 10 digits refused), the
 * contract types, then a contract paid in cash with the cashier's PIN, or an amount paid by a
 * swiped card; the done screen and its printed receipt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RavpassChargeTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own AppHost, which
     * launches and tracks the app's screens.
     */
    @Rule
    public final AppHost host = new AppHost();
    private POSRPCreditCharge screen;

    @Before
    public void enterPhone() throws Exception {
        // Opens the screen behind the main screen's Ravpass row; the cast fails if any other
        // activity comes up.
        screen = (POSRPCreditCharge) PaxHost.open(host, PaxHost.mainScreen(host), R.id.charge_with_to_ravpass_container);
        TextView phone = screen.findViewById(R.id.credit_charge_fill_details_phone_number);
        // With nine digits, the next button must stay disabled and the phone error must be
        // visible.
        phone.setText("050123456");
        assertFalse(screen.findViewById(R.id.credit_charge_fill_details_next).isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.credit_charge_fill_details_phone_number_error).getVisibility());
        phone.setText("0501234567");
        screen.findViewById(R.id.credit_charge_fill_details_next).performClick();
        // Waiting for the fragment alone is not enough: its list must also hold both contract
        // types before a test clicks a row.
        waitFor(() -> shown() instanceof RpContractTypesFragment && types().getCount() == 2);
    }

    @After
    public void noCard() {
        // Cleared after each test so the track file set by anAmountPaidByCard is not left for a
        // later test.
        System.clearProperty("pax.mag");
    }

    private Fragment shown() {
        return screen.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
    }

    private ListView types() {
        return screen.findViewById(R.id.rp_contract_types_list);
    }

    private void printedOnDone() throws Exception {
        waitFor(() -> shown() instanceof RPChargeDoneFragment);
        // The count is taken first so only this print counts: with 2 PNGs already in the folder,
        // it waits for 3.
        int before = PaxHost.printed();
        screen.findViewById(R.id.action_print).performClick();
        PaxHost.waitForPrints(before + 1);
    }

    @Test
    public void aContractPaidInCash() throws Exception {
        // Position 0 leads to the contract list; position 1, used in the card test, leads to
        // amount entry.
        types().performItemClick(null, 0, 0);
        waitFor(() -> shown() instanceof RpContractsFragment);
        ExpandableListView contracts = screen.findViewById(R.id.rp_contract_list);
        contracts.expandGroup(0);
        // Builds the row view for group 0, child 0 straight from the adapter and clicks it,
        // instead of looking for it among the list's children.
        contracts.getExpandableListAdapter().getChildView(0, 0, false, null, contracts).performClick();
        waitFor(() -> shown() instanceof RpContractCheckoutFragment);
        screen.findViewById(R.id.rp_contract_checkout_cash).performClick();
        waitFor(() -> shown() instanceof RPCashChargeCheckoutFragment);
        // The cashier's PIN, typed one digit per box of the code widget.
        PaxHost.typeCode(screen.findViewById(R.id.digitCodeWidget), "1234");
        printedOnDone();
        // The phone 0501234567 entered in setup must appear on the done screen with a dash after
        // its first three digits.
        assertTrue(((TextView) screen.findViewById(R.id.text1)).getText().toString().contains("050-1234567"));
    }

    @Test
    public void anAmountPaidByCard() throws Exception {
        File track = Files.createTempFile("mag", ".txt").toFile();
        // The file holds an empty line, then the track line; the property pointing to it is set
        // only later.
        Files.write(track.toPath(), "\n;4580000000000001=2812101?\n".getBytes());
        types().performItemClick(null, 1, 1);
        waitFor(() -> shown() instanceof RpEnterAmountFragment);
        ((TextView) screen.findViewById(R.id.credit_charge_fill_details_amount)).setText("33.30");
        screen.findViewById(R.id.radio_credit_card).performClick();
        waitFor(() -> screen.findViewById(R.id.credit_charge_fill_details_next).isEnabled());
        screen.findViewById(R.id.credit_charge_fill_details_next).performClick();
        waitFor(() -> shown() instanceof RPCreditChargeCheckoutFragment);
        String payment = ((TextView) screen.findViewById(R.id.credit_charge_checkout_payment)).getText().toString();
        assertTrue(payment, payment.endsWith("33.30"));
        // The card file is named only once checkout shows the 33.30 payment, just before pay is
        // tapped.
        System.setProperty("pax.mag", track.getPath());
        screen.findViewById(R.id.credit_charge_checkout_action_pay).performClick();
        waitFor(() -> shown() instanceof RPCreditCardChargeFragment);
        printedOnDone();
        // Registers a mock printer callback with the card settings repository, takes the first
        // receipt handed to it and lays it out as text rows. The rows must include the masked card
        // line and the amount paid.
        assertTrue(PaxHost.receiptRows(printer -> SdkManager.getInstance().getDataRepository().getCardSettingsRepo().registerCallback(printer))
                .containsAll(Arrays.asList("Charge credit 458000******0001", "Paid in credit ₪33.30")));
    }
}
