package co.evmetec.sdk.fragment.write;

import static co.evmetec.sdk.StandInSignIn.await;
import static co.evmetec.sdk.StandInSignIn.idleUntil;
import static co.evmetec.sdk.StandInSignIn.readCardOnPax;
import static co.evmetec.sdk.StandInSignIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.DataRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInServer;

/**
 * Job E: a card whose stored value the server offers to convert, on the Pax stand-in's reader. The
 * repository opens the stored-value write, and the unlock / convert screen, as the card screen
 * starts it, writes the card through the card-write stand-in and shows the finish state.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredValueWriteTest {
    private final String manufacturer = Build.MANUFACTURER;

    @After
    public void restore() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        System.clearProperty("pax.card");
        // Signs out again: the repository and its stored credentials outlive the test.
        AtomicBoolean cleared = new AtomicBoolean();
        SdkManager.getInstance2().getDataRepository().clearRepository(RuntimeEnvironment.getApplication(), () -> cleared.set(true));
        idleUntil(cleared::get);
    }

    @Test
    public void aConvertibleStoredValueIsWrittenToTheCard() throws Exception {
        StandInServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a7d");
        SdkManager.getInstance2().init(RuntimeEnvironment.getApplication(), false);
        DataRepository repository = SdkManager.getInstance2().getDataRepository();
        signIn(repository);
        System.setProperty("pax.card", "stubs/cards/ravkav-stored-value.json");
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "PAX");
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        readCardOnPax(repository, screen);
        await(repository.checkForRavkavActions());
        assertTrue(await(repository.unlockOrConvertStoredValue()));

        Fragment unlock = new UnlockOrConvertStoredValueFragment();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, unlock).commitNow();
        idleUntil(() -> unlock.getView().findViewById(R.id.exit_button) != null);
        TextView done = unlock.getView().findViewById(R.id.subtitle);
        assertEquals(screen.getString(R.string.sale_unlock_done), done.getText().toString());
        assertEquals(View.VISIBLE, done.getVisibility());
        TextView description = unlock.getView().findViewById(R.id.convert_description);
        assertEquals("The card holds 25.00 of Regular. It will be converted to 25.00 of Profile 4.",
                description.getText().toString());
    }
}
