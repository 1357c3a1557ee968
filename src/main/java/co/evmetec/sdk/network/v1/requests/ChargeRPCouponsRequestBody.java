package co.evmetec.sdk.network.v1.requests;

/**
 * POST coupons: charge Ravpass coupons.
 */
public class ChargeRPCouponsRequestBody {
}
