package co.evmetec.sdk.network.v1.requests;

import com.google.gson.annotations.SerializedName;

/**
 * POST fine/payment/pos/cash; pinCode is the kiosk cash PIN.
 */
public class PayFineWithCashRequestBody {
    @SerializedName("fine_id")
    public String fineId;
    @SerializedName("pin_code")
    public String pinCode;
}
