/*
 * Gson model of an error body from the server, filled in by the rest clients' getError methods.
 */
package co.evmetec.profilelibrary.network

import com.google.gson.annotations.SerializedName

class PLErrorResponse(
        @SerializedName("message") val message: String? = null,
        @SerializedName("errors") val errors: Array<String>? = null,
        @SerializedName("resultCode") val resultCode: Int = 0,
        @SerializedName("responseCode") val responseCode: Int? = null
)
