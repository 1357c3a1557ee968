/*
 * Subclasses ResponseBodyV1 with TopupTokenV1 as its type argument, giving a concrete class to
 * deserialize.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;
import co.evmetec.sdk.network.v1.TopupTokenV1;

public class TopupTokenResponseBody extends ResponseBodyV1<TopupTokenV1> {
}
