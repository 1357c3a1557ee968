/*
 * Subclasses ResponseBodyV1 with a PaymentResult holding one payment identifier string read from
 * the paymentIdentifier key.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;

import com.google.gson.annotations.SerializedName;

public class PayFineWithCashResponseBodyV1 extends ResponseBodyV1<PayFineWithCashResponseBodyV1.PaymentResult> {

    public static class PaymentResult {

        /**
         * Null if the server omits the key.
         */
        @SerializedName("paymentIdentifier")
        public String paymentIdentifier;
    }
}
