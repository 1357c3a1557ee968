/*
 * Subclasses ResponseBodyV1 with ContractsListV1 as its type argument, giving a concrete class to
 * deserialize.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ContractsListV1;
import co.evmetec.sdk.network.v1.ResponseBodyV1;

public class ContractsResponseBodyV1 extends ResponseBodyV1<ContractsListV1> {

}
