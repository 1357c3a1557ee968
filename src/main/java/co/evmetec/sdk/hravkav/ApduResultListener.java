/*
 * Single-method callback that hands one model.c value to its receiver.
 */
package co.evmetec.sdk.hravkav;

public interface ApduResultListener {
    void onResult(com.pro100svitlo.creditCardNfcReader.model.c data);
}
