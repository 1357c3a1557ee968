/*
 * Provides static lookups of localized purchase-history labels from the app's string resources,
 * through the given Context. Each call resolves the resource again and stores nothing.
 */
package co.evmetec.sdk;

import android.content.Context;

public class PurchaseHistoryResources {

    /**
     * The Context must be non-null. getString resolves for the context's current configuration, so
     * a locale change shows up on the next call.
     */
    public static String getLastWeekFilter(Context context) {

        return context.getString(R.string.rk_purchase_history_filter_last_week);
    }

    public static String getPrintDateTimeLabel(Context context) {
        return context.getString(R.string.rk_purchase_history_summary_label_print_date_time);
    }

    public static String getPayboxTypeLabel(Context context) {
        return context.getString(R.string.rk_purchase_history_purchase_type_paybox);
    }

    public static String getPrintStartDateLabel(Context context) {
        return context.getString(R.string.rk_purchase_history_summary_label_print_start_date);
    }

    public static String getPrintEndDateLabel(Context context) {
        return context.getString(R.string.rk_purchase_history_summary_label_print_end_date);
    }

}
