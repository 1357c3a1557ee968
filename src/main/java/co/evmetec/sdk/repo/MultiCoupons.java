package co.evmetec.sdk.repo;

import java.util.ArrayList;

import co.evmetec.sdk.network.v1.models.CodeCoupon;
import co.evmetec.sdk.network.v1.models.CouponV1;

/** The card's coupons and its code coupons, fetched together. */
public class MultiCoupons {
    public ArrayList<CouponV1> coupons;
    public ArrayList<CodeCoupon> codeCoupons;
}
