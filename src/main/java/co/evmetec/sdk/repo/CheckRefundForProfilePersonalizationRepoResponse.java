package co.evmetec.sdk.repo;

/** Whether the server could be asked, and whether the card's stored value can be refunded, and how much. */
public class CheckRefundForProfilePersonalizationRepoResponse {
    public boolean isSuccessful;
    public boolean refundEligible;
    public Integer refundCents;
}
