/*
 * Plain mutable record pairing a contract with a timestamp and an active flag.
 */
package co.evmetec.sdk.repo;

import co.evmetec.sdk.hravkav.ContractI;

public class ContractBundle {
    public ContractI contract;
    public long timestamp;
    public boolean active;
}
