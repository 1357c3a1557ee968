/*
 * Renders receipts, documents, tickets, key/value lists and a test page into bitmaps 384 pixels
 * wide and sends them to the PrinterManager. Each public print method passes its work to runJob,
 * inherited from ReceiptRenderer. Each job calls openPrinter, which sets up the page and throws
 * PrinterException when the status is nonzero, then draws through printBitmap and feeds paper.
 * Receipt jobs can merge several bitmaps into one page first. Printer and barcode errors are
 * caught inside each job, so the caller never sees them.
 */
package co.evmetec.sdk.poswrapper.urovo;

import android.device.PrinterManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;

import co.evmetec.sdk.ReceiptConfig;
import co.evmetec.sdk.ReceiptData;
import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.poswrapper.common.ReceiptCanvas;
import co.evmetec.sdk.poswrapper.common.ReceiptRenderer;
import co.evmetec.sdk.repo.BarcodeRenderer;

import com.google.zxing.WriterException;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * POS print helper
 */
public class UrovoPrintHelper extends ReceiptRenderer {
    /**
     * Each print job runs on its own background thread, which ends after the job. Each job
     * opens the printer, renders at 384 pixels wide, prints and feeds paper.
     * Failures are only logged and never returned to the caller.
     */
    final PrinterManager printerManager;

    /**
     * The caller owns the PrinterManager; this helper opens it for every job but never closes it.
     */
    UrovoPrintHelper(final PrinterManager printer) {
        this.printerManager = printer;
    }

    private void configurePage() {
        // 384 matches the width of every canvas and bitmap in this class; the -1 is passed on
        // unchanged.
        printerManager.setupPage(384, -1);
    }

    /**
     * Prints a receipt without extra key/value lines.
     *
     * @param config the receipt data
     */
    public void printReceipt(final RequestConfig config) {
        // A null pairs list skips the key/value section of the receipt.
        printReceiptWithPairs(config, null);
    }

    public void printPairs(final List<Pair<String, String>> pairs) {
        SdkLog.debug("UroboPOSPrintHelper", "printPairs");
        runJob(() -> {
            try {
                openPrinter();
                // All pairs go onto one canvas, so they print as a single bitmap.
                final ReceiptCanvas receiptCanvas = new ReceiptCanvas(384);
                for (final Pair<String, String> pair:pairs
                ) {
                    receiptCanvas.addKeyValueLine(pair.first, pair.second);
                }
                printBitmap(receiptCanvas.buildBitmap());
                // 4 * 4 = 16, half of the 4 * 8 = 32 feed that the other jobs use.
                printerManager.paperFeed(4 * 4);
            } catch (PrinterException pe) {
                SdkLog.warn("UroboPOSPrintHelper", pe);
            }
        });
    }

    public void printTestPage() {
        runJob(() -> {
            try {
                openPrinter();

                // This line height is passed to the date canvas and the barcode canvas, but not to
                // the headline.
                final int lineHeight = 8;
                Bitmap receipt = null;
                ReceiptCanvas testCanvas = new ReceiptCanvas(384, false, lineHeight);
                testCanvas.addLine("Printer is working properly:" + DateFormat.getDateTimeInstance().format(new Date()));

                try {
                    // If this fixed EAN-13 code throws WriterException, receipt stays null and the
                    // page prints with only the date line.
                    Bitmap barcode = BarcodeRenderer.renderEan13("5012345678900", 384, 162);
                    ReceiptCanvas barcodeCanvas = new ReceiptCanvas(384, false, lineHeight);
                    barcodeCanvas.addLine(new ReceiptCanvas.TextLine("5 012345678900", Paint.Align.CENTER));
                    receipt = barcodeCanvas.buildBitmapWithImage(barcode);
                } catch (WriterException e) {
                    SdkLog.warn("UroboPOSPrintHelper", e);
                }

                Bitmap printContent;
                if(receipt != null) {
                    // The barcode block is added to the date canvas only when it was rendered.
                    printContent = testCanvas.buildBitmapWithImageBelow(receipt);
                } else {
                    printContent = testCanvas.buildBitmap();
                }

                ReceiptCanvas headline = new ReceiptCanvas(384);
                headline.addLine("2nd Line");
                headline.addLine("this the 3rd line");


                // The headline canvas wraps printContent. The status from printBitmap is only
                // logged, not acted on.
                final int printStatus = printBitmap(headline.buildBitmapWithImage(printContent));
                printerManager.paperFeed(4 * 8);

                // Codes missing from statusToString are logged as an empty string.
                SdkLog.debug("UroboPOSPrintHelper", "print status:" + statusToString(printStatus));
            } catch (PrinterException pe) {
                SdkLog.warn("UroboPOSPrintHelper", pe);
            }
        });
    }

