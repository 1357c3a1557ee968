/*
 * Holds the fields of a card-load request, which Gson writes under the snake_case keys named by
 * each @SerializedName, with the card dump as a nested object.
 */
package co.evmetec.sdk.network.v1.requests;

import co.evmetec.ravkavlib.core.EvmeTecCardDump;

import com.google.gson.annotations.SerializedName;

public class CardLoadRequest {

    @SerializedName("card_serial")
    long cardSerial;

    @SerializedName("profile_id")
    int profileId;

    @SerializedName("flexible_stored_value")
    long flexibleStoredValue;

    @SerializedName("card_dump")
    EvmeTecCardDump cardDump;

    /**
     * The card dump comes first here but is declared last, so callers pass the serial, profile id
     * and stored value after it.
     */
    public CardLoadRequest(EvmeTecCardDump cardDump, long cardSerial, int profileId, long flexibleStoredValue) {
        this.cardSerial = cardSerial;
        this.profileId = profileId;
        this.flexibleStoredValue = flexibleStoredValue;
        this.cardDump = cardDump;
    }
}
