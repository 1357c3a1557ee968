/*
 * Checks how Splash starts. With no login it hands on to LoginActivity with Israel and "+972"
 * preset. Volume-down stops it from handing on and leaves a field that stores debug settings, and
 * an "evmetec_debug" extra is stored both at the start and when a new intent arrives. Each result
 * is read back through DebugStorage.
 */
package co.evmetec.android.rkpos2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import co.evmetec.sdk.R;
import co.evmetec.sdk.activity.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start: Splash as the launcher opens it, its debug field and its debug extra. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void splashOpensTheLoginScreenWhenNotLoggedIn() {
        // Launching with no intent extra leads to the login screen, since nobody is logged in.
        Activity screen = host.launch(null);
        assertTrue(screen instanceof LoginActivity);
        // Israel with "+972" is the country preset before any choice.
        assertEquals("Israel (+972)", ((TextView) screen.findViewById(R.id.country_name)).getText().toString());
        assertEquals("+972", ((TextView) screen.findViewById(R.id.phone_prefix_input)).getText().toString());
    }

    @Test
    public void volumeDownStopsTheStartAndItsFieldSavesEnableLog() {
        // Splash is built directly rather than through the host, so that the key can be pressed
        // before anything else runs.
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        // onKeyDown returning true means Splash took the volume-down key.
        assertTrue(splash.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // Two seconds of main-looper time pass, yet no activity starts and Splash is not
        // finishing, so the start stays stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(AppHost.nextIntent());
        assertFalse(splash.get().isFinishing());

        // The debug field is read as the first child of the content view.
        EditText field = (EditText) ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0);
        field.setText("enableLog");
        // The done action stores the typed word, answering "enableLog" with the toast "enable
        // Log".
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("enable Log", ShadowToast.getTextOfLatestToast());
        assertTrue(new DebugStorage(RuntimeEnvironment.getApplication()).isEnableLog());
    }

    @Test
    public void theDebugExtraIsSavedAtTheStartAndOnANewIntent() {
        DebugStorage storage = new DebugStorage(RuntimeEnvironment.getApplication());
        // The extra arrives with the launching intent.
        host.launch(new Intent().putExtra("evmetec_debug", "enableLog"));
        assertTrue(storage.isEnableLog());

        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        // A later intent with "disableLog" reaches the already running Splash through newIntent
        // and clears the same setting.
        splash.newIntent(new Intent().putExtra("evmetec_debug", "disableLog"));
        assertFalse(storage.isEnableLog());
    }
}
