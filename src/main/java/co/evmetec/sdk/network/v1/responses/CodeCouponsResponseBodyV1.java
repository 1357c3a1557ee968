/*
 * Subclasses ResponseBodyV1 with a CodeCouponsBody that lists CodeCoupon models read from the
 * camelCase codeCoupons key.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;
import co.evmetec.sdk.network.v1.models.CodeCoupon;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CodeCouponsResponseBodyV1 extends ResponseBodyV1<CodeCouponsResponseBodyV1.CodeCouponsBody> {
    public static class CodeCouponsBody {
        /**
         * Null, not an empty list, when the key is absent.
         */
        @SerializedName("codeCoupons")
        public ArrayList<CodeCoupon> codeCoupons;
    }
}
