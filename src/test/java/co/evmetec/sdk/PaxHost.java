package co.evmetec.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.evmetec.android.rkpos2.AppHost;

import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test helper: the app started from Splash on a Pax A920 (the model with a printer) and the cashier
 * signed in; the printer's PNGs land in a folder of the test's own.
 */
public final class PaxHost {
    private static File prints;

    private PaxHost() {
    }

    /** The main screen after the launcher started Splash and the cashier signed in. */
    public static Activity mainScreen(AppHost host) throws IOException {
        prints = Files.createTempDirectory("pax-prints").toFile();
        System.setProperty("pax.prints", prints.getPath());
        ShadowBuild.setModel("A920");
        return host.logIn(host.launch(null), "0501234567");
    }

    /** The screen a drawer row (or any view) of the main screen opens. */
    public static Activity open(AppHost host, Activity main, int id) {
        main.findViewById(id).performClick();
        return host.next();
    }

    /** The number of receipts (PNGs) the Pax printer wrote so far. */
    public static int printed() {
        File[] files = prints.listFiles((dir, name) -> name.endsWith(".png"));
        return files == null ? 0 : files.length;
    }

    public static void waitForPrints(int count) {
        AppHost.waitFor(() -> printed() >= count);
    }

    /** Types a code into a DigitCodeWidget, one digit a box, as the cashier does. */
    public static void typeCode(View widget, String code) {
        ViewGroup boxes = (ViewGroup) widget;
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }
}
