/*
 * Uses Object as the ResponseBodyV1 type argument, so Gson yields plain maps, lists or primitives.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;

public class AssignRavkavToPhoneResponseBody extends ResponseBodyV1<Object> {
}
