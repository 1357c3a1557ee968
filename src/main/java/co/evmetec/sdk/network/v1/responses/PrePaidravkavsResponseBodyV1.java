/*
 * Subclasses ResponseBodyV1 with a Body that reads the passengers_ravkavs array.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PrePaidravkavsResponseBodyV1 extends ResponseBodyV1<PrePaidravkavsResponseBodyV1.Body> {

	public static class Body {

		/**
		 * The elements are untyped, so Gson gives a generic map, list or primitive for each entry.
		 */
		@SerializedName("passengers_ravkavs")
		public ArrayList<Object> prePaidRavkavs;
	}
}
