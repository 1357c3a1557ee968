/*
 * Gson request body for POST tokens, sending the phone, country code, SMS verification code and
 * Rav-Kav phone under snake_case keys.
 */
package co.evmetec.sdk.network.v1.models;

import com.google.gson.annotations.SerializedName;

/**
 * POST tokens: the phone with the SMS code it received.
 */
public class DashTokenParameters {
    public String phone;
    @SerializedName("country_code")
    public String countryCode;
    @SerializedName("verification_code")
    public String verificationCode;
    @SerializedName("ravkav_phone")
    public String ravkavPhone;

    /**
     * The arguments come in the order phone, countryCode, verificationCode, ravkavPhone. This
     * differs from the DashPhone constructor, so callers must match this order.
     */
    public DashTokenParameters(String phone, String countryCode, String verificationCode, String ravkavPhone) {
        this.phone = phone;
        this.countryCode = countryCode;
        this.verificationCode = verificationCode;
        this.ravkavPhone = ravkavPhone;
    }
}
