package co.evmetec.sdk.poswrapper.common;

import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavObject;

import java.util.ArrayList;

/**
 * Gets the cards found as a list, plus an int card-type code.
 */
public interface RavKavCallback {
    /**
     * @param cards The cards found
     * @param cardType the type of the card
     */
    void onCardsFound(ArrayList<RavKavObject> cards, int cardType);
}
