/*
 * Bounds a fine summary by the first and last day given to the constructor; how each LocalDate is
 * written to JSON depends on the Gson adapters registered for it.
 */
package co.evmetec.sdk.network.v1.requests;

import com.google.gson.annotations.SerializedName;

import java.time.LocalDate;

/**
 * POST fine/pos/summary: the fines paid between two days.
 */
public class FineSummaryRequestBody {
    @SerializedName("fine_start_date")
    public LocalDate fineStartDate;
    @SerializedName("fine_end_date")
    public LocalDate fineEndDate;

    public FineSummaryRequestBody(LocalDate fineStartDate, LocalDate fineEndDate) {
        this.fineStartDate = fineStartDate;
        this.fineEndDate = fineEndDate;
    }
}
