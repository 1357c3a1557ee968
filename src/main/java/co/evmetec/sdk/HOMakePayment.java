/*
 * A mutable holder for the data of one payment, with public fields that two constructors fill in
 * different subsets. The first takes boxed amounts, contract and profile names and a
 * PrePurchaseRequestRepo, and sets isPreOrder from whether that repo is present. The second takes
 * the card profile, predefined contract, ett ids, barcode, operator and start date, and takes
 * isPreOrder directly. Each path leaves the other path's fields at their defaults: null for
 * references, 0 for ints, false for booleans. Neither constructor sets validationUid, so it stays
 * null until assigned directly.
 */
package co.evmetec.sdk;

import co.evmetec.sdk.repo.PrePurchaseRequestRepo;

public class HOMakePayment {
    public boolean isNewStudent, isPaidWithCoupon, isPreOrder,isCompensation;
    /**
     * Boxed, so an instance from the first constructor can hold null here, and unboxing it then
     * throws NullPointerException.
     */
    public Double amount, couponDiscount;
    public Integer contractId;
    public String ravKavNumber, customerId, token, contractDescription, contractName, contractStartDate;
    public String validationUid;
    public PrePurchaseRequestRepo prePurchaseRequestRepo;
    /**
     * Only the second constructor fills these, so after the first they are all 0.
     */
    public int cardProfileId, preDefinedContractId, ettbId, ettaId, contractProfileId, operatorId;
    public String profileName, cardProfileName, barcode;

    public HOMakePayment(String customerId, String token, Double amount, String contractDescription, boolean isNewStudent, PrePurchaseRequestRepo prePurchaseRequestRepo, Integer contractId, String contractName, boolean isPaidWithCoupon, Double couponDiscount, String ravKavNumber, String profileName, String cardProfileName) {
        this.customerId = customerId;
        this.token = token;
        this.amount = amount;
        this.contractDescription = contractDescription;
        this.isNewStudent = isNewStudent;
        this.prePurchaseRequestRepo = prePurchaseRequestRepo;
        this.contractId = contractId;
        this.contractName = contractName;
        this.isPaidWithCoupon = isPaidWithCoupon;
        this.couponDiscount = couponDiscount;
        this.ravKavNumber = ravKavNumber;
        // True exactly when a repo was passed: a null repo makes the payment a regular one, and
        // any repo makes it a pre-order.
        this.isPreOrder = (this.prePurchaseRequestRepo != null);
        this.profileName = profileName;
        this.cardProfileName = cardProfileName;
    }

    public HOMakePayment(final String ravKavNumber, final int cardProfileId, final int contractId, final double couponDiscount, final String customerId, final boolean isNewStudent, final boolean isPaidWithCoupon, final boolean isPreOrder, final String token, final double amount, final String contractStartDate, int preDefinedContractId, int ettbId, int ettaId, String barcode, int contractProfileId, Integer operatorId, boolean isCompensation) {
        this.ravKavNumber = ravKavNumber;
        this.cardProfileId = cardProfileId;
        // The int is boxed into the Integer field, so on this path contractId and couponDiscount
        // are never null.
        this.contractId = contractId;
        this.couponDiscount = couponDiscount;
        this.customerId = customerId;
        this.isNewStudent = isNewStudent;
        this.isPaidWithCoupon = isPaidWithCoupon;
        this.isPreOrder = isPreOrder;
        this.token = token;
        this.amount = amount;
        this.contractStartDate = contractStartDate;
        this.preDefinedContractId = preDefinedContractId;
        this.ettbId = ettbId;
        this.ettaId = ettaId;
        this.barcode = barcode;
        this.contractProfileId = contractProfileId;
        // A null operatorId leaves the field at 0, so a null argument and an explicit 0 look the
        // same afterwards.
        if (operatorId != null)
            this.operatorId = operatorId;
        this.isCompensation = isCompensation;
    }


}
