package co.evmetec.sdk.network.v1.models;

import com.google.gson.annotations.SerializedName;

/**
 * The phone a card is assigned to (GET assignRavkavToPhone).
 */
public class AssignedRavkav {
    @SerializedName("phone_number")
    public String phoneNumber;
}
