// Stand-in for the EMV card-reading library (com.pro100svitlo.creditCardNfcReader, not served): the
// payment card read by parser.a, under the name the code imports.
package com.pro100svitlo.creditCardNfcReader.model;

public class c {
    String aid;
    String cardNumber;
    String expiryMonth;
    String expiryYear;
    String holderFirstName;
    String holderLastName;

    /** The application read (hex AID), or null when no payment application answered. */
    public String a() {
        return aid;
    }

    public String b() {
        return cardNumber;
    }

    /** Expiry month, "MM". */
    public String c() {
        return expiryMonth;
    }

    /** Expiry year, "YY". */
    public String d() {
        return expiryYear;
    }

    public String e() {
        return holderFirstName;
    }

    public String f() {
        return holderLastName;
    }

    public void set(String aid, String cardNumber, String expiryYymm, String holderFirstName, String holderLastName) {
        this.aid = aid;
        this.cardNumber = cardNumber;
        this.expiryYear = expiryYymm.substring(0, 2);
        this.expiryMonth = expiryYymm.substring(2, 4);
        this.holderFirstName = holderFirstName;
        this.holderLastName = holderLastName;
    }

    @Override
    public String toString() {
        String masked = cardNumber == null || cardNumber.length() < 4 ? "" : "****" + cardNumber.substring(cardNumber.length() - 4);
        return "card " + masked + " exp " + expiryMonth + "/" + expiryYear + " aid " + aid;
    }
}
