package co.evmetec.sdk.network.v1;

import java.util.ArrayList;

/**
 * The data of GET agencies.
 */
public class AgencyListResponse {
    public ArrayList<AgencyV1> agencies;
}
