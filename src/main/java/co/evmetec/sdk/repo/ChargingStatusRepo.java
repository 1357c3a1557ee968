package co.evmetec.sdk.repo;

/** A card write's charging state as it is reported for a top-up token. */
public class ChargingStatusRepo {
    public final String token;
    public final int status;
    public final Integer productCode;

    public ChargingStatusRepo(String token, int status, Integer productCode) {
        this.token = token;
        this.status = status;
        this.productCode = productCode;
    }
}
