/*
 * Request body pairing a contract index with a card description, serialized by Gson under the
 * annotated keys.
 */
package co.evmetec.sdk.network.v1.requests

import co.evmetec.ravkavlib.core.EvmeTecCardDesc
import com.google.gson.annotations.SerializedName

class ContractDescRequest(
    @SerializedName("contract_index")
    private val contractIndex: Int,

    @SerializedName("card_description")
    private val cardDesc: EvmeTecCardDesc
)
