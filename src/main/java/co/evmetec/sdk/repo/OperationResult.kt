/*
 * Pairs a required success flag with a nullable cancel method string.
 */
package co.evmetec.sdk.repo

class OperationResult(
    val success: Boolean,
    val cancelMethod: String?
)
