package co.evmetec.sdk.network.v1.models;

/**
 * How a card write ended, as ravkavChargingState reports it.
 */
public enum ChargingStatus {
    SUCCESS(1),
    FAIL(2),
    FAIL_OPEN_TRANSACTION(3),
    CHARGING_NOT_ALLOWED(4),
    ABORTED_BY_USER(5);

    private final int intValue;

    ChargingStatus(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
