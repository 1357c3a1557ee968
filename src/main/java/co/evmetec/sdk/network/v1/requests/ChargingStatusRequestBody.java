package co.evmetec.sdk.network.v1.requests;

/**
 * POST ravkavChargingState: how a card write ended (ChargingStatus), with the passenger's phone.
 */
public class ChargingStatusRequestBody extends CancellationStatusRequestBody {
    public String phone;

    public ChargingStatusRequestBody(String topupToken, int status, Integer productCode, String phone) {
        super(topupToken, status, productCode);
        this.phone = phone;
    }
}
