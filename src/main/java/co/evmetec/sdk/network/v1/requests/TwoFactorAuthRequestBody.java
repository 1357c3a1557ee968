package co.evmetec.sdk.network.v1.requests;

import com.google.gson.annotations.SerializedName;

/**
 * POST verify_cc_auth_code: the one-time code of a card payment.
 */
public class TwoFactorAuthRequestBody {
    @SerializedName("otp_code")
    public String otpCode;

    public TwoFactorAuthRequestBody(String otpCode) {
        this.otpCode = otpCode;
    }
}
