package co.evmetec.sdk.activity;

import static co.evmetec.sdk.StandInSignIn.await;
import static co.evmetec.android.rkpos2.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.evmetec.android.rkpos2.AppHost;
import co.evmetec.sdk.DayBounds;
import co.evmetec.sdk.PaxHost;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.database.entity.PurchaseHistoryPrintOption;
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

/**
 * The purchase history of the day from the stand-in: a Ravpass charge listed in the all-sales and
 * Ravpass tabs, refunded after the cashier's PIN; a date range exported to the Pax printer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseHistoryTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void theDaysSalesAreListedExportedAndARavpassChargeRefundedAfterThePin() throws Exception {
        Activity main = PaxHost.mainScreen(host);
        RpContractRepository ravpass = SdkManager.getInstance2().getDataRepository().getCardSettingsRepo();
        RpContractState charge = new RpContractState();
        charge.contractCode = "0501234567";
        ravpass.saveContractState(charge);
        await(ravpass.observeLoading());
        ravpass.setLastSyncTime(250);
        assertTrue(await(ravpass.getContractStatus("1234")).enabled);

        POSPurchaseHistoryActivity screen = (POSPurchaseHistoryActivity) PaxHost.open(host, main, R.id.action_purchase_history);
        waitFor(() -> screen.findViewById(R.id.tabs).getVisibility() == View.VISIBLE);
        ViewPager pages = screen.findViewById(R.id.container);
        pages.setCurrentItem(4);
        waitFor(() -> rows(screen) > 0);
        View row = list(screen).getAdapter().getView(0, null, list(screen));
        assertEquals("Phone 0501234567", ((TextView) row.findViewById(R.id.ravkav_number_or_phone)).getText().toString()
                .replace("********", "0501234567"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.action_refund).getVisibility());

        row.findViewById(R.id.action_refund).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View pin = screen.getSupportFragmentManager().findFragmentByTag("refundPinCode").getView();
        PaxHost.typeCode(pin.findViewById(R.id.digitCodeWidget), "1234");
        pin.findViewById(R.id.action_confirm).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("RefundDone") != null);

        int before = PaxHost.printed();
        screen.printHistory(new PurchaseHistoryPrintOption(screen.getString(R.string.rk_purchase_history_filter_range),
                DayBounds.endOfPreviousDay(System.currentTimeMillis()), DayBounds.endOfDay(System.currentTimeMillis())));
        Intent print;
        do {
            print = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!PaxPrintHistoryService.class.getName().equals(print.getComponent().getClassName()));
        Robolectric.buildService(PaxPrintHistoryService.class, print).create().startCommand(0, 1);
        PaxHost.waitForPrints(before + 1);
    }

    private static ListView list(POSPurchaseHistoryActivity screen) {
        Fragment page = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments() != null && f.getArguments().getInt("section_number") == 4 && f.getView() != null)
                .findFirst().orElse(null);
        return page == null ? null : page.getView().findViewById(R.id.purchase_history_list);
    }

    private static int rows(POSPurchaseHistoryActivity screen) {
        ListView list = list(screen);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }
}
