/*
 * Subclasses ResponseBodyV1 with AgencyListResponse as its type argument, giving a concrete class
 * to deserialize.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.AgencyListResponse;
import co.evmetec.sdk.network.v1.ResponseBodyV1;

public class AgencyResponseBodyV1 extends ResponseBodyV1<AgencyListResponse> {
}
