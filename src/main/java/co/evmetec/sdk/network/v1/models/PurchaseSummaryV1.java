/*
 * Holds the sums of one period as Gson reads them from the annotated keys. Each field is a
 * reference type, so an absent key reads as null, not zero. BigDecimal keeps the amounts exact,
 * with no binary floating-point rounding.
 */
package co.evmetec.sdk.network.v1.models;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * The sums of the sales of one period (GET purchase_history_sum).
 */
public class PurchaseSummaryV1 {
    @SerializedName("start_date")
    public LocalDate startDate;
    @SerializedName("end_date")
    public LocalDate endDate;
    @SerializedName("credit_amount")
    public BigDecimal creditAmount;
    @SerializedName("cash_amount")
    public BigDecimal cashAmount;
    @SerializedName("coupons_amount")
    public BigDecimal couponsAmount;
    @SerializedName("paybox_amount")
    public BigDecimal payboxAmount;
    @SerializedName("total_amount")
    public BigDecimal totalAmount;
    @SerializedName("total_sum")
    public BigDecimal totalSum;
}
