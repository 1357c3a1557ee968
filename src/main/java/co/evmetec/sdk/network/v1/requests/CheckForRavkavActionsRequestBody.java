/*
 * Wraps only the card description for the actions check; the server's answer is read into
 * RavkavActions.
 */
package co.evmetec.sdk.network.v1.requests;

import co.evmetec.ravkavlib.core.EvmeTecCardDesc;

import com.google.gson.annotations.SerializedName;

/**
 * POST checkForRavkavActions: the card, described.
 */
public class CheckForRavkavActionsRequestBody {
    @SerializedName("card_description")
    public EvmeTecCardDesc cardDesc;

    public CheckForRavkavActionsRequestBody(EvmeTecCardDesc cardDesc) {
        this.cardDesc = cardDesc;
    }
}
