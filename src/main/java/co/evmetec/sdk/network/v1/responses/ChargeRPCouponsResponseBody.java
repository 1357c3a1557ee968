package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;

/**
 * POST coupons: the charge's transaction (its top-up token).
 */
public class ChargeRPCouponsResponseBody extends ResponseBodyV1<ChargeRPCouponsResponseBody.Charge> {

    public static class Charge {
        public String topupToken;
    }
}
