/*
 * Subclasses ResponseBodyV1 with a Body that gives the operator and price, flags for 3-D Secure
 * and two-factor authentication, a hosted page URL and identifiers.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;

import com.google.gson.annotations.SerializedName;

public class Token3dsResponseBody extends ResponseBodyV1<Token3dsResponseBody.Body> {

	public static class Body {

		/**
		 * Boxed Integer fields stay null when absent, while the boolean flags default to false.
		 */
		@SerializedName("operator_id")
		public Integer operatorId;

		@SerializedName("contractPrice")
		public Integer contractPrice;

		@SerializedName("threeDSecureRequired")
		public boolean threeDSecureRequired;

		/**
		 * The JSON key is spelled twoFactorAutRequired, which differs from the field name.
		 */
		@SerializedName("twoFactorAutRequired")
		public boolean twoFactorAuthRequired;

		@SerializedName("mpiHostedPageUrl")
		public String mpiHostedPageUrl;

		@SerializedName("validationUid")
		public String validationUid;

		@SerializedName("topupToken")
		public String topupTokenAndValidationUid;
	}
}
