/*
 * Drives a sale receipt through the Pax wrapper on a device made to look like a PAX A920, then
 * checks the printer's output folder. It waits for three PNGs, sorts them so the lowest-numbered
 * file comes first, and checks that this image is 400 pixels wide and holds a dark pixel.
 */
package co.evmetec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import androidx.activity.ComponentActivity;

import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import javax.imageio.ImageIO;

/**
 * A sale receipt printed through the Pax wrapper (an A920, the model with a printer) lands as PNG
 * files from the Pax stand-in's printer: the receipt, then its barcode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaxReceiptPrintTest {
    /**
     * These are read when each test instance is built, before the test body overwrites these
     * static fields, so restoreDevice can put the real values back.
     */
    private final String manufacturer = Build.MANUFACTURER;
    private final String model = Build.MODEL;

    @After
    public void restoreDevice() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        // Without this, a later test in the same run would still write its prints into this test's
        // temporary folder.
        System.clearProperty("pax.prints");
    }

    @Test
    public void aReceiptPrintedOnThePaxPrinterLandsAsAPng() throws Exception {
        File prints = Files.createTempDirectory("pax-prints").toFile();
        System.setProperty("pax.prints", prints.getPath());
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "PAX");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "A920");
        ComponentActivity screen = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        PaxPOSWrapperAbs pax = new PaxPOSWrapperBuilder().setTag("print").build(screen);
        // The screen is already set up, so the lifecycle registry replays to the wrapper the
        // events up to the screen's current state.
        screen.getLifecycle().addObserver(pax);

        pax.onFullReceipt(new RequestConfig.Builder(screen)
                .withAppId("POS 7")
                .withCountry("15/12/2026 10:30")
                .withSecret("1234567890")
                .withBuild("5012345678900")
                .build());

        // Polls up to 100 × 50 ms, about five seconds, and stops as soon as three PNGs exist. The
        // assert below fails on any other count.
        for (int i = 0; i < 100 && count(prints) < 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(3, count(prints));
        // The stand-in numbers its prints across the run: the receipt is the lower number.
        File[] files = prints.listFiles();
        // Shorter names sort first, then names of equal length sort by name, so 9.png comes before
        // 10.png, where plain name order would put 10.png first.
        Arrays.sort(files, Comparator.comparing((File f) -> f.getName().length()).thenComparing(File::getName));
        BufferedImage receipt = ImageIO.read(files[0]);
        assertEquals(400, receipt.getWidth());
        assertTrue("receipt has no text", hasDarkPixel(receipt));
    }

    private static int count(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".png"));
        return files == null ? 0 : files.length;
    }

    private static boolean hasDarkPixel(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // The low byte is blue and the top byte is alpha. Opaque black 0xFF000000 counts
                // as dark; transparent 0x00000000 (alpha 0) and white 0xFFFFFFFF (blue 255) do
                // not.
                if ((image.getRGB(x, y) & 0xff) < 0x80 && (image.getRGB(x, y) >>> 24) > 0x80) {
                    return true;
                }
            }
        }
        return false;
    }
}
