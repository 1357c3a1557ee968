/*
 * Carries only the card serial, fixed by the constructor and always written as a primitive long.
 */
package co.evmetec.sdk.network.v1.requests;

import com.google.gson.annotations.SerializedName;

/**
 * POST extendRavkav: renew the card.
 */
public class ExtendRavkavRequestBody {
    @SerializedName("card_serial")
    public long cardSerial;

    public ExtendRavkavRequestBody(long cardSerial) {
        this.cardSerial = cardSerial;
    }
}
