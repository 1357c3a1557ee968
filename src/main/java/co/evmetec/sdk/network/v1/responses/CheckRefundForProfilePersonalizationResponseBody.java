/*
 * Subclasses ResponseBodyV1 with a Body that reports an inaccessible stored amount and whether it
 * may be refunded.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;

import com.google.gson.annotations.SerializedName;

public class CheckRefundForProfilePersonalizationResponseBody extends ResponseBodyV1<CheckRefundForProfilePersonalizationResponseBody.Body> {

	public static class Body {
		/**
		 * The value is read into an int, so a fractional JSON number fails to parse.
		 */
		@SerializedName("inaccessible_stored_amount")
		public int amountCents;

		/**
		 * Defaults to false when the key is absent.
		 */
		@SerializedName("refund_inaccessible_stored_value_eligible")
		public boolean refundEligible;
	}
}
