/*
 * Turns off the cash-code switch in the main screen's drawer and follows the two validation
 * dialogs that open one after the other. The switch must first read as on, and each dialog is
 * found by its tag in the fragment manager that owns the drawer fragment. The code "1234" is typed
 * into each dialog before its button is pressed. The test ends when the second dialog has closed
 * and the switch reads off.
 */
package co.evmetec.sdk;

import static co.evmetec.android.rkpos2.AppHost.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import co.evmetec.android.rkpos2.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen's drawer (after Splash and login): its cash-code switch turned off: the cashier's code is asked in two stages, each checked
 * by the stand-in; after the second the switch stays off.
 */
@RunWith(RobolectricTestRunner.class)
public class CashCodeTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void turningTheCashCodeOffAsksForTheCodeTwice() throws Exception {
        FragmentActivity screen = (FragmentActivity) PaxHost.mainScreen(host);
        CompoundButton cashCode = screen.findViewById(R.id.cashCodeSwitch);
        // The switch starts on only after the signed-in state has loaded, so the click waits for
        // that.
        waitFor(cashCode::isChecked);
        cashCode.performClick();
        // The validation dialogs are added to the drawer fragment's parent manager, so the tag
        // lookups are made there and not in the activity's child managers.
        FragmentManager dialogs = screen.getSupportFragmentManager().findFragmentById(R.id.drawerFragment).getParentFragmentManager();

        // A dialog can be added before its view exists; view returns null until both are present,
        // so the wait covers both.
        waitFor(() -> view(dialogs, "CashCodeValidationDF1") != null);
        PaxHost.typeCode(view(dialogs, "CashCodeValidationDF1").findViewById(R.id.digitCodeWidget), "1234");
        view(dialogs, "CashCodeValidationDF1").findViewById(R.id.cancelCodeCashAction).performClick();

        waitFor(() -> view(dialogs, "CashCodeValidationDF2") != null);
        PaxHost.typeCode(view(dialogs, "CashCodeValidationDF2").findViewById(R.id.digitCodeWidget), "1234");
        view(dialogs, "CashCodeValidationDF2").findViewById(R.id.cancelCodeCashAction).performClick();

        // The switch turns off only after the second stage is checked, so the wait comes before
        // the asserts that the second dialog is gone.
        waitFor(() -> !cashCode.isChecked());
        assertNull(view(dialogs, "CashCodeValidationDF2"));
        assertFalse(cashCode.isChecked());
    }

    /**
     * Returns null when no dialog has the tag, or when the dialog has not created its view yet.
     */
    private static View view(FragmentManager dialogs, String tag) {
        DialogFragment dialog = (DialogFragment) dialogs.findFragmentByTag(tag);
        return dialog == null ? null : dialog.getView();
    }
}
