/*
 * Second step of the receipt chain. Once the signature barcode has printed, it renders the same
 * text as a centered line and prints that bitmap. It then hands off to PairsPrintCallback for the
 * key-value section.
 */
package co.evmetec.sdk.poswrapper.topwise;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.RemoteException;

import co.evmetec.sdk.poswrapper.common.ReceiptCanvas;

import com.topwise.cloudpos.aidl.printer.AidlPrinterListener;

class BarcodeLabelCallback extends AidlPrinterListener.Stub {
    final ReceiptPrintCallback outer;
    final String text;

    BarcodeLabelCallback(ReceiptPrintCallback outer, String text) {
        this.outer = outer;
        this.text = text;
    }

    @Override
    public void onPrintFinish() throws RemoteException {
        ReceiptCanvas canvas = new ReceiptCanvas(400);
        canvas.addLine(new ReceiptCanvas.TextLine(text, Paint.Align.CENTER));

        Bitmap bitmap = canvas.buildBitmap();
        // The outer callback's wrapper supplies the printer, and PairsPrintCallback reaches the
        // pairs back through this object.
        outer.wrapper.printer.printBmp(0, bitmap.getWidth(), bitmap.getHeight(), bitmap, new PairsPrintCallback(this));
    }

    @Override
    public void onError(int num) throws RemoteException {

    }
}
