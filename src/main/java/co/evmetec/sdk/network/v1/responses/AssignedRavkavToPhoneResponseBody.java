/*
 * Subclasses ResponseBodyV1 with the AssignedRavkav model as its type argument, giving a concrete
 * class to deserialize.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;
import co.evmetec.sdk.network.v1.models.AssignedRavkav;

public class AssignedRavkavToPhoneResponseBody extends ResponseBodyV1<AssignedRavkav> {
}
