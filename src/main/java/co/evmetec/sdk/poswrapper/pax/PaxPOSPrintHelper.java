/*
 * Turns transaction data, summaries, receipts and key/value detail lists into 400-pixel-wide
 * bitmaps, through render and ReceiptCanvas, and sends them to a PAX IPrinter. Every print path
 * calls init first, then one or more printBitmap calls, then start last, all inside a block
 * synchronized on the printer object. Most paths add the bitmap of an empty ReceiptCanvas after
 * the content as a blank trailer. A PrinterDevException or WriterException is logged and
 * swallowed, so callers never see a print failure.
 */
package co.evmetec.sdk.poswrapper.pax;

import android.graphics.Bitmap;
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
import com.pax.dal.IPrinter;
import com.pax.dal.exceptions.PrinterDevException;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class PaxPOSPrintHelper extends ReceiptRenderer {

    private static final String TAG = "PaxPOSPrintHelper";
    /**
     * The printer object is also the lock, so separate helper instances built over the same
     * IPrinter still exclude each other.
     */
    final private IPrinter printer;

    PaxPOSPrintHelper(IPrinter printer) {
        this.printer = printer;
        // Each job runs on its own worker thread, which ends after the job. printDetails and
        // printReceipt run on the caller's thread. Every job holds the printer's lock from init to
        // start, so no two jobs interleave.
    }

    /**
     * Passing null details skips the key/value section, so only the rendered transaction and any
     * signature barcode are printed.
     */
    public void printTransaction(RequestConfig dataConfig) {
        printTransactionWithDetails(dataConfig, null);
    }

    public void printTestPage() {
        runJob(() -> {
            // The width 400 matches the width given to render and renderEan13 everywhere in this
            // class.
            ReceiptCanvas testCanvas = new ReceiptCanvas(400);
            String testText = "Printer is working properly:" + DateFormat.getDateTimeInstance().format(new Date());
            testCanvas.addLine(testText);
            Bitmap textBitmap = testCanvas.buildBitmap();
            // Bitmaps are built before the lock is taken, so the lock covers only the device
            // calls.
            synchronized (printer) {
            try {
                printer.init();
                printer.printBitmap(textBitmap);
                Bitmap barcodeBitmap = null;
                try {
                    // A WriterException here only drops the barcode image; the digits line and the
                    // remaining test lines still print.
                    barcodeBitmap = BarcodeRenderer.renderEan13("5012345678900", 400, 162);
                } catch (WriterException e) {
                    SdkLog.warn(TAG, e);
                }
                if(barcodeBitmap != null) {
                    printer.printBitmap(barcodeBitmap);
                }

                ReceiptCanvas testBarcode = new ReceiptCanvas(400);
                // Prints the barcode's digits, centred, under the image.
                testBarcode.addLine(new ReceiptCanvas.TextLine("5 012345678900", Paint.Align.CENTER));
                printer.printBitmap(testBarcode.buildBitmap());

                ReceiptCanvas line2 = new ReceiptCanvas(400);
                line2.addLine("2nd Line");
                Bitmap textBitmap2 = line2.buildBitmap();
                printer.printBitmap(textBitmap2);

                ReceiptCanvas line3 = new ReceiptCanvas(400);
                line3.addLine("this the 3rd line");
                Bitmap textBitmap3 = line3.buildBitmap();
                printer.printBitmap(textBitmap3);
                // An empty canvas gives blank space after the last test line.
                ReceiptCanvas blankCanvas = new ReceiptCanvas(400);
                printer.printBitmap(blankCanvas.buildBitmap());

                // Only the test page reads the status from start. getStatusMessage turns it into
                // text for the log; for example, 2 logs "print status:2:Out of paper ".
                int status = printer.start();
                SdkLog.verbose(TAG, "print status:" + status + ":" + getStatusMessage(status));
            } catch (PrinterDevException e) {
                SdkLog.warn(TAG, e);
            }
            }
        });
    }

    public void printTransactionWithDetails(RequestConfig dataConfig, List<Pair<String, String>> details) {
        runJob(() -> {
            // Rendering happens outside the lock, so a slow render does not hold up other jobs.
            Bitmap bitmap = render(dataConfig, 400);
            synchronized (printer) {
            try {
                printer.init();
                printer.printBitmap(bitmap);
                String signature = dataConfig.signature;
                // The signature is printed as an EAN-13 barcode with its text centred beneath. If
                // renderEan13 throws a WriterException, control jumps to the catch after init and
                // the main bitmap but before start, so start is not called for that job.
                if (signature != null) {
                    Bitmap signatureBitmap = BarcodeRenderer.renderEan13(signature, 400, 162);
                    ReceiptCanvas testCanvas = new ReceiptCanvas(400);
                    testCanvas.addLine(new ReceiptCanvas.TextLine(signature, Paint.Align.CENTER));
                    printer.printBitmap(signatureBitmap);
                    printer.printBitmap(testCanvas.buildBitmap());
                }

                // A null list skips this section. An empty list still prints an empty details
                // canvas plus the blank trailer.
                if (details != null) {
                    ReceiptCanvas detailsCanvas = new ReceiptCanvas(400);
                    for (Pair<String,String> pair: details) {
                        detailsCanvas.addKeyValueLine(pair.first, pair.second);
                    }
                    Bitmap detailsBitmap = detailsCanvas.buildBitmap();
                    printer.printBitmap(detailsBitmap);
                    Bitmap medBitmap = new ReceiptCanvas(400).buildBitmap();
                    printer.printBitmap(medBitmap);
                }

                printer.start();
            } catch (PrinterDevException e) {
                SdkLog.warn(TAG, e);
            } catch (WriterException e) {
                SdkLog.warn(TAG, e);
            }
            }
        });
    }
    /**
     * Same sequence as the details-free transaction path, but it renders a ReceiptConfig and adds
     * a blank trailer after it.
     */
    public void printSummary(final ReceiptConfig receiptConfig) {
        runJob(() -> {
            Bitmap bitmap = render(receiptConfig, 400);
            synchronized (printer) {
            try {
                printer.init();
                printer.printBitmap(bitmap);

                Bitmap medBitmap = new ReceiptCanvas(400).buildBitmap();
                printer.printBitmap(medBitmap);

                printer.start();
            } catch (PrinterDevException e) {
                SdkLog.warn(TAG, e);
            }
            }
        });

    }

    /**
     * Unlike the runJob paths, the details canvas is built and printed before this method returns.
     * A null list throws NullPointerException at the loop. Pairs are laid out in list order with
     * addKeyValueLine.
     */
    public void printDetails(List<Pair<String,String>> details) {
        ReceiptCanvas detailsCanvas = new ReceiptCanvas(400);
        for (Pair<String,String> pair: details) {
            detailsCanvas.addKeyValueLine(pair.first, pair.second);
        }
        Bitmap detailsBitmap = detailsCanvas.buildBitmap();
        synchronized (printer) {
        try {
            printer.init();
            printer.printBitmap(detailsBitmap);
            Bitmap medBitmap = new ReceiptCanvas(400).buildBitmap();
            printer.printBitmap(medBitmap);
            printer.start();
        } catch (PrinterDevException e) {
            SdkLog.warn(TAG, e);
        }
        }
    }

    /**
     * Renders and prints a ReceiptData with a blank trailer, synchronously, in the same
     * init/printBitmap/start order.
     */
    public void printReceipt(ReceiptData receipt) {
        Bitmap bitmap = render(receipt, 400);
        synchronized (printer) {
        try {
            printer.init();
            printer.printBitmap(bitmap);
            Bitmap medBitmap = new ReceiptCanvas(400).buildBitmap();
            printer.printBitmap(medBitmap);
            printer.start();
        } catch (PrinterDevException e) {
            SdkLog.warn(TAG, e);
        }
        }
    }


    /**
     * Maps a start status code to log text. Codes that are not listed return an empty string. The
     * hex cases are 240, 252 and 254. Most messages end with a space, and one starts with a space.
     */
    private String getStatusMessage(int status) {
        String msg = "";
        switch (status) {
            case 0:
                msg = "Success ";
                break;
            case 1:
                msg = "Printer is busy ";
                break;
            case 2:
                msg = "Out of paper ";
                break;
            case 3:
                msg = "The format of print data packet error ";
                break;
            case 4:
                msg = "Printer malfunctions ";
                break;
            case 8:
                msg = "Printer over heats ";
                break;
            case 9:
                msg = "Printer voltage is too low";
                break;
            case 0xF0:
                msg = "Printing is unfinished ";
                break;
            case 0xFC:
                msg = " The printer has not installed font library ";
                break;
            case 0xFE:
                msg = "Data package is too long ";
                break;
            default:
                break;
        }
        return msg;
    }
}
