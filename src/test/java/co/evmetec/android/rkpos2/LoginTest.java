/*
 * Drives LoginActivity through the phone-and-SMS login. One test picks a country, sends the
 * number, reads the code from the host's log and expects a single POSMainActivity start. One sends
 * a wrong code and expects an error dialog. One checks that a short number disables sending, even
 * from the keyboard.
 */
package co.evmetec.android.rkpos2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.evmetec.sdk.R;
import co.evmetec.sdk.activity.POSMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging in by phone number and the SMS code the stand-in server printed. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void theCodeTheServerSentOpensTheMainScreenOnce() {
        // The number is typed before the country is changed, so the test also shows that picking a
        // country keeps the typed number.
        Activity login = host.launch(null);
        ((EditText) login.findViewById(R.id.phone_number_input)).setText("0501234567");
        login.findViewById(R.id.country_name).performClick();
        AppHost.idle();
        DialogFragment picker = (DialogFragment) ((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag("contrySearch");
        assertNotNull(picker);
        ListView countries = picker.getView().findViewById(R.id.popup_list_view);
        // The index is found by scanning the adapter's items, so the test does not depend on the
        // list's order. Nothing bounds the loop, so the list must contain "United Kingdom (+44)".
        int uk = 0;
        while (!countries.getAdapter().getItem(uk).toString().equals("United Kingdom (+44)")) {
            uk++;
        }
        // The found index is passed as both position and id.
        countries.performItemClick(null, uk, uk);
        AppHost.idle();
        assertEquals("+44", ((TextView) login.findViewById(R.id.phone_prefix_input)).getText().toString());

        login.findViewById(R.id.send_button).performClick();
        AppHost.waitFor(() -> login.findViewById(R.id.sms_code_entry) != null);
        // The log line joins the prefix without its "+" and the number as typed with a dash: "+44"
        // and "0501234567" give "44-0501234567".
        assertTrue(host.log().contains("SMS to 44-0501234567"));
        ((EditText) login.findViewById(R.id.sms_code_entry)).setText(host.smsCode());

        // No button is pressed after the code is set, so the entry has to go on as soon as the
        // text is set.
        assertTrue(host.next() instanceof POSMainActivity);
        assertTrue(login.isFinishing());
        // A null next intent after POSMainActivity means the login started only one activity.
        assertNull(AppHost.nextIntent());
    }

    @Test
    public void aWrongCodeShowsTheError() {
        EditText code = AppHost.askForTheSmsCode(host.launch(null), "0507654321");
        // Adding one modulo 10000 and padding to four digits always gives a different four-digit
        // code: "0042" becomes "0043", and "9999" wraps to "0000".
        code.setText(String.format("%04d", (Integer.parseInt(host.smsCode()) + 1) % 10000));

        // the progress dialog is an alert dialog too
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // Only an alert dialog that is not a ProgressDialog reaches this point, so this is the
        // error dialog.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The code is wrong", shadowOf(error).getMessage().toString());
        assertNull(AppHost.nextIntent());
    }

    @Test
    public void aPhoneNumberOfTooFewDigitsIsRefused() {
        Activity login = host.launch(null);
        EditText phone = login.findViewById(R.id.phone_number_input);
        // "050-1234" holds seven digits and a dash and enables sending, while "12345" holds five
        // digits and disables it.
        phone.setText("050-1234");
        assertTrue(login.findViewById(R.id.send_button).isEnabled());
        phone.setText("12345");
        assertFalse(login.findViewById(R.id.send_button).isEnabled());
        // The keyboard's send action goes around the disabled button, so the test checks that it
        // sends nothing either: no "SMS to" log line and no code entry.
        phone.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppHost.idle();
        assertFalse(host.log().contains("SMS to"));
        assertNull(login.findViewById(R.id.sms_code_entry));
    }
}
