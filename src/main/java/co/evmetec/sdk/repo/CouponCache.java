package co.evmetec.sdk.repo;

import java.util.ArrayList;

import co.evmetec.sdk.network.v1.models.CouponV1;

/** The coupons last fetched, for the one card (tag id) they were fetched for. */
public class CouponCache {
    public final long tagId;
    public final MultiCoupons coupons;

    public CouponCache(long tagId, MultiCoupons coupons) {
        this.tagId = tagId;
        this.coupons = coupons;
    }

    public CouponCache(long tagId, ArrayList<CouponV1> coupons) {
        this(tagId, new MultiCoupons());
        this.coupons.coupons = coupons;
    }
}
