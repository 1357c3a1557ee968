package co.evmetec.android.rkpos2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.data.HOCacheManager;
import co.evmetec.sdk.database.HODatabase;
import co.evmetec.sdk.network.SecureStorage;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * The host around the app in the start command and the tests: the stand-in server in-process, a Pax
 * terminal, the launcher's start of Splash, and the activities the app starts, built as Android would.
 */
public final class AppHost extends ExternalResource {
    private static final Pattern SMS = Pattern.compile("SMS to (\\S+): your code is (\\d+)");
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream out;
    private int port;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Starts the stand-in server (its log is kept for the SMS codes) and makes this host a Pax
     * terminal. Each test is a fresh start of the app.
     */
    @Override
    protected void before() throws IOException {
        endProcess();
        out = System.out;
        System.setOut(new PrintStream(new Tee(out, log), true));
        port = Integer.parseInt(StandInServer.start(0, data()).replaceAll(".*:(\\d+)/", "$1"));
        ShadowBuild.setManufacturer("PAX");
        // a device has an ANDROID_ID: SecureStorage salts with it (the JVM's PBEWithMD5AndDES takes 8 bytes)
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a7d");
    }

    /** A restarted stand-in on the same address: it has forgotten every token it issued. */
    public void restartServer() throws IOException {
        StandInServer.stop();
        StandInServer.start(port, data());
    }

    @Override
    protected void after() {
        // the end of the process: every screen goes, and the card readers it set up stop
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        StandInServer.stop();
        System.setOut(out);
        endProcess();
    }

    /**
     * Drops the app's singletons (they hold the application of the test that made them), as the end
     * of the app's process would.
     */
    private static void endProcess() {
        for (Class<?> type : new Class<?>[]{SdkManager.class, HODatabase.class, SecureStorage.class, HOCacheManager.class}) {
            try {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Path data() {
        return Paths.get(StandInServer.DEFAULT_DATA);
    }

    /** Launches Splash as the launcher does and returns the first screen it hands on to. */
    public Activity launch(Intent extras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        assertEquals(Splash.class.getName(), launcher.getComponent().getClassName());
        if (extras != null) {
            launcher.putExtras(extras);
        }
        screens.add(Robolectric.buildActivity(Splash.class, launcher).setup());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return next();
    }

    /** Waits for the next activity the app starts, and creates, starts and resumes it. */
    public Activity next() {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            screens.add(screen);
            idle();
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app starts, without creating it (null when there is none). */
    public static Intent nextIntent() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Signs in through the login screen with the code the stand-in printed; returns the main screen. */
    public Activity logIn(Activity login, String phone) {
        enterTheSmsCode(login, phone);
        return next();
    }

    /** Sends the phone number from the login screen and types the code the stand-in printed. */
    public void enterTheSmsCode(Activity login, String phone) {
        EditText code = askForTheSmsCode(login, phone);
        code.setText(smsCode());
    }

    /** Sends the phone number from the login screen; returns the SMS code's field. */
    public static EditText askForTheSmsCode(Activity login, String phone) {
        ((EditText) login.findViewById(co.evmetec.sdk.R.id.phone_number_input)).setText(phone);
        login.findViewById(co.evmetec.sdk.R.id.send_button).performClick();
        waitFor(() -> login.findViewById(co.evmetec.sdk.R.id.sms_code_entry) != null);
        return login.findViewById(co.evmetec.sdk.R.id.sms_code_entry);
    }

    /** The last code the stand-in "sent" by SMS. */
    public String smsCode() {
        waitFor(() -> SMS.matcher(log()).find());
        Matcher m = SMS.matcher(log());
        String code = null;
        while (m.find()) {
            code = m.group(2);
        }
        return code;
    }

    public String log() {
        return log.toString(StandardCharsets.UTF_8);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's requests run on its own threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The texts a user sees under the view: shown text views, and an empty field's hint. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /** Draws the activity's window into a PNG file. */
    public static void writePng(Activity activity, Path file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream(file.toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static final class Tee extends OutputStream {
        private final OutputStream first;
        private final OutputStream second;

        Tee(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws IOException {
            first.write(b);
            synchronized (second) {
                second.write(b);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            first.write(b, off, len);
            synchronized (second) {
                second.write(b, off, len);
            }
        }
    }
}
