/*
 * Single-method callback that hands parsed card data to its listener.
 */
package co.evmetec.sdk.poswrapper.common;

public interface CardDataCallback {
    void onCardData(CardData data);
}
