/*
 * Subclasses ResponseBodyV1 with a Body holding the cities array, each entry kept as a
 * string-to-string map of its properties.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class CitiesResponseBody extends ResponseBodyV1<CitiesResponseBody.Body> {

	public static class Body {

		/**
		 * Each entry has to be a flat JSON object, because nested values do not fit a String map.
		 */
		@SerializedName("cities")
		public ArrayList<HashMap<String, String>> cities;
	}
}
