/*
 * Subclasses ResponseBodyV1 with RavkavReformAreaV1 as its type argument, giving a concrete class
 * to deserialize.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.RavkavReformAreaV1;
import co.evmetec.sdk.network.v1.ResponseBodyV1;

public class RavkavReformAreaResponseBodyV1 extends ResponseBodyV1<RavkavReformAreaV1> {

}
