/*
 * Receives receipt content for printing: extras as string pairs, a full receipt with or without
 * extras, a short receipt config and compact receipt data. It also has callbacks that mark the
 * compact receipt, the extras or the whole job as done.
 */
package co.evmetec.sdk.poswrapper.common;

import android.util.Pair;

import co.evmetec.sdk.ReceiptData;
import co.evmetec.sdk.ReceiptConfig;
import co.evmetec.sdk.RequestConfig;

import java.util.List;

public interface ReceiptPrinterCallback {

    void onExtras(List<Pair<String, String>> result);

    void onFullReceipt(RequestConfig ticketConfig);

    void onFullReceiptWithExtras(RequestConfig ticketConfig, List<Pair<String, String>> extras);

    void onShortReceipt(ReceiptConfig receiptConfig);

    void onCompactReceipt(ReceiptData receiptData);

    void onFinished();

    void onCompactReceiptDone(ReceiptData receiptData);

    void onExtrasDone(List<Pair<String, String>> extras);
}
