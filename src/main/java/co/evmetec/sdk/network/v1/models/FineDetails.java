/*
 * Gson model of one fine. Date and time arrive as separate strings, and most identifiers are kept
 * as strings.
 */
package co.evmetec.sdk.network.v1.models;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * A fine as the server describes it (POST fine/pos).
 */
public class FineDetails {
    @SerializedName("fine_id")
    public String fineId;
    @SerializedName("fine_number")
    public String fineNumber;
    @SerializedName("report_id")
    public String reportId;
    @SerializedName("fine_date")
    public String fineDate;
    @SerializedName("fine_time")
    public String fineTime;
    /**
     * BigDecimal keeps the amount exact, without binary floating-point rounding.
     */
    public BigDecimal amount;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    public String location;
    public String sign;
    @SerializedName("pos_name")
    public String posName;
    /**
     * state is a primitive int, so it reads as 0 when the key is missing.
     */
    public int state;
}
