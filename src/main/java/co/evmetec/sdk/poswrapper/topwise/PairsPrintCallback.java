/*
 * Last step of the receipt chain. After the barcode caption prints, it prints the key-value pairs
 * held by the originating ReceiptPrintCallback.
 */
package co.evmetec.sdk.poswrapper.topwise;

import android.os.RemoteException;

import com.topwise.cloudpos.aidl.printer.AidlPrinterListener;

class PairsPrintCallback extends AidlPrinterListener.Stub {
    final BarcodeLabelCallback barcodeCallback;

    PairsPrintCallback(BarcodeLabelCallback barcodeCallback) {
        this.barcodeCallback = barcodeCallback;
    }

    @Override
    public void onPrintFinish() throws RemoteException {
        ReceiptPrintCallback outer = this.barcodeCallback.outer;
        // Pairs are null when the receipt was printed without extras, so the chain ends here.
        if (outer.pairs != null) {
            outer.wrapper.printPairs(outer.pairs);
        }
    }

    @Override
    public void onError(int num) throws RemoteException {

    }
}
