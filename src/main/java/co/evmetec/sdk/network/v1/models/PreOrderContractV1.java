package co.evmetec.sdk.network.v1.models;

import com.google.gson.annotations.SerializedName;

import java.time.LocalDate;

/**
 * A contract paid for in advance (charging stations) that waits to be written on the card.
 */
public class PreOrderContractV1 {
    public int id;
    public String title;
    public String subtitle;
    @SerializedName("topup_token")
    public String topupToken;
    @SerializedName("contract_id")
    public String contractId;
    @SerializedName("product_id")
    public String productId;
    @SerializedName("rav_kav_code")
    public String ravKavCode;
    @SerializedName("rav_kav_type")
    public String ravKavType;
    @SerializedName("store_type")
    public String storeType;
    @SerializedName("paid_date")
    public LocalDate paidDate;
    @SerializedName("start_date")
    public LocalDate startDate;

    /**
     * Paid by credit card (store type "card").
     */
    public boolean isCard() {
        return "card".equals(storeType);
    }
}
