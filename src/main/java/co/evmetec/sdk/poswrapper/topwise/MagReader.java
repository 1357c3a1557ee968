/*
 * Starts and stops magnetic stripe searches that report card data through a callback.
 */
package co.evmetec.sdk.poswrapper.topwise;

import co.evmetec.sdk.poswrapper.common.CardDataCallback;

public interface MagReader {

    void stopSearch();

    void searchMagCard(CardDataCallback callback);

    void searchMagCard(CardDataCallback callback, boolean once);
}
