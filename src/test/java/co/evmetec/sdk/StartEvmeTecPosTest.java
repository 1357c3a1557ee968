package co.evmetec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import co.evmetec.sdk.network.SecureStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * HORavKavSdk.startEvmeTecPos as Splash calls it, against the stand-in server: SdkManager builds the
 * database, the clients and the repository, and the login state picks the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartEvmeTecPosTest {

    private static String startAndGetNextScreen(int posType) {
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        HORavKavSdk.getInstance().startEvmeTecPos(splash, "YOUR_APP_ID", posType, true, () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", next);
        return next.getComponent().getClassName();
    }

    @Test
    public void reportsTheLoginStateByStartingTheLoginOrTheTypesMainScreen() throws Exception {
        // The stand-in stays up for the run: SdkManager keeps the clients of the first start.
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // SecureStorage salts its cipher with ANDROID_ID (8 bytes), which Robolectric leaves unset.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a7d");
        // Signed out: SecureStorage outlives a test in the Robolectric sandbox.
        SecureStorage.getInstance(app).clear();

        assertEquals("co.evmetec.sdk.activity.LoginActivity", startAndGetNextScreen(HORavKavSdk.POS_TYPE_NORMAL));
        SdkManager sdk = SdkManager.getInstance();
        assertNotNull(sdk.getDataRepository());
        assertNotNull(sdk.getDatabase());
        assertNotNull(sdk.getLegacyClient());
        assertNotNull(sdk.getV1Client());

        // Signed in: the POS type's own main screen.
        StandInSignIn.signIn(sdk.getDataRepository());
        assertEquals("co.evmetec.sdk.activity.POSKehilotMainActivity", startAndGetNextScreen(HORavKavSdk.POS_TYPE_KEHILOT));
        assertEquals("co.evmetec.sdk.activity.POSMainActivity", startAndGetNextScreen(HORavKavSdk.POS_TYPE_NORMAL));
    }
}
