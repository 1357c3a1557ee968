/*
 * Subclasses ResponseBodyV1 with CreditGuardSession, from the hoponcreditguard package, as its
 * type argument.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;
import co.evmetec.sdk.hoponcreditguard.CreditGuardSession;

public class CreditGuardSessionResponseBody extends ResponseBodyV1<CreditGuardSession> {
}
