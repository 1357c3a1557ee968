/*
 * Holds the text for a printed receipt. The constructor reads a set of localized labels from
 * ReceiptLabels once. Public fields such as name, address, phone and footer are filled by the
 * nested Builder. The builder collects values, and build creates the object, copies them across
 * and composes the footer through a formatted string resource.
 */
package co.evmetec.sdk;

import android.content.Context;

public class ReceiptConfig {

    private final String cashLabel;
    private final String dateLabel;
    private final String terminalLabel;
    private final String creditLabel;
    private final String cashLabelValue;
    private final String transactionIdLabel;
    private final String paidInCashLabel;
    private final String paidInCreditLabel;
    public String name;
    public String address;
    public String date;
    public String terminal;
    public String extra;
    public String contact;
    public String phone;
    public String footer;
    private boolean showTotals;

    public ReceiptConfig(Context context) {
        // Maps fields to resources as follows: cashLabel holds the receipt title, dateLabel the
        // POS-name title, terminalLabel the date title, creditLabel the credit charge label and
        // cashLabelValue the cash charge label.
        cashLabel = ReceiptLabels.getReceiptTitle(context);
        dateLabel = ReceiptLabels.getPosNameTitle(context);
        terminalLabel = ReceiptLabels.getDateTitle(context);
        creditLabel = ReceiptLabels.getChargeCreditLabel(context);
        cashLabelValue = ReceiptLabels.getChargeCashLabel(context);
        transactionIdLabel = ReceiptLabels.getTransactionIdTitle(context);
        paidInCashLabel = ReceiptLabels.getPaidInCashLabel(context);
        paidInCreditLabel = ReceiptLabels.getPaidInCreditLabel(context);
    }

    /**
     * Returns a constant that depends on neither the context nor the builder input.
     */
    public String getWebsite() {
        return "www.transit-pass.example";
    }

    public String getCashLabel() {
        return cashLabel;
    }

    public String getCashLabelValue() {
        return cashLabelValue;
    }

    public String getCreditLabel() {
        return creditLabel;
    }

    /**
     * Returns terminalLabel, which the constructor filled from ReceiptLabels.getDateTitle.
     */
    public String getDateLabel() {
        return terminalLabel;
    }

    public String getPaidInCashLabel() {
        return paidInCashLabel;
    }

    public String getPaidInCreditLabel() {
        return paidInCreditLabel;
    }

    /**
     * Returns dateLabel, which the constructor filled from ReceiptLabels.getPosNameTitle.
     */
    public String getTerminalLabel() {
        return dateLabel;
    }

    public String getTransactionIdLabel() {
        return transactionIdLabel;
    }

    /**
     * showTotals is only assigned in Builder.build, so an instance made with the constructor alone
     * reports false.
     */
    public boolean isShowTotals() {
        return showTotals;
    }

    /**
     * Each with method stores one value and returns the same builder. Nothing is checked until
     * build, and unset values reach the result as null or false.
     */
    public static class Builder {

        private final Context context;
        private String name;
        private String address;
        private String dateValue;
        private String terminalName;
        private String footer;
        private String phone;
        private String phoneNumber;
        private String cashLabel;
        private String terminal;
        private boolean showTotals;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withFooter(String footer) {
            this.footer = footer;
            return this;
        }

        public Builder withShowTotals(boolean showTotals) {
            this.showTotals = showTotals;
            return this;
        }


        public Builder withAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder withCashLabel(String cashLabel) {
            this.cashLabel = cashLabel;
            return this;
        }

        /**
         * phone and phoneNumber are kept apart: build copies phoneNumber into the result's phone
         * field and phone into contact.
         */
        public Builder withPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder withPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withTerminal(String terminal) {
            this.terminal = terminal;
            return this;
        }

        /**
         * dateValue and terminalName have no setter in this builder, so the result's date and
         * terminal are always null. The value passed to withTerminal lands in extra.
         */
        public ReceiptConfig build() {
            ReceiptConfig printData = new ReceiptConfig(context);
            printData.name = this.name;
            printData.address = this.address;
            printData.showTotals = this.showTotals;
            printData.phone = this.phoneNumber;
            printData.terminal = this.terminalName;
            printData.date = this.dateValue;
            // The footer is composed only when both a footer and a cash label were given. For
            // example, footer "Card" and cash label "Cash" become the format string's first and
            // second arguments. If either is null, the footer stays null.
            if (this.footer != null && this.cashLabel != null) {
                printData.footer = ReceiptLabels.getChargeToLabel(context, this.footer, this.cashLabel);
            }
            printData.contact = this.phone;
            printData.address = this.address;
            printData.extra = this.terminal;
            return printData;
        }

    }

}
