/*
 * Runs after the receipt bitmap prints and decides the rest of the chain. With a non-null
 * signature it prints that text as a barcode, whose callback prints a caption and then the pairs.
 * Without a signature it prints the pairs directly, or stops when they are null.
 */
package co.evmetec.sdk.poswrapper.topwise;

import android.os.RemoteException;

import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.SdkLog;

import com.topwise.cloudpos.aidl.printer.AidlPrinterListener;

import java.util.List;

class ReceiptPrintCallback extends AidlPrinterListener.Stub {
    final TopwisePrinterWrapper wrapper;
    final RequestConfig receipt;
    final List pairs;

    ReceiptPrintCallback(TopwisePrinterWrapper wrapper, RequestConfig receipt, List pairs) {
        this.wrapper = wrapper;
        this.receipt = receipt;
        this.pairs = pairs;
    }

    @Override
    public void onError(int num) throws RemoteException {
        SdkLog.info("BluePOSWrapper", "printTest:onError:num:"+num);
    }

    @Override
    public void onPrintFinish() throws RemoteException {
        String barcodeText = this.receipt.signature;
        if (barcodeText != null) {
            if (wrapper.printer != null) {
                try {
                    SdkLog.verbose("BluePOSWrapper", "printReceipt:printBarCode");
                    // The barcode arguments match those the test page uses. A send failure is only
                    // logged, so nothing further prints.
                    wrapper.printer.printBarCode(-1, 162, 18, 67, barcodeText,
                            new BarcodeLabelCallback(this, barcodeText));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else if (this.pairs != null) {
            this.wrapper.printPairs(this.pairs);
        }
    }

}
