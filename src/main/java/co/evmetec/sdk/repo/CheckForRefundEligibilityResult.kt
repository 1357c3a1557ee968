/*
 * Pairs a success flag with optional response data; defaults are false and null.
 */
package co.evmetec.sdk.repo

import co.evmetec.sdk.network.v1.responses.CheckForRefundEligibilityResponseBody

class CheckForRefundEligibilityResult(
    val success: Boolean = false,
    val data: CheckForRefundEligibilityResponseBody.Data? = null
)
