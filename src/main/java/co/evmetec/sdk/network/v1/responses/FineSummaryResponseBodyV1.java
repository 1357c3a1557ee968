/*
 * Subclasses ResponseBodyV1 with a payload carrying two totals, cash and credit, each read as a
 * BigDecimal.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class FineSummaryResponseBodyV1 extends ResponseBodyV1<FineSummaryResponseBodyV1.FineSummaryV1> {

    public static class FineSummaryV1 {

        /**
         * BigDecimal keeps the JSON number's exact decimal digits instead of a binary
         * floating-point approximation, and stays null if the key is absent.
         */
        @SerializedName("total_cash")
        public BigDecimal totalCash;

        @SerializedName("total_credit")
        public BigDecimal totalCredit;

    }
}
