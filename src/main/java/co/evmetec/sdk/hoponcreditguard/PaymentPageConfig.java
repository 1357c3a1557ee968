/*
 * Object shape that Gson turns into the ppsJSONConfig text of a deal. The constructor fills
 * paymentMethods with an empty list, so Gson writes [] instead of omitting it.
 */
package co.evmetec.sdk.hoponcreditguard;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class PaymentPageConfig {
    @SerializedName("uiCustomData")
    private UiCustomData uiCustomData;

    public static class UiCustomData {

        @SerializedName("paymentMethods")
        private ArrayList<Object> paymentMethods;

        public UiCustomData() {
            paymentMethods = new ArrayList<>();
        }
    }
}
