/*
 * Nests two levels deep: the container's history object holds seven PurchaseSummaryV1 totals, one
 * for each period key such as yesterday, daily, weekly, monthly and custom date.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;
import co.evmetec.sdk.network.v1.models.PurchaseSummaryV1;

import com.google.gson.annotations.SerializedName;

public class PurchaseHistorySummaryResponseBodyV1 extends ResponseBodyV1<PurchaseHistorySummaryResponseBodyV1.PurchaseHistorySummaryContainer> {

    public static class PurchaseHistorySummaryHistory {

        @SerializedName("yesterday_sum")
        public PurchaseSummaryV1 yesterdaySum;

        @SerializedName("daily_sum")
        public PurchaseSummaryV1 dailySum;

        /**
         * The key is prev_week_sum while the monthly one is prev_monthly_sum, so each key must be
         * matched exactly as written.
         */
        @SerializedName("prev_week_sum")
        public PurchaseSummaryV1 prevWeeklySum;

        @SerializedName("weekly_sum")
        public PurchaseSummaryV1 weeklySum;

        @SerializedName("prev_monthly_sum")
        public PurchaseSummaryV1 prevMonthlySum;

        @SerializedName("monthly_sum")
        public PurchaseSummaryV1 monthlySum;

        /**
         * Any period missing from the JSON stays null, so callers must check each one before use.
         */
        @SerializedName("custom_date_sum")
        public PurchaseSummaryV1 customDateSum;

    }

    public static class PurchaseHistorySummaryContainer {

        @SerializedName("history")
        public PurchaseHistorySummaryHistory history;
    }
}
