/*
 * Returns localized receipt labels from Android string resources for a given Context. Every method
 * is static and holds no state, so callers need only a Context. Most methods return one resource
 * unchanged. The two refund-line methods instead join the refund-method text and a payment label
 * with a single space. Three titles (end date, profile, start date) use resource names without the
 * rk_ prefix that the others carry.
 */
package co.evmetec.sdk;

import android.content.Context;

import java.util.Locale;

public class ReceiptStrings {

    /**
     * Uses the same resource as the cash part of getRefundCashLine, so editing this string changes
     * both texts.
     */
    public static String getCashChargeLabel(Context context) {
        return context.getString(R.string.rk_pos_receipt_charge_cash);
    }

    public static String getCouponChargeLabel(Context context) {
        return context.getString(R.string.rk_pos_receipt_charge_coupon);
    }

    /**
     * Shares rk_pos_receipt_charge_credit with getRefundCreditLine.
     */
    public static String getCreditChargeLabel(Context context) {
        return context.getString(R.string.rk_pos_receipt_charge_credit);
    }

    public static String getRefundIssuerName(Context context) {
        return context.getString(R.string.rk_pos_receipt_refund_issuer_name);
    }

    /**
     * Builds "%s %s" in the default locale. For example, method text "A" and cash label "B" give
     * "A B". The word order is fixed here, not by the resources.
     */
    public static String getRefundCashLine(Context context) {
        String methodText = context.getString(R.string.rk_pos_receipt_refund_method);
        String cashLabel = context.getString(R.string.rk_pos_receipt_charge_cash);
        return String.format(Locale.getDefault(), "%s %s", methodText, cashLabel);
    }

    /**
     * Same layout as getRefundCashLine, with the credit-charge label as the second word.
     */
    public static String getRefundCreditLine(Context context) {
        String methodText = context.getString(R.string.rk_pos_receipt_refund_method);
        String creditLabel = context.getString(R.string.rk_pos_receipt_charge_credit);
        return String.format(Locale.getDefault(), "%s %s", methodText, creditLabel);
    }

    public static String getReceiptTitle(Context context) {
        return context.getString(R.string.rk_pos_receipt_title);
    }

    /**
     * Reads rk_pos_receipt_cash, a different resource from the rk_pos_receipt_charge_cash that
     * getCashChargeLabel returns.
     */
    public static String getCashLabel(Context context) {
        return context.getString(R.string.rk_pos_receipt_cash);
    }

    public static String getCreditCardTitle(Context context) {
        return context.getString(R.string.rk_pos_receipt_title_credit_card);
    }

    public static String getCurrentBalance(Context context) {
        return context.getString(R.string.rk_pos_receipt_current_balance);
    }

    public static String getDateTitle(Context context) {
        return context.getString(R.string.rk_pos_receipt_title_date);
    }

    public static String getDiscountTitle(Context context) {
        return context.getString(R.string.rk_pos_receipt_discount_title);
    }

    /**
     * The resource name has no rk_ prefix, like those of getProfileTitle and getStartDateTitle;
     * renaming resources must keep these three names in step.
     */
    public static String getEndDateTitle(Context context) {
        return context.getString(R.string.pos_receipt_title_end_date);
    }

    public static String getCancelTitle(Context context) {
        return context.getString(R.string.rk_pos_receipt_cancel_title);
    }

    public static String getRefundTitle(Context context) {
        return context.getString(R.string.rk_pos_receipt_refund_title);
    }

    public static String getOperatorName(Context context) {
        return context.getString(R.string.rk_pos_receipt_operator_name);
    }

    public static String getNumberOfPayments(Context context) {
        return context.getString(R.string.rk_pos_receipt_number_of_payments);
    }

    public static String getPosNameTitle(Context context) {
        return context.getString(R.string.rk_pos_receipt_title_posname);
    }

    public static String getPriceTitle(Context context) {
        return context.getString(R.string.rk_pos_receipt_title_price);
    }

    /**
     * Reads a cancel-specific resource instead of the rk_pos_receipt_title_price that
     * getPriceTitle uses.
     */
    public static String getCancelPriceTitle(Context context) {
        return context.getString(R.string.rk_pos_receipt_cancel_title_price);
    }

    public static String getProfileTitle(Context context) {
        return context.getString(R.string.pos_receipt_title_profile);
    }

    public static String getRavkavNumberTitle(Context context) {
        return context.getString(R.string.rk_pos_receipt_title_ravkav_number);
    }

    public static String getStartDateTitle(Context context) {
        return context.getString(R.string.pos_receipt_title_start_date);
    }

}
