/*
 * Gson parses a card status record from the JSON keys named in the annotations, and the getters
 * derive card-type and blacklist flags from it; every field is nullable and defaults to null.
 */
package co.evmetec.sdk.network.v1.models

import com.google.gson.annotations.SerializedName

data class RavkavCardStatus(
    @SerializedName("cardSerial")
    val cardSerial: String? = null,
    @SerializedName("inBlackList")
    val inBlackList: Int? = null,
    @SerializedName("shortAccountId")
    val shortAccountId: String? = null,
    @SerializedName("smartCardType")
    val smartCardType: String? = null
) {
    companion object {
        /**
         * The three type flags compare smartCardType exactly against these strings, so a null or
         * differently spelled type sets none of them.
         */
        const val SMART_CARD_TYPE_ANONYMOUS = "Anonymous Card"
        const val SMART_CARD_TYPE_PERSONAL = "Personal"
        const val SMART_CARD_TYPE_PERSONAL_NON_LISTED = "Personal non listed"
    }

    val isAnonymous
        get() = this.smartCardType == SMART_CARD_TYPE_ANONYMOUS

    val isPersonal
        get() = this.smartCardType == SMART_CARD_TYPE_PERSONAL

    val isPersonalNonListed
        get() = this.smartCardType == SMART_CARD_TYPE_PERSONAL_NON_LISTED

    /**
     * Blacklisted unless inBlackList is exactly 0: null gives true, 0 gives false, and 1 or -1
     * gives true.
     */
    val isBlackListed
        get() = this.inBlackList == null || this.inBlackList != 0
}
