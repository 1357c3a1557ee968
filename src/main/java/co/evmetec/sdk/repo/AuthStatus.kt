/*
 * Carries three boolean outcome flags, each defaulting to false when omitted.
 */
package co.evmetec.sdk.repo

class AuthStatus(
    val tokenSuccess: Boolean = false,
    val openTransactionSuccess: Boolean = false,
    val authError: Boolean = false
)
