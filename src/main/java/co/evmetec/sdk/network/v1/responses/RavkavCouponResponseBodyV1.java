/*
 * Subclasses ResponseBodyV1 with the wrapper CouponWorkAround, which holds the coupons array as
 * CouponV1 items.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;
import co.evmetec.sdk.network.v1.models.CouponV1;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RavkavCouponResponseBodyV1 extends ResponseBodyV1<RavkavCouponResponseBodyV1.CouponWorkAround> {
    public static class CouponWorkAround {
        /**
         * Null, not an empty list, when the key is absent.
         */
        @SerializedName("coupons")
        public ArrayList<CouponV1> coupons;
    }
}
