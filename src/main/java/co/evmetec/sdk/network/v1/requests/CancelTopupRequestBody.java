/*
 * Names the contract on the card to refund by its index, and nests the card's description and
 * dump, types from the ravkav library, under card_description and card_dump. All three values come
 * from the constructor, and contractIndex, a primitive int, is always sent.
 */
package co.evmetec.sdk.network.v1.requests;

import co.evmetec.ravkavlib.core.EvmeTecCardDesc;
import co.evmetec.ravkavlib.core.EvmeTecCardDump;

import com.google.gson.annotations.SerializedName;

/**
 * POST cancelTopup: refund the top-up of one card contract.
 */
public class CancelTopupRequestBody {
    @SerializedName("contract_index")
    public int contractIndex;
    @SerializedName("card_description")
    public EvmeTecCardDesc cardDesc;
    @SerializedName("card_dump")
    public EvmeTecCardDump cardDump;

    public CancelTopupRequestBody(int contractIndex, EvmeTecCardDesc cardDesc, EvmeTecCardDump cardDump) {
        this.contractIndex = contractIndex;
        this.cardDesc = cardDesc;
        this.cardDump = cardDump;
    }
}
