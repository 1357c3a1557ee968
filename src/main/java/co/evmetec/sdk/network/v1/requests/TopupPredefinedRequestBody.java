/*
 * Pairs the card serial with the card dump, both set by the constructor. The serial is a primitive
 * long and always written, while a null dump is passed on as given.
 */
package co.evmetec.sdk.network.v1.requests;

import co.evmetec.ravkavlib.core.EvmeTecCardDump;

import com.google.gson.annotations.SerializedName;

/**
 * POST predefinedTopups: load the predefined top-up waiting for this card.
 */
public class TopupPredefinedRequestBody {
    @SerializedName("card_serial")
    public long cardSerial;
    @SerializedName("card_dump")
    public EvmeTecCardDump cardDump;

    public TopupPredefinedRequestBody(long cardSerial, EvmeTecCardDump cardDump) {
        this.cardSerial = cardSerial;
        this.cardDump = cardDump;
    }
}
