package co.evmetec.sdk.network.v1.models;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to cancelContract: the token of the cancelling write and the refund.
 */
public class CancelContract {
    @SerializedName("topup_token")
    public String topupToken;
    @SerializedName("charge_type")
    public String chargeType;
    @SerializedName("reference_number")
    public String referenceNumber;
    public Integer amount;
}
