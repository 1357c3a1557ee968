/*
 * Prints on a Topwise AidlPrinter by rendering content to bitmaps, through ReceiptCanvas or the
 * inherited ReceiptRenderer.render, each time with 400 as the size argument, and sending them with
 * printBmp. Each job reports completion through a listener, so multi-part output is chained: the
 * next job starts inside the previous job's onPrintFinish. The receipt path runs the receipt
 * bitmap, then ReceiptPrintCallback, an optional signature barcode, the BarcodeLabelCallback
 * caption and finally the PairsPrintCallback pairs. Send failures arrive as RemoteException and
 * are printed to the stack trace; printer-side errors are at most logged.
 */
package co.evmetec.sdk.poswrapper.topwise;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.RemoteException;
import android.util.Pair;

import co.evmetec.sdk.ReceiptConfig;
import co.evmetec.sdk.ReceiptData;
import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.poswrapper.common.ReceiptCanvas;
import co.evmetec.sdk.poswrapper.common.ReceiptRenderer;

import com.topwise.cloudpos.aidl.printer.AidlPrinter;
import com.topwise.cloudpos.aidl.printer.AidlPrinterListener;

import java.util.List;

public class TopwisePrinterWrapper extends ReceiptRenderer {
    /**
     * Set once by the package-private constructor and may be null; the print methods that check it
     * return without printing.
     */
    final AidlPrinter printer;

    TopwisePrinterWrapper(AidlPrinter printer) {
        this.printer = printer;
    }

    /**
     * Prints three chained jobs: a confirmation line, a barcode of a fixed digit string, and the
     * same digits as a centered caption with a space after the first digit. Each job is sent only
     * after the previous one reports finish.
     */
    public void printTestPage() {
        if (printer == null) return;

        ReceiptCanvas canvas = new ReceiptCanvas(400);
        canvas.addLine("Printer is working properly");

        Bitmap bitmap = canvas.buildBitmap();
        try {
            printer.printBmp(0, bitmap.getWidth(), bitmap.getHeight(), bitmap, new AidlPrinterListener.Stub() {
                @Override
                public void onError(int num) throws RemoteException {
                    SdkLog.info("BluePOSWrapper", "printTest:onError:num:"+num);
                }

                @Override
                public void onPrintFinish() throws RemoteException {
                    if (printer != null) {
                        try {
                            // A send failure here is only logged, so the caption job is skipped.
                            printer.printBarCode(-1, 162, 18, 67, "5012345678900",
                                    new AidlPrinterListener.Stub() {
                                @Override
                                public void onPrintFinish() throws RemoteException {
                                    ReceiptCanvas canvas = new ReceiptCanvas(400);
                                    canvas.addLine(new ReceiptCanvas.TextLine("5 012345678900", Paint.Align.CENTER));

                                    Bitmap bitmap = canvas.buildBitmap();
                                    printer.printBmp(0, bitmap.getWidth(), bitmap.getHeight(), bitmap, new AidlPrinterListener.Stub() {
                                        @Override
                                        public void onError(int num) throws RemoteException {

                                        }

                                        @Override
                                        public void onPrintFinish() throws RemoteException {

                                        }
                                    });
                                }

                                @Override
                                public void onError(int num) throws RemoteException {

                                }
                            });
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders each pair as one key-value line, in list order, into a single bitmap and prints it
     * as one job. Its completion listener does nothing, so this is the final step of any chain
     * that calls it.
     */
    public void printPairs(List<Pair<String, String>> pairs) {
        ReceiptCanvas canvas = new ReceiptCanvas(400);
        for (Pair<String, String> pair: pairs) {
            canvas.addKeyValueLine(pair.first, pair.second);
        }

        Bitmap bitmap = canvas.buildBitmap();
        try {
            printer.printBmp(0, bitmap.getWidth(), bitmap.getHeight(), bitmap, new AidlPrinterListener.Stub() {
                @Override
                public void onError(int num) throws RemoteException {
                    SdkLog.info("BluePOSWrapper", "printTest:onError:num:"+num);
                }

                @Override
                public void onPrintFinish() throws RemoteException {

                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the rendered receipt, then lets ReceiptPrintCallback continue with the signature
     * barcode, its caption and then the pairs. Passing null pairs stops the chain after the
     * receipt, or after the caption when a signature exists.
     */
    public void printReceiptAndPairs(RequestConfig receipt, List<Pair<String, String>> pairs) {
        if (printer == null) return;

        // Rendering happens on the calling thread before anything is sent to the printer.
        Bitmap bitmap = super.render(receipt, 400);

        try {
            printer.printBmp(0, bitmap.getWidth(), bitmap.getHeight(), bitmap, new ReceiptPrintCallback(this, receipt, pairs));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void printReceipt(RequestConfig receipt) {
        // Null pairs make ReceiptPrintCallback skip the pairs step.
        this.printReceiptAndPairs(receipt, null);
    }

    /**
     * Single job: the ReceiptConfig is rendered and printed with no follow-up step.
     */
    public void printRPReceipt(ReceiptConfig receipt) {
        if (printer == null) return;

        Bitmap bitmap = super.render(receipt, 400);
        try {
            printer.printBmp(0, bitmap.getWidth(), bitmap.getHeight(), bitmap, new AidlPrinterListener.Stub() {
                @Override
                public void onError(int num) throws RemoteException {
                    SdkLog.info("BluePOSWrapper", "printTest:onError:num:"+num);
                }

                @Override
                public void onPrintFinish() throws RemoteException {

                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same single-job pattern for ReceiptData. A printer error is logged with the shared tag and
     * is not retried.
     */
    public void printAdditionItemReceipt(ReceiptData receipt) {
        if (printer == null) return;

        Bitmap bitmap = super.render(receipt, 400);
        try {
            printer.printBmp(0, bitmap.getWidth(), bitmap.getHeight(), bitmap, new AidlPrinterListener.Stub() {
                @Override
                public void onError(int num) throws RemoteException {
                    SdkLog.info("BluePOSWrapper", "printTest:onError:num:"+num);
                }

                @Override
                public void onPrintFinish() throws RemoteException {

                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
