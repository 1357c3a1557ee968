package co.evmetec.sdk.network.v1.models;

import com.google.gson.annotations.SerializedName;

/**
 * POST users: asks the server to send a sign-in code by SMS.
 */
public class DashPhone {
    public String phone;
    @SerializedName("ravkav_phone")
    public String ravkavPhone;
    @SerializedName("country_code")
    public String countryCode;

    public DashPhone(String phone, String ravkavPhone, String countryCode) {
        this.phone = phone;
        this.ravkavPhone = ravkavPhone;
        this.countryCode = countryCode;
    }
}
