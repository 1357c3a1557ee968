/*
 * Provides static lookups of localized receipt titles and labels for ReceiptData, resolved through
 * the given Context on every call. Apart from the product title, each method reads the same
 * resource id as the matching ReceiptLabels method.
 */
package co.evmetec.sdk;

import android.content.Context;

public class ReceiptResources {
    public static String getChargeCreditLabel(Context context) {
        return context.getString(R.string.rk_pos_receipt_charge_credit);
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

    public static String getProductTitle(Context context) {
        return context.getString(R.string.rksdk_pos_additional_item_receipt_product_title);
    }

    public static String getTransactionIdTitle(Context context) {

        return context.getString(R.string.rksdk_pos_rp_receipt_transaction_id_title);

    }

}
