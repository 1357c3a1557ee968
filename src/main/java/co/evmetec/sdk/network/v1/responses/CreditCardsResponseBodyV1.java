/*
 * Subclasses ResponseBodyV1 with CreditCardsListV1 as its type argument, giving a concrete class
 * to deserialize.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.CreditCardsListV1;
import co.evmetec.sdk.network.v1.ResponseBodyV1;

public class CreditCardsResponseBodyV1 extends ResponseBodyV1<CreditCardsListV1> {
}
