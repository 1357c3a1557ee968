/*
 * Subclasses ResponseBodyV1 with the CancelContract model as its type argument, giving a concrete
 * class to deserialize.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;
import co.evmetec.sdk.network.v1.models.CancelContract;

public class CancelContractResponseBodyV1 extends ResponseBodyV1<CancelContract> {
}
