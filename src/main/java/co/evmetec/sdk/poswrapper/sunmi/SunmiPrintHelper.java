/*
 * Renders receipts, tickets, slips, key-value rows and a test page as bitmaps and prints them
 * through the Sunmi printer service. The constructor reads the paper type once to pick the bitmap
 * width and whether to cut. Each job method hands its work to the inherited runJob. Inside, prints
 * are queued between enterPrinterBuffer and exitPrinterBuffer and end with a three-line feed and a
 * cut when enabled; clearBuffer runs in the finally block. printPairs differs: it prints directly
 * on the calling thread without the buffer calls.
 */
package co.evmetec.sdk.poswrapper.sunmi;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.RemoteException;
import android.util.Pair;

import co.evmetec.sdk.ReceiptData;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.ReceiptConfig;
import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.poswrapper.common.ReceiptCanvas;
import co.evmetec.sdk.poswrapper.common.ReceiptRenderer;
import co.evmetec.sdk.repo.BarcodeRenderer;

import com.google.zxing.WriterException;
import com.sunmi.peripheral.printer.InnerResultCallback;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class SunmiPrintHelper extends ReceiptRenderer {

    /**
     * May be null: every runJob job then logs an error and prints nothing, while printPairs needs
     * a non-null service.
     */
    private final SunmiPrinterService printerService;
    /**
     * Bitmap width in pixels for every canvas, barcode and rendered document; 370 unless the
     * printer reports paper type 0.
     */
    private int paperWidth;
    private boolean cutterEnabled;

    public SunmiPrintHelper(SunmiPrinterService printerService) {
        this.printerService = printerService;
        // Defaults stand if the service is null, the paper query throws, or it returns a value
        // other than 0 or 1. Type 0 gives 560 pixels and enables the cutter; type 1 keeps 370
        // without cutting.
        paperWidth = 370;
        cutterEnabled = false;
        if (printerService != null) {
            try {
                int printerPaper = printerService.getPrinterPaper();
                SdkLog.verbose("SunmiPOSPrintHelper", "printerPaper:" + printerPaper);
                switch (printerPaper) {
                    case 0:
                        paperWidth = 560;
                        cutterEnabled = true;
                        break;
                    case 1:
                        paperWidth = 370;
                        break;
                }

                SdkLog.verbose("SunmiPOSPrintHelper", "PrinterModal:" + printerService.getPrinterModal());

            } catch (RemoteException e) {
                SdkLog.warn("SunmiPOSPrintHelper", e);
            }
        }
    }

    public void printReceipt(RequestConfig receipt) {
        // Same job as printReceiptWithPairs with no extra rows.
        printReceiptWithPairs(receipt, null);
    }

    public void printTestPage() {
        runJob(() -> {
            if (printerService == null) {
                SdkLog.error("SunmiPOSPrintHelper", "sunmiPrinterService == null");
                return;
            }

            ReceiptCanvas canvas = new ReceiptCanvas(paperWidth);
            canvas.addLine("Printer is working properly:" + DateFormat.getDateTimeInstance().format(new Date()));
            ReceiptCanvas canvas2 = new ReceiptCanvas(paperWidth);
            canvas2.addLine("2nd Line");

            Bitmap within_print1 = canvas.buildBitmap();
            Bitmap within_print2 = canvas2.buildBitmap();

            ReceiptCanvas canvas3 = new ReceiptCanvas(paperWidth);
            canvas3.addLine("this the 3rd line");
            Bitmap within_print3 = canvas3.buildBitmap();

            Bitmap barCodeBitmap = null;
            try {
                // A WriterException leaves barCodeBitmap null, and the page is then printed
                // without the barcode and its caption.
                barCodeBitmap = BarcodeRenderer.renderEan13("5012345678900", paperWidth, 162);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            try {
                // With true, the following print calls are held in the printer buffer until
                // exitPrinterBuffer(true). If a RemoteException stops the sequence first, that
                // call is skipped and only the finally block's clearBuffer runs.
                printerService.enterPrinterBuffer(true);


                printerService.printBitmap(within_print1, new PrintResultCallback(  "1"));

                // barcode should be between 1 & 2
                if (barCodeBitmap != null) {
                    printerService.printBitmap(barCodeBitmap, new PrintResultCallback("barCode"));

                    ReceiptCanvas barcodeTextCanvas = new ReceiptCanvas(paperWidth);
                    // The caption sets the leading digit apart, as 5 012345678900, and is drawn
                    // centered under the bars.
                    barcodeTextCanvas.addLine(new ReceiptCanvas.TextLine("5 012345678900", Paint.Align.CENTER));

                    printerService.printBitmap(barcodeTextCanvas.buildBitmap(), new PrintResultCallback("barCode Text"));
                }

                printerService.printBitmap(within_print2, new PrintResultCallback( "2"));

                printerService.printBitmap(within_print3, new PrintResultCallback( "3"));

                // feed 3 lines to end the page
                printerService.lineWrap(3, new PrintResultCallback( "line wrap"));

                if (cutterEnabled) {
                    // cut the page
                    printerService.cutPaper(new PrintResultCallback( "cutter"));
                }
                printerService.exitPrinterBuffer(true);


            } catch (RemoteException e) {
                SdkLog.warn("SunmiPOSPrintHelper", e);
            } finally {
                try {
                    printerService.clearBuffer();
                } catch (RemoteException e) {
                    SdkLog.warn("SunmiPOSPrintHelper", e);
                }
            }
        });
    }

    public void printReceiptWithPairs(RequestConfig receipt, List<Pair<String, String>> pairs) {
        runJob(() -> {
            if (printerService == null) {
                SdkLog.error("SunmiPOSPrintHelper", "sunmiPrinterService == null");
                return;
            }

            // Rendering happens before the try block, so the buffer is only entered once the
            // receipt bitmap exists.
            Bitmap comment0  = render(receipt, paperWidth);

            try {
                printerService.enterPrinterBuffer(true);
                printerService.printBitmap(comment0, new PrintResultCallback( "receipt"));
                String barcode = receipt.signature;
                // A non-null signature is encoded as an EAN-13 barcode with its text printed
                // below. A WriterException from the encoder jumps to the outer catch, skipping the
                // rows, the feed, the cut and exitPrinterBuffer for the receipt already queued.
                if (barcode != null) {

                    Bitmap barCodeBitmap = BarcodeRenderer.renderEan13(barcode, paperWidth, 162);

                    ReceiptCanvas barcodeTextCanvas = new ReceiptCanvas(paperWidth);
                    barcodeTextCanvas.addLine(new ReceiptCanvas.TextLine(barcode, Paint.Align.CENTER));

                    printerService.printBitmap(barCodeBitmap, new PrintResultCallback("barCode"));
                    printerService.printBitmap(barcodeTextCanvas.buildBitmap(), new PrintResultCallback("barCodeText"));
                }

                if (pairs != null) {
                    ReceiptCanvas pairsCanvas = new ReceiptCanvas(paperWidth);
                    for (Pair<String, String> row: pairs) {
                        pairsCanvas.addKeyValueLine(row.first, row.second);

                    }
                    Bitmap pairsBitmap = pairsCanvas.buildBitmap();
                    // The inner catch keeps a failure while printing the rows from skipping the
                    // final feed and cut. With rows present the page gets two three-line feeds,
                    // six lines in all.
                    try {
                        printerService.printBitmap(pairsBitmap, new PrintResultCallback("printPairs"));
                        printerService.lineWrap(3, new PrintResultCallback( "line wrap"));

                    } catch (RemoteException e) {
                        SdkLog.warn("SunmiPOSPrintHelper", e);
                    }

                }

                // feed 3 lines to end the page
                printerService.lineWrap(3, new PrintResultCallback( "line wrap"));

                if (cutterEnabled) {
                    // cut the page
                    printerService.cutPaper(new PrintResultCallback( "cutter"));
                }
                printerService.exitPrinterBuffer(true);

            } catch (RemoteException| WriterException e) {
                SdkLog.warn("SunmiPOSPrintHelper", e);
            } finally {
                try {
                    printerService.clearBuffer();
                } catch (RemoteException e) {
                    SdkLog.warn("SunmiPOSPrintHelper", e);
                }
            }
        });
    }


    public void printTicket(ReceiptConfig ticket) {
        runJob(() -> {
            if (printerService == null) {
                SdkLog.error("SunmiPOSPrintHelper", "sunmiPrinterService == null");
                return;
            }

            // Same buffered sequence as the receipt job without barcode or rows: the rendered
            // ticket, a three-line feed, a cut if enabled, then exitPrinterBuffer.
            Bitmap render = render(ticket, paperWidth);

            try {
                printerService.enterPrinterBuffer(true);
                printerService.printBitmap(render, new PrintResultCallback( "receipt"));

                // feed 3 lines to end the page
                printerService.lineWrap(3, new PrintResultCallback( "line wrap"));

                if (cutterEnabled) {
                    // cut the page
                    printerService.cutPaper(new PrintResultCallback( "cutter"));
                }
                printerService.exitPrinterBuffer(true);

            } catch (RemoteException e) {
                SdkLog.warn("SunmiPOSPrintHelper", e);
            } finally {
                try {
                    printerService.clearBuffer();
                } catch (RemoteException e) {
                    SdkLog.warn("SunmiPOSPrintHelper", e);
                }
            }
        });
    }
    /**
     * Identical to printTicket except that a ReceiptData slip is rendered.
     */
    public void printSlip(ReceiptData slip) {
        runJob(() -> {
            if (printerService == null) {
                SdkLog.error("SunmiPOSPrintHelper", "sunmiPrinterService == null");
                return;
            }

            Bitmap render = render(slip, paperWidth);

            try {
                printerService.enterPrinterBuffer(true);
                printerService.printBitmap(render, new PrintResultCallback( "receipt"));

                // feed 3 lines to end the page
                printerService.lineWrap(3, new PrintResultCallback( "line wrap"));

                if (cutterEnabled) {
                    // cut the page
                    printerService.cutPaper(new PrintResultCallback( "cutter"));
                }
                printerService.exitPrinterBuffer(true);

            } catch (RemoteException e) {
                SdkLog.warn("SunmiPOSPrintHelper", e);
            } finally {
                try {
                    printerService.clearBuffer();
                } catch (RemoteException e) {
                    SdkLog.warn("SunmiPOSPrintHelper", e);
                }
            }
        });
    }

    public void printPairs(List<Pair<String, String>> rows) {
        // Runs on the caller's thread and outside buffer mode, so each print call is issued to the
        // printer directly. The caller must pass a non-null rows list and a connected service,
        // which SunmiPrintHistoryService checks before calling.
        ReceiptCanvas pairsCanvas = new ReceiptCanvas(paperWidth);
        for (Pair<String, String> row: rows) {
            pairsCanvas.addKeyValueLine(row.first, row.second);

        }
        Bitmap pairsBitmap = pairsCanvas.buildBitmap();
        try {
            printerService.printBitmap(pairsBitmap, new PrintResultCallback("printPairs"));
            printerService.lineWrap(3, new PrintResultCallback( "line wrap"));

            if (cutterEnabled) {
                // cut the page
                printerService.cutPaper(new PrintResultCallback( "cutter"));
            }
        } catch (RemoteException e) {
            SdkLog.warn("SunmiPOSPrintHelper", e);
        }
    }


    /**
     * Logs printer callback results under a per-job tag.
     */
    private static class PrintResultCallback extends InnerResultCallback{
        String tag;

        public PrintResultCallback(String name) {
            // Appends the step name to the class log tag, so each callback's log line shows its
            // print step, for example SunmiPOSPrintHelper cutter.
            this.tag = "SunmiPOSPrintHelper " + name;
        }

        @Override
        public void onPrintResult(int i, String s) throws RemoteException {
            SdkLog.verbose(tag, "onPrintResult:code:" + i + " msg " + s);
        }

        @Override
        public void onRaiseException(int i, String s) throws RemoteException {
            SdkLog.verbose(tag, "onReturnString:code:" + i + " msg " + s);

        }

        @Override
        public void onReturnString(String s) throws RemoteException {
            SdkLog.verbose(tag, "onReturnString:result:" + s);
        }

        @Override
        public void onRunResult(boolean isSuccess) throws RemoteException {
            SdkLog.verbose(tag, "onRunResult:isSuccess" + isSuccess);
        }
    }


}
