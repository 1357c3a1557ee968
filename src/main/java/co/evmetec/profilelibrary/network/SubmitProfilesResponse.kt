/*
 * Gson model of a submit result: a profile counts as approved only when resultCode equals 10, and
 * a null code gives false.
 */
package co.evmetec.profilelibrary.network

import com.google.gson.annotations.SerializedName

class SubmitProfilesResponse(
    @SerializedName("resultCode")
    val resultCode: Int?
) {
    fun isProfileApproved(): Boolean {
        return resultCode?.let { RESULT_CODE_PROFILE_APPROVED == it } ?: false
    }

    companion object {
        const val RESULT_CODE_PROFILE_APPROVED = 10
    }
}
