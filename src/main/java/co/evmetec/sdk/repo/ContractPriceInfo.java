/*
 * Holds one contract offer with its zone, active flag and timestamp. getPrice returns
 * priceOverride when set and otherwise the contract's own price in cents.
 */
package co.evmetec.sdk.repo;

import co.evmetec.sdk.hravkav.ContractI;

public class ContractPriceInfo {
    public String label;
    public ContractI contract;
    public int zoneId;
    public boolean isActive;
    public long timestamp;
    public Integer priceOverride;

    public int getPrice() {
        if (priceOverride != null)
            return priceOverride.intValue();
        else return contract.getPriceCents();
    }
}
