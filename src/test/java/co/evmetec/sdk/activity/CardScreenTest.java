package co.evmetec.sdk.activity;

import static co.evmetec.sdk.StandInSignIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import co.evmetec.android.rkpos2.Splash;
import co.evmetec.ravkavlib.core.CalypsoApp;
import co.evmetec.sdk.HORavKavSdk;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.StandInSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInServer;

/**
 * A card presented to the Pax stand-in's reader on the main screen, signed in through the stand-in
 * server: the card screen with its contracts and profile, the blocked-card notice, and the Kehilot
 * screens (POS type 2).
 */
@RunWith(RobolectricTestRunner.class)
public class CardScreenTest {
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    private final String manufacturer = Build.MANUFACTURER;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void paxTerminal() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "PAX");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a7d");
    }

    @After
    public void restore() throws Exception {
        // Closing the screens stops their readers' polling, which would otherwise outlive the test.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
        // Signed out, with the catalogue the card screen synced for this card's profile emptied
        // once that sync has landed: the repository outlives the test.
        Thread.sleep(1500);
        AtomicBoolean signedOut = new AtomicBoolean();
        SdkManager.getInstance().getDataRepository().clearRepository(RuntimeEnvironment.getApplication(), () -> signedOut.set(true));
        idleUntil(signedOut::get);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        System.clearProperty("pax.card");
    }

    @Test
    public void aCardOnTheMainScreenShowsItsContractsAndProfile() throws Exception {
        mainScreenFromSplash();
        assertShowsTheCard(present("stubs/cards/ravkav.json", POSRKActivity.class));
    }

    @Test
    public void aBlockedCardShowsTheNoticeInstead() throws Exception {
        Activity main = mainScreenFromSplash();
        System.setProperty("pax.card", "stubs/cards/ravkav-blocked.json");
        View notice = main.findViewById(R.id.ravkav_blocked_container);
        idleUntil(() -> notice.getVisibility() == View.VISIBLE);
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(POSRKActivity.class.getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void withPosType2TheKehilotScreensShowTheCard() throws Exception {
        AtomicBoolean quit = new AtomicBoolean();
        Activity main = kehilotMainScreen(() -> quit.set(true));

        assertShowsTheCard(present("stubs/cards/ravkav.json", POSKehilotRKActivity.class));
        main.findViewById(R.id.action_quit_app).performClick();
        assertTrue(quit.get());
    }

    @Test
    public void withPosType2ABlockedCardShowsTheNoticeInstead() throws Exception {
        Activity main = kehilotMainScreen(() -> { });
        System.setProperty("pax.card", "stubs/cards/ravkav-blocked.json");
        // The card is taken away once read: the Kehilot readers re-read a card left on them, and each
        // new read hides the notice until it is validated again.
        idleUntil(() -> CalypsoApp.getInstance().getRavKavCardStorage() != null
                && CalypsoApp.getInstance().getRavKavCardStorage().isCardBlocked());
        System.clearProperty("pax.card");
        View notice = main.findViewById(R.id.ravkav_blocked_container);
        idleUntil(() -> notice.getVisibility() == View.VISIBLE);
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(POSKehilotRKActivity.class.getName(), intent.getComponent().getClassName());
        }
    }

    /** The Kehilot main screen, as startEvmeTecPos with POS type 2 opens it once signed in. */
    private static Activity kehilotMainScreen(HORavKavSdk.HORKSDKQuitListener quit) throws Exception {
        Activity host = run(Robolectric.buildActivity(ComponentActivity.class));
        HORavKavSdk.getInstance().startEvmeTecPos(host, "YOUR_APP_ID", HORavKavSdk.POS_TYPE_KEHILOT, true, quit);
        StandInSignIn.signIn(SdkManager.getInstance().getDataRepository());
        HORavKavSdk.getInstance().loginDone(host);
        return start(POSKehilotMainActivity.class);
    }

    /** Splash as the launcher starts it: signed out it opens the login; signed in, the main screen. */
    private static Activity mainScreenFromSplash() throws Exception {
        run(Robolectric.buildActivity(Splash.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInSignIn.signIn(SdkManager.getInstance().getDataRepository());
        run(Robolectric.buildActivity(Splash.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return start(POSMainActivity.class);
    }

    /** Runs the next started activity of that class (others started before it are passed over). */
    private static <T extends Activity> T start(Class<T> screen) throws Exception {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            Intent intent;
            while (next[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (screen.getName().equals(intent.getComponent().getClassName())) {
                    next[0] = intent;
                }
            }
            return next[0] != null;
        });
        return run(Robolectric.buildActivity(screen, next[0]));
    }

    private static <T extends Activity> T run(ActivityController<T> screen) {
        screens.add(screen);
        return screen.setup().get();
    }

    private static Activity present(String image, Class<? extends Activity> cardScreen) throws Exception {
        System.setProperty("pax.card", image);
        Activity card = start(cardScreen);
        System.clearProperty("pax.card");
        return card;
    }

    private static void assertShowsTheCard(Activity card) throws Exception {
        View root = card.getWindow().getDecorView();
        idleUntil(() -> texts(root).contains("0 trips"));
        List<String> texts = texts(root);
        // A card contract matching a catalogue contract also shows its comment, once the catalogue is in.
        texts.removeIf("The card's ride tickets (share code 101)"::equals);
        // The header: tag id and the holder's profile; then the two valid contracts and the expired one.
        assertEquals("1234567890", texts.get(1));
        assertEquals("Profile 5 • valid thru 31/08/29", texts.get(2));
        int first = texts.indexOf("Ride ticket (kind 1)");
        assertEquals(Arrays.asList("Ride ticket (kind 1)", "Israel Railways", "10 trips", "Balance"), texts.subList(first, first + 4));
        int season = texts.indexOf("Season pass (kind 4)");
        assertEquals(Arrays.asList("Season pass (kind 4)", "Profile 5", "Egged", "30/12/29", "Valid until"), texts.subList(season, season + 5));
        int expired = texts.lastIndexOf("Ride ticket (kind 1)");
        assertEquals(Arrays.asList("Ride ticket (kind 1)", "Israel Railways", "0 trips", "Balance"), texts.subList(expired, expired + 4));
        assertTrue(first < season && season < expired);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
