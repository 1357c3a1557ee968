/*
 * Top-up request body that Gson serializes with the card description, the card dump, and optional
 * contract and payment details. Gson omits nullable fields left null from the JSON by default,
 * unless its instance is configured to serialize nulls. Gson reads fields by reflection, so
 * private fields still serialize.
 */
package co.evmetec.sdk.network.v1.requests

import co.evmetec.ravkavlib.core.EvmeTecCardDesc
import co.evmetec.ravkavlib.core.EvmeTecCardDump
import com.google.gson.annotations.SerializedName

class TopupRequest(
    @SerializedName("type")
    private val compensationType: String?,
    @SerializedName("validity_start")
    private val validityStart: String?,
    @SerializedName("contract_id")
    private val contractId: String?,
    @SerializedName("card_description")
    private val cardDesc: EvmeTecCardDesc,
    @SerializedName("card_dump")
    private val evmeTecCardDump: EvmeTecCardDump,
    @SerializedName("cashTransaction")
    private val cashTransaction: Boolean?,
    @SerializedName("cc_token")
    private val ccToken: String?,
    @SerializedName("cc_exp_date")
    private val ccExpireDate: String?,
    @SerializedName("cc_credit_company")
    private val ccCreditCompany: String?,
    @SerializedName("pin_code")
    private var pinCode: String?,
    @SerializedName("posCreditTransaction")
    private val posCreditTransaction: Boolean?
) {
    /**
     * The empty companion gives a receiver for companion extension functions.
     */
    companion object {}
}
