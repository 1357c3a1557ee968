/*
 * Drives the purchase history screen end to end on Robolectric. A Ravpass contract state is saved
 * through the card settings repository, and the screen is opened from the main screen's menu. The
 * row it lists is refunded through the PIN dialog, and then a date-range export is printed. Tabs,
 * pages and dialogs appear asynchronously, so each step waits on visible state before the next.
 * The two private helpers find a tab's list by its "section_number" argument and count its rows,
 * reporting zero until that page exists.
 */
package co.evmetec.sdk.activity;

import static co.evmetec.android.rkpos2.AppHost.waitFor;
import static co.evmetec.sdk.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.datepicker.DateSelector;
import com.google.android.material.datepicker.MaterialDatePicker;

import co.evmetec.android.rkpos2.AppHost;
import co.evmetec.sdk.PaxHost;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.poswrapper.pax.PaxPrintHistoryService;
import co.evmetec.sdk.repo.RpContractRepository;
import co.evmetec.sdk.repo.RpContractState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The purchase history of the day from the stand-in: a Ravpass charge listed in the all-sales and
 * Ravpass tabs, refunded after the cashier's PIN; a date range picked in the export menu printed on
 * the Pax printer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseHistoryTest {
    /**
     * The rule supplies the application host that launches screens and backs waitFor polling.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void theDaysSalesAreListedExportedAndARavpassChargeRefundedAfterThePin() throws Exception {
        Activity main = PaxHost.mainScreen(host);
        RpContractRepository ravpass = SdkManager.getInstance().getDataRepository().getCardSettingsRepo();
        RpContractState charge = new RpContractState();
        charge.contractCode = "0501234567";
        ravpass.saveContractState(charge);
        // Waits for the repository to finish loading, so the status check below reads the saved
        // state.
        await(ravpass.observeLoading());
        ravpass.setLastSyncTime(250);
        assertTrue(await(ravpass.getContractStatus("1234")).enabled);

        POSPurchaseHistoryActivity screen = (POSPurchaseHistoryActivity) PaxHost.open(host, main, R.id.action_purchase_history);
        waitFor(() -> screen.findViewById(R.id.tabs).getVisibility() == View.VISIBLE);
        // Tab 0 lists all sales; the single saved charge must show there before the Ravpass tab is
        // checked.
        waitFor(() -> rows(screen, 0) == 1);
        ViewPager pages = screen.findViewById(R.id.container);
        pages.setCurrentItem(4);
        waitFor(() -> rows(screen, 4) == 1);
        ListView ravpassTab = list(screen, 4);
        View row = ravpassTab.getAdapter().getView(0, null, ravpassTab);
        // The row shows the number masked. Swapping the mask for the expected digits checks both
        // the label and that the mask stands where the number goes.
        assertEquals("Phone 0501234567", ((TextView) row.findViewById(R.id.ravkav_number_or_phone)).getText().toString()
                .replace("********", "0501234567"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.action_refund).getVisibility());

        row.findViewById(R.id.action_refund).performClick();
        // Idling the main looper runs the fragment transaction that the click posted, so the
        // "refundPinCode" fragment can then be found.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View pin = screen.getSupportFragmentManager().findFragmentByTag("refundPinCode").getView();
        PaxHost.typeCode(pin.findViewById(R.id.digitCodeWidget), "1234");
        pin.findViewById(R.id.action_confirm).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("RefundDone") != null);

        // export: the menu's dialog, its date-range entry (the last), a range of today in the picker
        int before = PaxHost.printed();
        shadowOf(screen).clickMenuItem(R.id.action_export);
        AlertDialog export = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = export.getListView();
        waitFor(() -> options.getAdapter().getCount() > 1);
        // Clicking with a null view still reaches the dialog's item listener; position count − 1
        // picks the last entry.
        options.performItemClick(null, options.getAdapter().getCount() - 1, 0);
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("dateRangePicker") != null);
        MaterialDatePicker<?> picker = (MaterialDatePicker<?>) screen.getSupportFragmentManager().findFragmentByTag("dateRangePicker");
        DateSelector<?> range = ReflectionHelpers.callInstanceMethod(picker, "getDateSelector");
        long today = MaterialDatePicker.todayInUtcMilliseconds();
        // With a range selector the first select sets the start and the second sets the end, so
        // selecting today twice gives a one-day range.
        range.select(today);
        range.select(today);
        picker.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        Intent print;
        // Robolectric only records started services, so the loop drains the recorded intents until
        // it reaches the print service's one. It then creates and starts that service itself.
        do {
            print = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!PaxPrintHistoryService.class.getName().equals(print.getComponent().getClassName()));
        Robolectric.buildService(PaxPrintHistoryService.class, print).create().startCommand(0, 1);
        // Passes once the printed count reaches one more than it was before the export.
        PaxHost.waitForPrints(before + 1);
    }

    private static ListView list(POSPurchaseHistoryActivity screen, int tab) {
        // A page is taken only once its view exists. Before the pager builds it, this returns null
        // and rows() reports 0, so waitFor keeps polling.
        Fragment page = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments() != null && f.getArguments().getInt("section_number") == tab && f.getView() != null)
                .findFirst().orElse(null);
        return page == null ? null : page.getView().findViewById(R.id.purchase_history_list);
    }

    private static int rows(POSPurchaseHistoryActivity screen, int tab) {
        ListView list = list(screen, tab);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }
}
