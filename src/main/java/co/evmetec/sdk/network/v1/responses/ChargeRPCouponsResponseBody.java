package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;

/**
 * POST coupons.
 */
public class ChargeRPCouponsResponseBody extends ResponseBodyV1<Object> {
}
