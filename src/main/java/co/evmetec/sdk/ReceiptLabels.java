/*
 * Provides static lookups of localized receipt labels from the app's resources through the given
 * Context, caching nothing. Several methods use the same resource ids as their ReceiptResources
 * counterparts, so both classes return identical text for those.
 */
package co.evmetec.sdk;

import android.content.Context;

public class ReceiptLabels {
    public static String getChargeCashLabel(Context context) {
        return context.getString(R.string.rk_pos_receipt_charge_cash);
    }

    /**
     * Fills the format string's placeholders with label1 first and label2 second.
     * ReceiptConfig.Builder passes the footer first and the cash label second.
     */
    public static String getChargeToLabel(Context context, String label1, String label2) {
        return context.getString(R.string.rksdk_pos_rp_receipt_chargeToWithFormat, label1, label2);
    }

    public static String getChargeCreditLabel(Context context) {
        return context.getString(R.string.rk_pos_receipt_charge_credit);
    }

    public static String getPaidInCashLabel(Context context) {
        return context.getString(R.string.rksdk_pos_rp_receipt_paid_in_cash);
    }

    public static String getPaidInCreditLabel(Context context) {
        return context.getString(R.string.rksdk_pos_rp_receipt_paid_in_credit);
    }

    public static String getReceiptTitle(Context context) {
        return context.getString(R.string.rk_pos_receipt_title);
    }

    public static String getDateTitle(Context context) {
        return context.getString(R.string.rk_pos_receipt_title_date);
    }

    public static String getPosNameTitle(Context context) {
        return context.getString(R.string.rk_pos_receipt_title_posname);
    }

    public static String getTransactionIdTitle(Context context) {

        return context.getString(R.string.rksdk_pos_rp_receipt_transaction_id_title);

    }

}
