package co.evmetec.sdk.network.v1;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The reform areas (lines) a contract is valid in: GET ravkavReformAreas.
 */
public class RavkavReformAreaV1 {
    @SerializedName("reform_areas")
    public ArrayList<Area> reformAreas;

    public static class Area {
        public int code;
        public String name;
        /** The area's sub-areas and rings, listed under it in the extra-info screen. */
        @SerializedName("areas_and_rings")
        public ArrayList<String> areasAndRings = new ArrayList<>();

        public ArrayList<String> getAreasAndRings() {
            return areasAndRings;
        }
    }
}
