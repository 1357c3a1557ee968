package co.evmetec.sdk.repo;

/**
 * A top-up token the server issued, with what the card write needs: the sale's type (it picks the
 * open-transaction code unless the server gave one), contract, sub type, operator and price.
 */
public class TopupTransaction {
    public final String token;
    public final int type;
    public int contractId;
    public int subType;
    public int operatorId;
    public Integer priceCents;
    public Integer transactionCode;
    /** 1 once the card-write channel for this token is open. */
    public int status;
    private int chargeType;

    public TopupTransaction(String token, int type) {
        this.token = token;
        this.type = type;
    }

    public TopupTransaction(String token, int type, int contractId) {
        this(token, type);
        this.contractId = contractId;
    }

    public TopupTransaction(String token, int type, int contractId, int subType, int operatorId) {
        this(token, type, contractId);
        this.subType = subType;
        this.operatorId = operatorId;
    }

    public TopupTransaction(String token, int type, int contractId, int subType, int operatorId, Integer priceCents) {
        this(token, type, contractId, subType, operatorId);
        this.priceCents = priceCents;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    /** 1 when the sale being cancelled was paid in cash. */
    public int getChargeType() {
        return chargeType;
    }

    /** A cancellation's token (type 1) reports its charging state as a cancellation. */
    public boolean isCancellation() {
        return type == 1;
    }
}
