/*
 * Covers the path from a refused token to sign-out: the test logs in with an SMS code, restarts
 * the server, and takes the main screen that starts next. That screen must show a dialog tagged
 * "login" carrying the auth-error text. Pressing its positive button must start LoginActivity with
 * exactly NEW_TASK and CLEAR_TASK, and no second start may follow.
 */
package co.evmetec.android.rkpos2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.evmetec.sdk.R;
import co.evmetec.sdk.activity.LoginActivity;
import co.evmetec.sdk.activity.POSMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The auth-error dialog: the server refusing the token, and the dialog logging out. */
@RunWith(RobolectricTestRunner.class)
public class AuthErrorTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own AppHost
     * through this rule.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void aRefusedTokenShowsTheDialogThatLogsOutOnce() throws Exception {
        // Waits for the login screen to start another activity, because the code entry hands on to
        // the next screen asynchronously.
        host.enterTheSmsCode(host.launch(null), "0501234567");
        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The restart comes after the login has started the next activity but before that activity
        // is taken with next(); the test relies on this order to have the held token refused.
        host.restartServer();
        Activity main = host.next();
        assertTrue(main instanceof POSMainActivity);

        // The dialog fragment is added after the main screen runs, so the test waits for the
        // "login" tag before reading the fragment's view.
        AppHost.waitFor(() -> ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("login") != null);
        View dialog = ((DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("login")).getView();
        assertEquals(main.getString(R.string.sdk_logout_and_restart_auth_error_text),
                ((TextView) dialog.findViewById(R.id.ho_alert_dialog_v2_title)).getText().toString());
        dialog.findViewById(R.id.ho_alert_dialog_v2_button_positive).performClick();

        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = AppHost.nextIntent();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags are compared exactly, so any flag beyond NEW_TASK and CLEAR_TASK fails the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // The pause leaves time for a second LoginActivity start; a null intent afterwards shows
        // the logout ran once.
        Thread.sleep(200);
        assertNull(AppHost.nextIntent());
    }
}
