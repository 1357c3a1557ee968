/*
 * Subclasses ResponseBodyV1 with a Body holding the history array as PurchaseHistoryV1 entries.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;
import co.evmetec.sdk.network.v1.models.PurchaseHistoryV1;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PurchaseHistoryResponseBodyV1 extends ResponseBodyV1<PurchaseHistoryResponseBodyV1.Body> {
	public static class Body {

		/**
		 * The JSON key history fills purchaseHistories, which stays null when the key is absent.
		 */
		@SerializedName("history")
		public ArrayList<PurchaseHistoryV1> purchaseHistories;
	}

}
