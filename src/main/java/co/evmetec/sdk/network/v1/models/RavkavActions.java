package co.evmetec.sdk.network.v1.models;

import com.google.gson.annotations.SerializedName;

/**
 * What the server allows on this card (checkForRavkavActions).
 */
public class RavkavActions {
    @SerializedName("stored_value")
    public StoredValue storedValue;
    /** The holder may ask for the age-75 profile. */
    @SerializedName("eligible_gold_profile")
    public boolean eligibleGoldProfile;

    public static class StoredValue {
        @SerializedName("unlock_stored_value")
        public Action unlockStoredValue;
        @SerializedName("convert_stored_value")
        public Action convertStoredValue;
    }

    /**
     * Move the stored value (fromCentValue cents of profile profileFromId) to profile profileToId,
     * as toCentValue cents.
     */
    public static class Action {
        @SerializedName("profile_from_id")
        public int profileFromId;
        @SerializedName("from_cent_value")
        public int fromCentValue;
        @SerializedName("profile_to_id")
        public int profileToId;
        @SerializedName("to_cent_value")
        public int toCentValue;
    }
}
