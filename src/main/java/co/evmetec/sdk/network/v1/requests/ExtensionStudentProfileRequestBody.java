package co.evmetec.sdk.network.v1.requests;

import co.evmetec.ravkavlib.core.EvmeTecCardDesc;
import co.evmetec.ravkavlib.core.EvmeTecCardDump;

import com.google.gson.annotations.SerializedName;

/**
 * POST extensionStudentProfile: extend a student profile of the card.
 */
public class ExtensionStudentProfileRequestBody {
    @SerializedName("card_description")
    public EvmeTecCardDesc cardDesc;
    @SerializedName("card_dump")
    public EvmeTecCardDump cardDump;
}
