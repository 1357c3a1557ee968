/*
 * Subclasses ResponseBodyV1 with CreditCardV1 as its type argument, giving a concrete class to
 * deserialize.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.CreditCardV1;
import co.evmetec.sdk.network.v1.ResponseBodyV1;

public class AddCreditCardResponseBodyV1 extends ResponseBodyV1<CreditCardV1> {
}
