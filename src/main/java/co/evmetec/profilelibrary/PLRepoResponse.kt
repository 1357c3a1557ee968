/*
 * Reports whether a repository call succeeded, with an optional title, message and auth-failure
 * flag.
 */
package co.evmetec.profilelibrary

data class PLRepoResponse(
    val isSuccess: Boolean,
    val title: String? = null,
    val message: String? = null,
    val isAuthError: Boolean = false
)
