/*
 * Pairs a profile name with a review status, a status description and an optional formatted date.
 */
package co.evmetec.profilelibrary

data class MyRavkavProfileD(
    val name: String,
    val status: Status,
    val statusDescription: String,
    val localFormattedDateOnly: String? = null
) {
    enum class Status {
        APPROVED,
        REJECTED,
        PENDING,
        Expired
    }
}
