/*
 * Exercises POSMainActivity after a login done in the @Before method. The tests check the waiting
 * screen and the drawer's kiosk details, version and two-entry language spinner, and that three
 * drawer switches change SdkRepository values. They also check that settings opens
 * POSSettingsActivity, and that sign-out refuses a wrong cash code and then starts LoginActivity
 * with the task cleared. Every test reads views from the shared main field set before it runs.
 */
package co.evmetec.android.rkpos2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.activity.LoginActivity;
import co.evmetec.sdk.activity.POSSettingsActivity;
import co.evmetec.sdk.repo.SdkRepository;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen after login, its drawer (the stand-in's kiosk, the language list, the switches, settings) and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final AppHost host = new AppHost();
    /**
     * Set by logIn before each test; every helper and test reads views through it.
     */
    private Activity main;

    @Before
    public void logIn() {
        main = host.logIn(host.launch(null), "0501234567");
    }

    /**
     * Reads a TextView of the main screen as a plain string.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * LiveData can have no value until it is first posted, so the helper waits for a non-null
     * value before unboxing it; unboxing null would throw.
     */
    private static boolean value(LiveData<Boolean> data) {
        AppHost.waitFor(() -> data.getValue() != null);
        return data.getValue();
    }

    @Test
    public void theMainScreenWaitsForACardAndTheDrawerShowsTheKiosk() {
        assertTrue(AppHost.visibleTexts(main.getWindow().getDecorView()).contains("Present a Rav-Kav card to the reader"));
        // The kiosk name fills in after the screen appears, so an empty name means the data has
        // not arrived yet.
        AppHost.waitFor(() -> text(R.id.pos_name).length() > 0);
        assertEquals("Central Station POS 1", text(R.id.pos_name));
        // The stored value is shown with a thousands separator, so the check looks for "2,000"
        // inside the text and passes the text as the failure message.
        assertTrue(text(R.id.side_stored_value), text(R.id.side_stored_value).contains("2,000"));
        // Only "501234567" is required, so the shown number may drop the leading zero or add a
        // prefix.
        assertTrue(text(R.id.side_phone_number), text(R.id.side_phone_number).contains("501234567"));
        assertEquals("Version 3.3.8-2.2.6", text(R.id.version));
        assertEquals(View.VISIBLE, main.findViewById(R.id.charge_with_to_ravpass_container).getVisibility());
        Spinner language = main.findViewById(R.id.language_spinner);
        // Exactly two languages are offered, and English is the one selected.
        assertEquals(2, language.getCount());
        assertEquals("English", language.getSelectedItem().toString());
    }

    @Test
    public void theSwitchesChangeTheSettings() {
        SdkRepository settings = SdkManager.getInstance().getDataRepository().getSettingsRepo();
        CompoundButton studentRenewal = main.findViewById(R.id.studentRenewSwitch);
        // The student renewal switch is read back through observeSyncing. It is set to the
        // opposite of the current value, so the test passes whichever value it starts from.
        boolean renewal = value(settings.observeSyncing());
        studentRenewal.setChecked(!renewal);
        assertEquals(!renewal, value(settings.observeSyncing()));

        CompoundButton profiles = main.findViewById(R.id.profilesSwitch);
        // The profiles switch and isOnline, and below it the barcode switch and hasPinCode, are
        // checked the same way: each is flipped against the current repository value and the two
        // must then agree.
        profiles.setChecked(!settings.isOnline());
        assertEquals(profiles.isChecked(), settings.isOnline());

        CompoundButton barcode = main.findViewById(R.id.barCodeSwitch);
        barcode.setChecked(!settings.hasPinCode());
        assertEquals(barcode.isChecked(), settings.hasPinCode());
    }

    @Test
    public void settingsOpensTheSettingsScreen() {
        ((ViewGroup) main.findViewById(R.id.settings_action)).performClick();
        Activity screen = host.next();
        assertTrue(screen instanceof POSSettingsActivity);
        assertNotNull(screen.findViewById(R.id.delete_account_action));
    }

    @Test
    public void signOutAsksTheCashCodeAndReturnsToLoginWithTheTaskCleared() {
        main.findViewById(R.id.signout).performClick();
        AppHost.idle();
        // The sign-out dialog is a DialogFragment found by its "askSignOutWithPinCode" tag.
        DialogFragment pin = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("askSignOutWithPinCode");
        View dialog = pin.getView();

        // "9999" is refused: the wrong-code view becomes visible and no activity is started.
        type(dialog.findViewById(R.id.digitCodeWidget), "9999");
        dialog.findViewById(R.id.signout_action).performClick();
        AppHost.waitFor(() -> dialog.findViewById(R.id.wrong_pin_code).getVisibility() == View.VISIBLE);
        assertEquals(null, AppHost.nextIntent());

        // The same digit fields are overwritten with "1234", which is accepted and starts
        // LoginActivity.
        type(dialog.findViewById(R.id.digitCodeWidget), "1234");
        dialog.findViewById(R.id.signout_action).performClick();
        AppHost.waitFor(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent login = AppHost.nextIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the main screen does not stay
        // under the login.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    /**
     * Puts one character into each child EditText in order; "1234" fills children 0 to 3. The
     * group must have at least as many children as the code has characters.
     */
    private static void type(ViewGroup digits, String code) {
        for (int i = 0; i < code.length(); i++) {
            ((EditText) digits.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }
}
