package co.evmetec.sdk.network.v1;

import com.google.gson.annotations.SerializedName;

/**
 * A top-up token the server issues for a sale; ccErrorCode is the card company's code when a charge failed.
 */
public class TopupTokenV1 {
    @SerializedName("topup_token")
    public String topupToken;
    @SerializedName("operator_id")
    public int operatorId;
    @SerializedName("transaction_code")
    public Integer transactionCode;
    @SerializedName("cc_error_code")
    public int ccErrorCode;
}
