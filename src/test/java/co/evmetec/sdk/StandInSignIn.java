package co.evmetec.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LiveData;

import co.evmetec.sdk.hravkav.RKParser;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;

import co.evmetec.sdk.repo.DataRepository;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: signs the cashier in through the repository with the code the stand-in server
 * "texts" (prints to its log), and runs the main looper until a condition holds.
 */
public final class StandInSignIn {
    private StandInSignIn() {
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done.getAsBoolean()) {
                Thread.sleep(25);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static <T> T await(LiveData<T> data) throws InterruptedException {
        AtomicReference<T> value = new AtomicReference<>();
        data.observeForever(value::set);
        idleUntil(() -> value.get() != null);
        return value.get();
    }

    /**
     * Reads the card on the Pax stand-in's contactless reader as the main screen does (mode 1), in
     * the given screen, and hands it to the repository. Build.MANUFACTURER "PAX" and pax.card are
     * the caller's.
     */
    public static void readCardOnPax(DataRepository repository, ComponentActivity screen) throws Exception {
        PaxPOSWrapperAbs pax = new PaxPOSWrapperBuilder().setTag("main").setMode(1).build(screen);
        AtomicBoolean read = new AtomicBoolean();
        pax.setCardListener((cards, readerId) -> read.set(true));
        screen.getLifecycle().addObserver(pax);
        pax.startSmartCardDetection(1);
        idleUntil(read::get);
        pax.stopSmartCardDetection();
        RKParser.validateRavkavCard();
        repository.initRavkavOperations();
    }

    public static void signIn(DataRepository repository) throws InterruptedException {
        assertTrue(await(repository.smsLoginSendCode("972", "501234567", requestCode(repository))).isSuccessful);
    }

    /** Asks for an SMS code for 972-501234567 and returns the code the stand-in printed. */
    public static String requestCode(DataRepository repository) throws InterruptedException {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                log.write(b);
                out.write(b);
            }
        }, true));
        try {
            assertTrue(await(repository.smsLoginRequestCode("972", "501234567")).isSuccessful);
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile("SMS to 972-501234567: your code is (\\d+)").matcher(log.toString());
        assertTrue("no SMS code in the stand-in's log", code.find());
        return code.group(1);
    }
}
