/*
 * Links a card serial to a phone number, both given to the constructor. cardSerial is a primitive
 * long, so it is always written, even when it is 0.
 */
package co.evmetec.sdk.network.v1.requests;

import com.google.gson.annotations.SerializedName;

/**
 * POST assignRavkavToPhone.
 */
public class AssignRavkavToPhoneRequestBody {
    @SerializedName("card_serial")
    public long cardSerial;
    @SerializedName("phone_number")
    public String phoneNumber;

    public AssignRavkavToPhoneRequestBody(long cardSerial, String phoneNumber) {
        this.cardSerial = cardSerial;
        this.phoneNumber = phoneNumber;
    }
}
