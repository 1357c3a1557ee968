/*
 * Gson model of a Ravkav card's status; every field is nullable and stays null when missing, and
 * inBlackList arrives as an Int.
 */
package co.evmetec.profilelibrary.network

import com.google.gson.annotations.SerializedName

class PLRavkavStatus(
        @SerializedName("cardSerial") val cardSerial: String? = null,
        @SerializedName("inBlackList") val inBlackList: Int? = null,
        @SerializedName("shortAccountId") val shortAccountId: String? = null,
        @SerializedName("smartCardType") val smartCardType: String? = null
)
