/*
 * Subclasses ResponseBodyV1 with a nested Body that wraps one RavkavActions object read from the
 * ravkav_actions key.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;
import co.evmetec.sdk.network.v1.models.RavkavActions;

import com.google.gson.annotations.SerializedName;

public class CheckForRavkavActionsResponseBody extends ResponseBodyV1<CheckForRavkavActionsResponseBody.Body> {

	public static class Body {
		/**
		 * Has no initializer, so it stays null when the key is missing.
		 */
		@SerializedName("ravkav_actions")
		public RavkavActions ravkavActions;
	}
}
