/*
 * Pairs a profile id with a coupon batch, either taking a ready MultiCoupons or wrapping a plain
 * coupon list in a new one.
 */
package co.evmetec.sdk.repo;

import co.evmetec.sdk.network.v1.models.CouponV1;

import java.util.ArrayList;

public class MultiCouponRequest {
    public long profileId;
    public MultiCoupons couponBatch;

    public MultiCouponRequest(long profileId, MultiCoupons couponBatch) {

        this.profileId = profileId;
        this.couponBatch = couponBatch;
    }

    public MultiCouponRequest(long profileId, ArrayList<CouponV1> coupons) {
        this.profileId = profileId;
        this.couponBatch = new MultiCoupons();
        // The list reference is stored as given, so later changes to the caller's list show in the
        // batch.
        this.couponBatch.coupons = coupons;
    }

}
