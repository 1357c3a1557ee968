/*
 * Wraps a list of prepaid stations that starts empty and is never replaced.
 */
package co.evmetec.sdk.database.entity;

import co.evmetec.sdk.network.v1.models.PrePaidStationV1;

import java.util.ArrayList;
import java.util.List;

public class StationList {

    private List<PrePaidStationV1> stations;

    public StationList() {
        stations = new ArrayList<>();
    }

    public List<PrePaidStationV1> getStations() {
        // Returns the live list, so callers add to or clear it directly.
        return stations;
    }
}
