/*
 * Gson serializes the card description under the card_description key.
 */
package co.evmetec.sdk.network.v1.requests

import co.evmetec.ravkavlib.core.EvmeTecCardDesc
import com.google.gson.annotations.SerializedName

class CardDescRequest(
    @SerializedName("card_description")
    private val cardDesc: EvmeTecCardDesc
)
