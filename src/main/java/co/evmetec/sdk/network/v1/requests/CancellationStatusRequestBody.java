/*
 * Reports a cancelling write's outcome under its top-up token. status, a primitive int, is always
 * sent, while productCode is boxed and may be null. The card's dump and binary snapshot are not
 * constructor arguments; callers attach them with the setters before sending.
 * ChargingStatusRequestBody extends this with the passenger's phone.
 */
package co.evmetec.sdk.network.v1.requests;

import co.evmetec.ravkavlib.core.EvmeTecCardDump;
import co.evmetec.sdk.network.v1.models.CardBinarySnapshot;

import com.google.gson.annotations.SerializedName;

/**
 * POST ravkavCancellationChargingState: how the cancelling write ended (ChargingStatus).
 */
public class CancellationStatusRequestBody {
    @SerializedName("topup_token")
    public String topupToken;
    public int status;
    @SerializedName("product_code")
    public Integer productCode;
    @SerializedName("card_dump")
    public EvmeTecCardDump cardDump;
    @SerializedName("card_binary_snapshot")
    public CardBinarySnapshot cardBinarySnapshot;

    public CancellationStatusRequestBody(String topupToken, int status, Integer productCode) {
        this.topupToken = topupToken;
        this.status = status;
        this.productCode = productCode;
    }

    public void setCardDump(EvmeTecCardDump cardDump) {
        this.cardDump = cardDump;
    }

    public void setCardBinarySnapshot(CardBinarySnapshot cardBinarySnapshot) {
        this.cardBinarySnapshot = cardBinarySnapshot;
    }
}
