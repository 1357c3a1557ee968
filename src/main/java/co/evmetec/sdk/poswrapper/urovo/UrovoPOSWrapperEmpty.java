/*
 * The wrapper that the builder returns when the device is not a Urovo terminal. Every abstract
 * operation and every receipt-printer callback returns at once and does nothing, so callers can
 * use the same wrapper methods on any device. The setters inherited from the base still store
 * listeners and callbacks, but nothing here ever invokes them, so no status, data or receipt event
 * is delivered.
 */
package co.evmetec.sdk.poswrapper.urovo;

import android.util.Pair;

import co.evmetec.sdk.ReceiptConfig;
import co.evmetec.sdk.ReceiptData;
import co.evmetec.sdk.RequestConfig;
import co.evmetec.sdk.poswrapper.common.ConnectionCallback;
import co.evmetec.sdk.poswrapper.common.ProgressCallback;
import co.evmetec.sdk.poswrapper.common.CardDataCallback;

import java.util.List;

public class UrovoPOSWrapperEmpty extends UrovoPOSWrapperAbs {
    @Override
    public void setReaderTimeout(int timeout) {

    }

    @Override
    public void startTransaction(CardDataCallback transactionRequest) {

    }

    @Override
    public void processResponse(ProgressCallback response) {

    }

    @Override
    public void processError(ConnectionCallback errorResponse) {

    }

    @Override
    public void onCompactReceipt(final ReceiptData data) {

    }

    @Override
    public void onShortReceipt(final ReceiptConfig data) {

    }

    @Override
    public void onFullReceipt(final RequestConfig data) {

    }

    @Override
    public void onFullReceiptWithExtras(final RequestConfig data, final List<Pair<String, String>> extras) {

    }

    @Override
    public void onExtras(final List<Pair<String, String>> fields) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onCompactReceiptDone(final ReceiptData data) {

    }

    @Override
    public void onExtrasDone(final List<Pair<String, String>> fields) {

    }

    /**
     * connect registers no client, so isIdle is unaffected by this wrapper.
     */
    @Override
    public void connect() {

    }

    @Override
    public void disconnect() {

    }
}
