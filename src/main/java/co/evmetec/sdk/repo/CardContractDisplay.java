package co.evmetec.sdk.repo;

import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.hravkav.TransferContract;

/**
 * One contract of the presented card as the card screen shows it (hravkav.RKContractHelper builds
 * it): the card's contract, its name, balance texts and profile, and the catalogue contract that
 * sells it again, if any.
 */
public class CardContractDisplay {
    public TransferContract transferContract;
    public int contractIndex;
    public String contractName;
    public String contractComments;
    public String contractProfile;
    public String balance;
    public String balanceType;
    public boolean isValid;
    public boolean isValidForOwner;
    public boolean isExpireProfile;
    public boolean isForSale;
    public ContractF storeContract;
}
