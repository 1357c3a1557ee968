/*
 * Holds one Ravpass contract as Gson reads it, and turns its two validity strings into Date
 * objects on request through the shared parse helper.
 */
package co.evmetec.sdk.network.v1.models.rp;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A Ravpass contract; prices in agorot, validity as yyyy-MM-dd.
 */
public class RPContract {
    public int id;
    public String name;
    public String description;
    @SerializedName("price_cents")
    public Integer priceCents;
    @SerializedName("price_after_discount")
    public int priceAfterDiscount;
    @SerializedName("validity_from")
    public String validityFrom;
    @SerializedName("validity_until")
    public String validityUntil;

    public Date getValidityFromAsDate() {
        return parse(validityFrom);
    }

    public Date getValidityUntilAsDate() {
        return parse(validityUntil);
    }

    /**
     * Returns null for a null input, or for text that does not start with a yyyy-MM-dd date. The
     * result is midnight of that day in the device's default time zone. Building a new formatter
     * on each call means no SimpleDateFormat instance is shared between threads.
     */
    private static Date parse(String date) {
        try {
            return date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
