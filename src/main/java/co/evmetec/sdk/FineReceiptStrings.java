/*
 * Resolves localized labels for fine payment receipt and fine details screens from string
 * resources, through the Context given at construction. Each getter maps to one resource and looks
 * it up on every call, so nothing is cached and results follow the context's current
 * configuration. Keys fall into two groups. fine_payment_receipt_* covers the payment and receipt
 * fields, and fine_payment_details_* covers the fine, report and personal data fields.
 */
package co.evmetec.sdk;

import android.content.Context;

public class FineReceiptStrings {

    /**
     * Every getter dereferences this context, so it must be non-null.
     */
    private Context context;

    public FineReceiptStrings(Context context) {
        this.context = context;
    }

    /**
     * Receipt total for card payments; getTotalCashLabel at the end is its cash counterpart.
     */
    public String getTotalCreditCardLabel() {
        return context.getString(R.string.fine_payment_receipt_total_credit_card);
    }

    public String getPaymentMethodCashLabel() {
        return context.getString(R.string.fine_payment_receipt_payment_method_cash);
    }

    public String getPaymentMethodCreditCardLabel() {
        return context.getString(R.string.fine_payment_receipt_payment_method_credit_card);
    }

    /**
     * Reads the receipt "data of fine" title, a separate resource from the details "date of fine"
     * title that getDateOfFineTitle returns.
     */
    public String getDataOfFineTitle() {
        return context.getString(R.string.fine_payment_receipt_title_data_of_fine);
    }

    public String getEndDateLabel() {
        return context.getString(R.string.fine_payment_receipt_end_date);
    }

    /**
     * Receipt-side fine amount title; getFineAmountDetailsTitle reads the details-side resource
     * with a similar name.
     */
    public String getFineAmountTitle() {
        return context.getString(R.string.fine_payment_receipt_title_fine_amount);
    }

    public String getPaymentIdentifierLabel() {
        return context.getString(R.string.fine_payment_receipt_payment_identifier);
    }

    public String getStartDateLabel() {
        return context.getString(R.string.fine_payment_receipt_start_date);
    }

    /**
     * Uses the details_receipt key, which belongs to neither of the two main prefixes.
     */
    public String getDetailsReceiptTitle() {
        return context.getString(R.string.fine_payment_details_receipt_title);
    }

    public String getPaymentDetailsTitle() {
        return context.getString(R.string.fine_payment_receipt_title_payment_details);
    }

    public String getDateOfFineTitle() {
        return context.getString(R.string.fine_payment_details_title_date_of_fine);
    }

    /**
     * Called a label but reads a receipt title resource, the same group as getTimeOfPaymentTitle.
     */
    public String getDateOfPaymentLabel() {
        return context.getString(R.string.fine_payment_receipt_title_date_of_payment);
    }

    public String getFineAmountDetailsTitle() {
        return context.getString(R.string.fine_payment_details_title_fine_amount);
    }

    public String getFineIdTitle() {
        return context.getString(R.string.fine_payment_details_title_fine_id);
    }

    public String getFirstNameTitle() {
        return context.getString(R.string.fine_payment_details_title_first_name);
    }

    public String getLastNameTitle() {
        return context.getString(R.string.fine_payment_details_title_last_name);
    }

    public String getLocationTitle() {
        return context.getString(R.string.fine_payment_details_title_location);
    }

    /**
     * Reads a receipt-group title, although it sits among the details getters.
     */
    public String getPosTitle() {
        return context.getString(R.string.fine_payment_receipt_title_pos);
    }

    public String getPaymentMethodTitle() {
        return context.getString(R.string.fine_payment_receipt_title_payment_method);
    }

    public String getPersonalDetailsTitle() {
        return context.getString(R.string.fine_payment_details_title_personal_details);
    }

    public String getReportDataTitle() {
        return context.getString(R.string.fine_payment_details_title_report_data);
    }

    public String getReportDetailsTitle() {
        return context.getString(R.string.fine_payment_details_title_report_deails);
    }

    public String getReportIdTitle() {
        return context.getString(R.string.fine_payment_details_title_report_id);
    }

    public String getSignTitle() {
        return context.getString(R.string.fine_payment_details_title_sign);
    }

    public String getTimeOfFineTitle() {
        return context.getString(R.string.fine_payment_details_title_time_of_fine);
    }

    public String getTimeOfPaymentTitle() {
        return context.getString(R.string.fine_payment_receipt_title_time_of_payment);
    }

    public String getTotalCashLabel() {
        return context.getString(R.string.fine_payment_receipt_total_cash);
    }
}
