package co.evmetec.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.evmetec.android.rkpos2.AppHost;
import co.evmetec.sdk.poswrapper.common.ReceiptCanvas;
import co.evmetec.sdk.poswrapper.common.ReceiptPrinterCallback;
import co.evmetec.sdk.poswrapper.common.ReceiptRenderer;

import org.mockito.MockedConstruction;
import org.mockito.Mockito;
import org.mockito.invocation.Invocation;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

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

    /**
     * The rows of the receipt that a print call of the app hands to the printer, in order, as the
     * app's ReceiptRenderer lays them out on a recording canvas: "label value", or a line's text.
     */
    public static List<String> receiptRows(Consumer<ReceiptPrinterCallback> print) {
        ReceiptPrinterCallback printer = Mockito.mock(ReceiptPrinterCallback.class);
        print.accept(printer);
        Object receipt = Mockito.mockingDetails(printer).getInvocations().iterator().next().getArgument(0);
        List<String> rows = new ArrayList<>();
        try (MockedConstruction<ReceiptCanvas> canvas = Mockito.mockConstruction(ReceiptCanvas.class)) {
            ReceiptRenderer renderer = new ReceiptRenderer() {
            };
            if (receipt instanceof RequestConfig) {
                renderer.render((RequestConfig) receipt, 400);
            } else if (receipt instanceof ReceiptConfig) {
                renderer.render((ReceiptConfig) receipt, 400);
            } else {
                renderer.render((ReceiptData) receipt, 400);
            }
            for (Invocation call : Mockito.mockingDetails(canvas.constructed().get(0)).getInvocations()) {
                Object[] args = call.getArguments();
                if (args.length == 2) {
                    rows.add(args[0] + " " + args[1]);
                } else if (args.length == 1) {
                    rows.add(args[0] instanceof ReceiptCanvas.TextLine ? ((ReceiptCanvas.TextLine) args[0]).text : (String) args[0]);
                }
            }
        }
        return rows;
    }
}
