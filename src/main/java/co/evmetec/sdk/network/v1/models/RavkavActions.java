package co.evmetec.sdk.network.v1.models;

import com.google.gson.annotations.SerializedName;

/**
 * What the server allows on this card (checkForRavkavActions).
 */
public class RavkavActions {
    @SerializedName("stored_value")
    public StoredValue storedValue;

    public static class StoredValue {
        @SerializedName("unlock_stored_value")
        public Action unlockStoredValue;
        @SerializedName("convert_stored_value")
        public Action convertStoredValue;
    }

    /**
     * Move the stored value to profile profileToId, as toCentValue cents.
     */
    public static class Action {
        @SerializedName("profile_to_id")
        public int profileToId;
        @SerializedName("to_cent_value")
        public int toCentValue;
    }
}
