/*
 * Implements every abstract method and receipt callback with an empty body, so each detection,
 * listener and print call made through a PaxPOSWrapperAbs of this type is ignored. The setters
 * inherited from the base class still store their callbacks, but nothing here ever invokes them,
 * so callers receive no card, print or connection results.
 */
package co.evmetec.sdk.poswrapper.pax;

import android.util.Pair;

import co.evmetec.sdk.ReceiptConfig;
import co.evmetec.sdk.ReceiptData;
import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.poswrapper.common.CardDataCallback;
import co.evmetec.sdk.poswrapper.common.ProgressCallback;
import co.evmetec.sdk.poswrapper.common.ConnectionCallback;

import java.util.List;

public class PaxPOSWrapperEmpty extends PaxPOSWrapperAbs {

    @Override
    public void startSmartCardDetection(int mode) {
    }

    @Override
    public void stopSmartCardDetection() {
    }

    @Override
    public void startMagneticCardSearch(CardDataCallback cardDataCallback) {
    }

    @Override
    public void stopMagneticCardSearch() {
    }

    @Override
    public void setReaderListener(ProgressCallback progressCallback) {
    }

    @Override
    public void setStatusListener(ConnectionCallback connectionCallback) {
    }

    /**
     * Print callbacks return at once, so a print request neither prints nor reports failure.
     */
    @Override
    public void onFinished() {
    }

    @Override
    public void onCompactReceiptDone(ReceiptData receiptData) {
    }

    @Override
    public void onExtrasDone(List<Pair<String, String>> extras) {
    }

    @Override
    public void onCompactReceipt(ReceiptData receiptData) {
    }

    @Override
    public void onShortReceipt(ReceiptConfig receiptConfig) {
    }

    @Override
    public void onFullReceipt(RequestConfig request) {
    }

    @Override
    public void onFullReceiptWithExtras(RequestConfig request, List<Pair<String, String>> extras) {
    }

    @Override
    public void onExtras(List<Pair<String, String>> extras) {
    }

}
