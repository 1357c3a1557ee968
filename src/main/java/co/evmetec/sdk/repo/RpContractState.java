/*
 * Holds a chosen contract and its price, taken either from priceCents set directly or from the
 * RPContract's priceAfterDiscount; each setter clears the other source, so only one is in use.
 */
package co.evmetec.sdk.repo;

import co.evmetec.sdk.network.v1.models.rp.RPContract;
import co.evmetec.sdk.network.v1.models.rp.RPContractTransportType;
import co.evmetec.sdk.network.v1.models.rp.RPContractType;

public class RpContractState {
    public int quantity;
    private Long priceCents;
    public RPContractType contractType;
    public RPContractTransportType transportType;
    private RPContract rpContract;
    public String currency;
    public String contractCode;
    public String name;
    public String description;
    public Boolean isActive;
    public Double discountAmount;
    public Integer zoneId;
    public Long discountCents;

    public void setPriceCents(Long priceCents) {
        // reset runs before the assignment, so setting a direct price also drops contractType,
        // transportType and the RPContract.
        reset();
        this.priceCents = priceCents;
    }

    public Double getFinalPrice() {
        // Subtracts discountAmount in price units, so 12.5 minus 2.0 gives 10.5; returns null when
        // neither price source is set.
        if (this.getPrice() == null)
            return null;
        return discountAmount == null
            ? this.getPrice()
            : this.getPrice() - discountAmount;
    }

    public Long getPriceCents() {
        return this.priceCents;
    }

    public Double getPrice() {
        if (this.priceCents != null)
            return (double) this.priceCents / 100;
        return this.rpContract != null
                ? (double) this.rpContract.priceAfterDiscount / 100
                : null;
    }

    public RPContract getRpContract() {
        return this.rpContract;
    }

    public void reset() {
        this.contractType = null;
        this.transportType = null;
        this.rpContract = null;
    }

    public void setRpContract(RPContract contract) {
        priceCents = null;
        rpContract = contract;
    }
}
