/*
 * Inert wrapper the factory returns when neither the manufacturer check nor the chat flag matches.
 * Every receipt, search, install, listener and detection method has an empty body, so no call has
 * any effect and no callback is ever invoked.
 */
package co.evmetec.sdk.poswrapper.topwise;

import android.util.Pair;

import co.evmetec.sdk.ReceiptConfig;
import co.evmetec.sdk.ReceiptData;
import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.poswrapper.common.CardDataCallback;

import java.util.List;

public class BluePosWrapperEmpty extends BluePOSWrapperAbs {

    public BluePosWrapperEmpty() {
    }

    @Override
    public void onFullReceipt(RequestConfig requestConfig) {
    }

    @Override
    public void onExtrasDone(List<Pair<String, String>> extras) {
    }

    @Override
    public void stopSearch() {
    }

    @Override
    public void searchMagCard(CardDataCallback callback, boolean once) {

    }

    /**
     * The listener is not stored, so it is never notified.
     */
    @Override
    public void setCardStateListener(StateListener listener) {
    }

    @Override
    public void onCompactReceipt(ReceiptData receiptData) {
    }

    @Override
    public void onShortReceipt(ReceiptConfig receiptConfig) {
    }

    @Override
    public void onFullReceiptWithExtras(RequestConfig requestConfig, List<Pair<String, String>> extras) {

    }

    /**
     * Nothing is installed and no failure is reported.
     */
    @Override
    public void installApp(String filename) {

    }

    @Override
    public void onExtras(List<Pair<String, String>> extras) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onCardDetected(int type) {
    }

    @Override
    public void searchMagCard(CardDataCallback callback) {
    }

    @Override
    public void onCompactReceiptDone(ReceiptData receiptData) {

    }

    @Override
    public void stopDetection() {

    }
}
