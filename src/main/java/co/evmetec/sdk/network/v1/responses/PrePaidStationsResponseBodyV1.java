/*
 * Takes the payload directly as a JSON array, deserialized into an ArrayList of PrePaidStationV1
 * through the ResponseBodyV1 type argument.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;
import co.evmetec.sdk.network.v1.models.PrePaidStationV1;

import java.util.ArrayList;

public class PrePaidStationsResponseBodyV1 extends ResponseBodyV1<ArrayList<PrePaidStationV1>> {

}
