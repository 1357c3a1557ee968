/*
 * Carries receipt text. The constructor reads seven localized titles from ReceiptResources, and
 * the nested Builder copies name, address, date, footer and the other public fields in on build.
 * The builder stores values exactly as given and does no checks, so anything left unset stays null
 * on the result.
 */
package co.evmetec.sdk;

import android.content.Context;

public class ReceiptData {

    private final String receiptTitle;
    private final String posNameTitle;
    private final String dateTitle;
    private final String chargeCreditLabel;
    private final String productTitle;
    private final String transactionIdTitle;
    private final String paidInCreditLabel;
    public String name;
    public String address;
    public String date;
    public String terminal;
    public String extra;
    public String contact;
    public String footer;
    public String phone;

    /**
     * Each resource is read once here, so a later locale change does not reach an existing
     * instance.
     */
    public ReceiptData(Context context) {
        receiptTitle = ReceiptResources.getReceiptTitle(context);
        posNameTitle = ReceiptResources.getPosNameTitle(context);
        dateTitle = ReceiptResources.getDateTitle(context);
        productTitle = ReceiptResources.getProductTitle(context);
        chargeCreditLabel = ReceiptResources.getChargeCreditLabel(context);
        transactionIdTitle = ReceiptResources.getTransactionIdTitle(context);
        paidInCreditLabel = ReceiptResources.getPaidInCreditLabel(context);
    }

    public String getReceiptTitle() {
        return receiptTitle;
    }

    public String getChargeCreditLabel() {
        return chargeCreditLabel;
    }

    public String getDateTitle() {
        return dateTitle;
    }

    public String getPaidInCreditLabel() {
        return paidInCreditLabel;
    }

    public String getPosNameTitle() {
        return posNameTitle;
    }

    public String getTransactionIdTitle() {
        return transactionIdTitle;
    }

    /**
     * Returns a constant owner string that does not depend on the context.
     */
    public String getDefaultOwner() {
        return "Sample Operator";
    }

    /**
     * terminal and extra have no setter in this builder, so build always copies null into both.
     */
    public static class Builder {

        private final Context context;
        private String name;
        private String address;
        private String date;
        private String terminal;
        private String extra;
        private String contact;
        private String footer;
        private String phone;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder withDate(String date) {
            this.date = date;
            return this;
        }

        public Builder withContact(String contact) {
            this.contact = contact;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder withFooter(String footer) {
            this.footer = footer;
            return this;
        }

        /**
         * Copies every builder value straight across, with no defaults and no validation. The
         * Context is used only for the label lookups in the constructor.
         */
        public ReceiptData build() {

            ReceiptData printData = new ReceiptData(context);
            printData.name = this.name;
            printData.date = this.date;
            printData.terminal = this.terminal;
            printData.extra = this.extra;
            printData.contact = this.contact;
            printData.address = this.address;
            printData.footer = this.footer;
            printData.phone = this.phone;
            return printData;
        }

    }

}
