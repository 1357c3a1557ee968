/*
 * Gson model of the point of sale, with getters over its public fields. The four feature flags are
 * primitive booleans, so any flag missing from the response reads as false and leaves that feature
 * off.
 */
package co.evmetec.sdk.network.v1.models;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * The point of sale (GET kiosk): its name, its cash budget and what it may sell.
 */
public class Kiosk {
    @SerializedName("pos_name")
    public String posName;
    /**
     * BigDecimal keeps the cash budget exact, without binary floating-point rounding.
     */
    public BigDecimal budget;
    @SerializedName("cash_active")
    public boolean cashActive;
    @SerializedName("is_fine_payment_supported")
    public boolean isFinePaymentSupported;
    @SerializedName("purchase_ravpass_coupons_or_contracts")
    public boolean purchaseRavpassCouponsOrContracts;
    @SerializedName("student_profile_request_with_id_only")
    public boolean studentProfileRequestWithIdOnly;

    public String getPosName() {
        return posName;
    }

    /**
     * Null when the kiosk has no budget.
     */
    public BigDecimal getBudget() {
        return budget;
    }

    public boolean isCashActive() {
        return cashActive;
    }

    /**
     * Unlike the other flag getters, this one uses the get prefix. Callers must use this name.
     */
    public boolean getIsFinePaymentSupported() {
        return isFinePaymentSupported;
    }

    public boolean isPurchaseRavpassCouponsOrContracts() {
        return purchaseRavpassCouponsOrContracts;
    }

    public boolean isStudentProfileRequestWithIdOnly() {
        return studentProfileRequestWithIdOnly;
    }
}
