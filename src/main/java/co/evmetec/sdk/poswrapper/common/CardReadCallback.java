package co.evmetec.sdk.poswrapper.common;

/**
 * Gets one card read plus an int card-type code.
 */
public interface CardReadCallback {
    /**
     * @param card The card data read from the card
     * @param cardType the type of the card
     */
    void onCardRead(com.pro100svitlo.creditCardNfcReader.model.c card, int cardType);
}
