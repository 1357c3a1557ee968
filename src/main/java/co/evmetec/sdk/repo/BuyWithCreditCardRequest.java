package co.evmetec.sdk.repo;

import co.evmetec.sdk.hravkav.ContractI;

/** A credit-card purchase of a contract: the card as entered or read, the payments and any coupon. */
public class BuyWithCreditCardRequest {
    public final ContractI contract;
    public String cardNo;
    public String track;
    public String user;
    public String cardHolderId;
    public String dealId;
    public String cvv;
    public boolean manual;
    public int numberOfPayments;
    public int couponInstituteCode;
    public boolean hasCoupon;
    public boolean isBlocked;
    public long startMillis;
    /** A flexible price in cents, in place of the contract's. */
    public Integer price;
    private String expiryYear;
    private String expiryMonth;

    public BuyWithCreditCardRequest(ContractI contract) {
        this.contract = contract;
    }

    /** Year and month as two digits each, e.g. "27", "04". */
    public void setExpiry(String year, String month) {
        this.expiryYear = year;
        this.expiryMonth = month;
    }

    /** MMYY, as the payment gateway reads it. */
    public String getCardExpiration() {
        return expiryMonth + expiryYear;
    }

    /** YYMM, as the top-up server reads it. */
    public String getCreditCardExpireDate() {
        return expiryYear + expiryMonth;
    }

    public int getPriceCents() {
        return price != null ? price : contract.getPriceCents();
    }
}
