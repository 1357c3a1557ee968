/*
 * Subclasses ResponseBodyV1 with AcademiesListV1 as its type argument, giving a concrete class to
 * deserialize.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.AcademiesListV1;
import co.evmetec.sdk.network.v1.ResponseBodyV1;

public class AcademiesResponseBodyV1 extends ResponseBodyV1<AcademiesListV1> {

}
