/*
 * Carries a cancellation's contract fields, filled through the nested Builder. cardDump and
 * ravkavNumber have no Builder setter, so they must be assigned on the built object, and
 * ravkavNumber is written under card_serial. Each int field goes out as 0 when not set, while
 * eventId, the only boxed field, stays null.
 */
package co.evmetec.sdk.network.v1.requests;

import co.evmetec.ravkavlib.core.EvmeTecCardDump;

import com.google.gson.annotations.SerializedName;

/**
 * POST cancelContract: the card contract to cancel, with the card dump and serial the repository adds.
 */
public class PreMamashCancelContractRequest {
    @SerializedName("validity_start_date")
    public String validityStartDate;
    @SerializedName("sale_date")
    public String saleDate;
    @SerializedName("validity_end_date")
    public String validityEndDate;
    public int provider;
    @SerializedName("customer_profile")
    public int contractCustomerProfile;
    @SerializedName("share_code")
    public int predefined;
    @SerializedName("ett_a")
    public int etta;
    @SerializedName("ett_b")
    public int ettb;
    @SerializedName("contract_index")
    public int contractIndex;
    @SerializedName("event_id")
    public Integer eventId;
    @SerializedName("card_dump")
    public EvmeTecCardDump cardDump;
    @SerializedName("card_serial")
    public long ravkavNumber;

    /**
     * Each Builder owns exactly one request, and build() returns that same object, not a copy.
     * Setters called after build() therefore change a request already handed out, and calling
     * build() twice yields the same object.
     */
    public static class Builder {
        private final PreMamashCancelContractRequest request = new PreMamashCancelContractRequest();

        public Builder setValidityStartDate(String validityStartDate) {
            request.validityStartDate = validityStartDate;
            return this;
        }

        public Builder setSaleDate(String saleDate) {
            request.saleDate = saleDate;
            return this;
        }

        public Builder setValidityEndDate(String validityEndDate) {
            request.validityEndDate = validityEndDate;
            return this;
        }

        public Builder setProvider(int provider) {
            request.provider = provider;
            return this;
        }

        public Builder setCustomerProfile(int contractCustomerProfile) {
            request.contractCustomerProfile = contractCustomerProfile;
            return this;
        }

        /**
         * The share_code value is kept in the field named predefined.
         */
        public Builder setShareCode(int predefined) {
            request.predefined = predefined;
            return this;
        }

        public Builder setEttA(int etta) {
            request.etta = etta;
            return this;
        }

        public Builder setEttB(int ettb) {
            request.ettb = ettb;
            return this;
        }

        public Builder setContractIndex(int contractIndex) {
            request.contractIndex = contractIndex;
            return this;
        }

        /**
         * This setter accepts null; eventId is the only field that can be left unset without
         * becoming 0.
         */
        public Builder setEventId(Integer eventId) {
            request.eventId = eventId;
            return this;
        }

        public PreMamashCancelContractRequest build() {
            return request;
        }
    }
}
