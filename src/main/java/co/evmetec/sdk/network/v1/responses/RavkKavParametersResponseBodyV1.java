/*
 * Subclasses ResponseBodyV1 with RavkavParametersContainerV1 as its type argument, giving a
 * concrete class to deserialize.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.RavkavParametersContainerV1;
import co.evmetec.sdk.network.v1.ResponseBodyV1;

public class RavkKavParametersResponseBodyV1 extends ResponseBodyV1<RavkavParametersContainerV1> {

}
