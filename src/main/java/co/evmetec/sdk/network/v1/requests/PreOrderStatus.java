/*
 * Reports a pre-order's new status with the client key and the passenger's country code and phone.
 * Every field is a String and there is no constructor, so callers fill them and unset ones stay
 * null.
 */
package co.evmetec.sdk.network.v1.requests;

import com.google.gson.annotations.SerializedName;

/**
 * POST charging_stations/pre_order_contracts_status: a pre-order was written on the card.
 */
public class PreOrderStatus {
    @SerializedName("pre_order_id")
    public String preOrderId;
    @SerializedName("pre_order_status_id")
    public String preOrderStatusId;
    @SerializedName("client_key")
    public String clientKey;
    @SerializedName("country_code")
    public String countryCode;
    public String phone;
}
