/*
 * Implements each operation overridden here as an empty method. As a result, card detection never
 * starts, no callback passed in is ever invoked, and print requests produce no output.
 */
package co.evmetec.sdk.poswrapper.sunmi;

import android.util.Pair;

import androidx.annotation.NonNull;

import co.evmetec.sdk.ReceiptConfig;
import co.evmetec.sdk.ReceiptData;
import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.poswrapper.common.CardDataCallback;
import co.evmetec.sdk.poswrapper.common.ConnectionCallback;
import co.evmetec.sdk.poswrapper.common.ProgressCallback;

import java.util.List;

/**
 * Does nothing, empty implementation of POS interface.
 */
public class SunmiPOSWrapperEmpty extends SunmiPOSWrapperAbs {
    @Override
    public void stopSmartCard() {

    }

    @Override
    public void setSmartCardMode(int mode) {

    }

    @Override
    public void searchBothMagneticAndEmv(@NonNull CardDataCallback cardCallback, @NonNull CardReadListener cardReadListener) {

    }

    @Override
    public void addEventListener(@NonNull ProgressCallback callback) {

    }

    @Override
    public void setProgressListener(@NonNull ConnectionCallback listener) {
    }

    /**
     * Unlike the Sunmi wrapper, nothing is queued or waited for; the request is discarded at once.
     */
    @Override
    public void onCompactReceipt(ReceiptData additionalItemReceipt) {
    }

    @Override
    public void onShortReceipt(ReceiptConfig rpTicket) {

    }

    @Override
    public void onFullReceipt(RequestConfig ticketData) {
    }

    @Override
    public void onFullReceiptWithExtras(RequestConfig ticketData, List<Pair<String, String>> pairs) {
    }

    /**
     * The pairs are ignored; there is no wait for a printer.
     */
    @Override
    public void onExtras(List<Pair<String, String>> pairs) {
    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onCompactReceiptDone(ReceiptData additionalItemReceipt) {
    }

    @Override
    public void onExtrasDone(List<Pair<String, String>> pairs) {
    }
}
