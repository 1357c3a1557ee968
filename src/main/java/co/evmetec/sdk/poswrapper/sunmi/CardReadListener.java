/*
 * Callback through which a finished card read hands its parsed data object to the listener.
 */
package co.evmetec.sdk.poswrapper.sunmi;

public interface CardReadListener {
    void onCardRead(com.pro100svitlo.creditCardNfcReader.model.c cardData);
}
