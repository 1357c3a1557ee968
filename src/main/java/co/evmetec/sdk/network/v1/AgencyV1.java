package co.evmetec.sdk.network.v1;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An operator (agency) as GET agencies lists it; color is the badge colour, e.g. "#1E88E5".
 */
public class AgencyV1 {
    @SerializedName("agency_id")
    public int agencyId;
    @SerializedName("agency_name")
    public String agencyName;
    public String color;

    public int getColor() {
        return Color.parseColor(color);
    }

    /**
     * Null when no agency in the list has that id.
     */
    public static AgencyV1 getAgencyByID(List<AgencyV1> agencies, Integer id) {
        for (AgencyV1 agency : agencies) {
            if (id != null && agency.agencyId == id) {
                return agency;
            }
        }
        return null;
    }
}
