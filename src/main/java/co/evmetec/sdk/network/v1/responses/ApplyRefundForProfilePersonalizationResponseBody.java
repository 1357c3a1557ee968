/*
 * Subclasses ResponseBodyV1 with the nested RefundAmount, which holds one float read from the
 * amount key.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;

import com.google.gson.annotations.SerializedName;

public class ApplyRefundForProfilePersonalizationResponseBody extends ResponseBodyV1<ApplyRefundForProfilePersonalizationResponseBody.RefundAmount> {

    public static class RefundAmount {

        /**
         * With no initializer, this stays 0 when the key is absent.
         */
        @SerializedName("amount")
        public float amount;
    }
}
