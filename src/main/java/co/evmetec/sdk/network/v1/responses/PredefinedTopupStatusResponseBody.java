/*
 * Pairs a status flag with optional profile data, and ProfileDataBody.getDate turns the raw
 * profile_date string into a SimpleDate only when it is called.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.SimpleDate;
import co.evmetec.sdk.network.v1.ResponseBodyV1;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;

public class PredefinedTopupStatusResponseBody extends ResponseBodyV1<PredefinedTopupStatusResponseBody.Data> {

	public static class ProfileDataBody {

		@SerializedName("name")
		public String name;

		@SerializedName("id")
		public String profileId;

		/**
		 * Kept as the raw string, with parsing left to getDate.
		 */
		@SerializedName("profile_date")
		public String profileDate;

		/**
		 * Returns null both when the date is absent and when SimpleDate throws ParseException, so
		 * callers cannot tell the two cases apart.
		 */
		public SimpleDate getDate() {
			if (profileDate == null) {
				return null;
			}

			try {
				return new SimpleDate(profileDate);
			} catch (ParseException e) {
				return null;
			}
		}
	}

	public static class Data {

		@SerializedName("status")
		public boolean status;

		@SerializedName("profile_data")
		public ProfileDataBody profileData;
	}
}