    public void printReceiptWithPairs(final RequestConfig config, final List<Pair<String, String>> pairs) {
        runJob(() -> {
            ArrayList<Bitmap> printContent = new ArrayList<>();
            // Rendering comes before openPrinter, so the receipt is rendered even when the printer
            // then fails to open.
            Bitmap receipt = render(config, 384);
            printContent.add(receipt);

            try {
                openPrinter();

                // The signature is encoded as EAN-13. A WriterException here jumps to the catch,
                // so the main receipt is not printed either.
                if(config.signature != null) {
                    Bitmap barcode = BarcodeRenderer.renderEan13(config.signature, 384, 162);

                    ReceiptCanvas signature = new ReceiptCanvas(384);
                    signature.addLine(new ReceiptCanvas.TextLine(config.signature, Paint.Align.CENTER));
                    printContent.add(signature.buildBitmapWithImage(barcode));
                }

                if(pairs != null) {
                    ReceiptCanvas canvas = new ReceiptCanvas(384);
                    for (final Pair<String, String> pair:pairs
                         ) {
                        canvas.addKeyValueLine(pair.first, pair.second);
                    }

                    printContent.add(canvas.buildBitmap());
                }

                // Order on paper: receipt, then signature barcode, then key/value lines.
                final Bitmap merged = mergeBitmaps(printContent);
                printBitmap(merged);
                printerManager.paperFeed(4 * 8);
            } catch (WriterException|PrinterException e) {
                SdkLog.warn("UroboPOSPrintHelper", e);
            }
        });
    }

    /**
     * Prints a document.
     *
     * @param data the document data
     */
    public void printDocument(final ReceiptConfig data) {
        runJob(() -> {
            try {
                openPrinter();
                final Bitmap bitmap = render(data, 384);
                printBitmap(bitmap);
                printerManager.paperFeed(4 * 8);
            } catch (PrinterException pe) {
                SdkLog.warn("UroboPOSPrintHelper", pe);
            }
        });
    }

    /**
     * Prints a ticket.
     *
     * @param data the ticket data
     */
    public void printTicket(final co.evmetec.sdk.ReceiptData data) {
        runJob(() -> {
            try {
                openPrinter();
                final Bitmap bitmap = render(data,  384);
                printBitmap(bitmap);
                printerManager.paperFeed(4 * 8);
            } catch (PrinterException pe) {
                SdkLog.warn("UroboPOSPrintHelper", pe);
            }
        });
    }

    private void openPrinter() throws PrinterException {
        // The status is read after open but before setupPage, and configurePage runs even when the
        // status then makes this throw.
        printerManager.open();
        int status = printerManager.getStatus();
        configurePage();

        SdkLog.debug("UroboPOSPrintHelper", "openAndSetupPage:printerManager.getStatus" + statusToString(status));

        if(status != 0) {
            throw new PrinterException();
        }
    }

    private int printBitmap(final Bitmap bitmap) {
        // Draws at the top-left corner.
        printerManager.drawBitmap(bitmap, 0, 0);
        // When printPage fails its nonzero status is returned and clearPage is skipped; otherwise
        // clearPage's result is returned.
        final int status = printerManager.printPage(0);
        if(status != 0) {
            return status;
        }

        return printerManager.clearPage();
    }

    // Stacks the images vertically into a single page-wide bitmap
    private static Bitmap mergeBitmaps(ArrayList<Bitmap> images) {
        // Example: heights 500 and 200 give a 384x700 bitmap, with the second image drawn at y =
        // 500. Wider images are clipped at 384. The only caller always passes a list that holds at
        // least the receipt bitmap.
        int nextVertical = 0;
        int totalHeight = 0;
        for(final Bitmap bmp:images) {
            totalHeight += bmp.getHeight();
        }
        Bitmap merged = Bitmap.createBitmap(384, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(merged);
        for(final Bitmap bmp:images
        ) {
            comboImage.drawBitmap(bmp, 0f, nextVertical, null);
            nextVertical += bmp.getHeight();
        }

        return merged;
    }

    private String statusToString(int status) {
        // Any code not listed below maps to this empty string.
        String statusString = "";

        switch (status) {
            case 0:
                statusString = "OK ";
                break;
            case -1:
                statusString = "Out of paper";
                break;
            case -2:
                statusString = "Over heat";
                break;
            case -3:
                statusString = "under voltage";
                break;
            case -4:
                statusString = "Device is busy";
                break;
            case -256:
                statusString = "Common error";
                break;
            case -257:
                statusString = "Printer Driver error";
                break;
        }

        return statusString;
    }

    /**
     * Carries no message; it only signals a nonzero printer status from openPrinter.
     */
    static class PrinterException extends Exception {
    }
}
