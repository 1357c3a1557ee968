/*
 * Models one sale row as Gson reads it: each annotation names the JSON key its field is filled
 * from, and product, etta and ettb match their keys by field name. Every field is a reference
 * type, so a key missing from the response leaves null rather than 0 or false.
 */
package co.evmetec.sdk.network.v1.models;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.time.ZonedDateTime;

/**
 * One sale of this point of sale (GET purchase_history).
 */
public class PurchaseHistoryV1 {
    @SerializedName("unique_id")
    public String uniqueId;
    public String product;
    @SerializedName("ettb_name")
    public String ettbName;
    @SerializedName("purchase_date")
    public ZonedDateTime purchaseDate;
    @SerializedName("ravkav_number")
    public Long ravkavNumber;
    @SerializedName("total_price")
    public BigDecimal totalPrice;
    @SerializedName("purchase_type")
    public String purchaseType;
    public Integer etta;
    public Integer ettb;
    @SerializedName("last_digits")
    public String lastDigits;
    @SerializedName("passenger_phone")
    public String passengerPhone;

    /**
     * Each getter returns its field as is, with no default filled in and no copy made, so callers
     * must handle null for any key the server left out.
     */
    public String getUniqueId() {
        return uniqueId;
    }

    public String getProduct() {
        return product;
    }

    public String getEttbName() {
        return ettbName;
    }

    public ZonedDateTime getPurchaseDate() {
        return purchaseDate;
    }

    public Long getRavkavNumber() {
        return ravkavNumber;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public Integer getEtta() {
        return etta;
    }

    public Integer getEttb() {
        return ettb;
    }

    public String getLastDigits() {
        return lastDigits;
    }

    public String getPassengerPhone() {
        return passengerPhone;
    }
}
