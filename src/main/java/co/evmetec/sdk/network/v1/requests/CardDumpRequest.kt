/*
 * Request body that Gson serializes with a contract index, card description and card dump under
 * the annotated keys.
 */
package co.evmetec.sdk.network.v1.requests

import co.evmetec.ravkavlib.core.EvmeTecCardDesc
import co.evmetec.ravkavlib.core.EvmeTecCardDump
import com.google.gson.annotations.SerializedName

class CardDumpRequest(
    @SerializedName("contract_index")
    private val contractIndex: Int,

    @SerializedName("card_description")
    private val cardDesc: EvmeTecCardDesc,

    @SerializedName("card_dump")
    private val evmeTecCardDump: EvmeTecCardDump
)
