package co.evmetec.profilelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;
import org.robolectric.RuntimeEnvironment;

import co.evmetec.profilelibrary.network.EvmeTecCardDesc;
import co.evmetec.profilelibrary.network.RKCredentials;
import co.evmetec.profilelibrary.ui.main.ProfileActivity;
import co.evmetec.rksdk.settings.FlavorSettings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The profile library as the app starts it (Splash's ProfileSDK calls, then ProfileActivity),
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileLibraryTest {
    private static final long CARD_SERIAL = 1234567L;
    private String base;
    private RKCredentials credentials;

    @Before
    public void startServer() throws Exception {
        base = StandInServer.start(0, Paths.get(StandInServer.DEFAULT_DATA));
        credentials = signIn("0501234567");
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void unauthorizedShowsLogoutDialog() {
        credentials = new RKCredentials("not-issued", "secret");
        ActivityController<ProfileActivity> controller = launch(null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(getString(R.string.sdk_logout_and_restart_auth_error_text),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    // ---- helpers ----

    private ActivityController<ProfileActivity> launch(String profile1) {
        Context context = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID, which the RK client sends
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        FlavorSettings flavor = new FlavorSettings();
        ProfileSDK.INSTANCE.setBaseUrl(flavor.getUrl() + "services/mot/");
        ProfileSDK.INSTANCE.setExternalRkCredentials(credentials);
        String environment = profile1 == null ? "{}" : "{\"profile1\":" + profile1 + "}";
        ProfileSDK.INSTANCE.setCardDesc(new Gson().fromJson("{\"card_serial\":" + CARD_SERIAL
                + ",\"environment\":" + environment + ",\"contracts\":[],\"events\":[]}", EvmeTecCardDesc.class));
        ProfileSDK.INSTANCE.setAwsPhotoBucket(flavor.getAwsPhotoBucketProfileLib());
        ProfileSDK.INSTANCE.setNotificationPhone("0501234567");
        ProfileSDK.INSTANCE.setupRepo(context);
        ActivityController<ProfileActivity> controller =
                Robolectric.buildActivity(ProfileActivity.class, new Intent(context, ProfileActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Signs in as the app does: the SMS code is read from the stand-in's log. */
    private RKCredentials signIn(String phone) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new TeeStream(out, log), true));
        try {
            post("users", "{\"cc\":\"972\",\"phone\":\"" + phone + "\"}");
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile("your code is (\\d+)").matcher(log.toString(StandardCharsets.UTF_8));
        assertTrue(code.find());
        JsonObject data = post("tokens", "{\"cc\":\"972\",\"phone\":\"" + phone + "\",\"code\":\"" + code.group(1) + "\"}")
                .getAsJsonObject("data");
        return new RKCredentials(data.get("token").getAsString(), data.get("user_secret").getAsString());
    }

    private JsonObject post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final class TeeStream extends OutputStream {
        private final OutputStream a;
        private final OutputStream b;

        TeeStream(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }
    }
}
