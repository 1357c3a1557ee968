/*
 * Wraps a ContractEntity and its related predefined contracts, customer profiles and groups as a
 * ContractI, serving most getters straight from the entity. The lookups that return a predefined
 * contract or a passenger profile take the first element of their list, or null when the list is
 * missing or empty. An analytics id is built from these parts, and two contracts can be matched on
 * etta, ettb and predefined id. Contracts sort with stored-value contracts handled apart from the
 * rest.
 */
package co.evmetec.sdk.database.entity;

import co.evmetec.sdk.hravkav.ContractI;
import co.evmetec.sdk.hravkav.IdentifiedItem;
import co.evmetec.sdk.hravkav.PredefinedContractI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ContractF implements ContractI, Comparable<ContractF>, Serializable {

    /**
     * Etta id that marks stored value when it is paired with predefined contract 200.
     */
    public static final int ETT_A_STORED_VALUE = 6;
    public ContractEntity contractEntity;

    public List<PredefinedContract> predefinedContractEntities;
    public List<CustomerProfile> customerProfileEntities;
    public List<SubGroup> subGroupEntities;
    public List<PrimaryGroup> primaryGroupEntities;

    @Override
    public String getAgency() {
        // Takes the first operator, so an empty operators list throws IndexOutOfBoundsException
        // and a null one throws NullPointerException.
        return contractEntity.operators.get(0);
    }

    @Override
    public String getAnalyticsId() {
        // Returns null unless both a predefined contract and a passenger profile exist.
        PredefinedContractI contract = getPredefinedContract();
        IdentifiedItem passengerProfile = getPassengerProfile();
        if (contract != null && passengerProfile != null) {
            // Etta and ettb are joined with no separator, so etta 6, ettb 5, contract 200 and
            // profile 3 give "65-200-3".
            return String.format(Locale.ENGLISH, "%d%d-%d-%d", getEtta_id(), getEttb_id(), contract.getId(), passengerProfile.getId());
        }
        return null;
    }

    @Override
    public int getId() {
        return contractEntity.id;
    }

    @Override
    public int getPriceCents() {
        return contractEntity.priceCents;
    }

    @Override
    public ValidityPeriod getValidity_period() {
        return contractEntity.validity_period;
    }

    @Override
    public String getBarCode() {
        return contractEntity.barcode;
    }

    @Override
    public boolean getIsForAnonymous() {
        return contractEntity.isForAnonymous;
    }

    @Override
    public PredefinedContractI getPredefinedContract() {
        return predefinedContractEntities == null || predefinedContractEntities.size() <= 0 ? null : predefinedContractEntities.get(0);
    }

    @Override
    public IdentifiedItem getPassengerProfile() {
        return customerProfileEntities == null || customerProfileEntities.size() <= 0 ? null : customerProfileEntities.get(0);
    }

    @Override
    public int getEtta_id() {
        return contractEntity.etta_id;
    }

    @Override
    public int getEttb_id() {
        return contractEntity.ettb_id;
    }

    @Override
    public ArrayList<String> getOperators() {
        return contractEntity.operators;
    }

    @Override
    public int getCounter_value() {
        return contractEntity.counter_value;
    }

    @Override
    public HashMap<String, String> getMetropolin() {
        return contractEntity.metropolin;
    }

    @Override
    public ArrayList<Integer> getCheaperProfilesList() {
        return contractEntity.cheaperProfilesList;
    }

    public boolean isMatchingEttsAndPredefined(ContractF contract) {
        // The predefined ids match when both are null or when they are equal by value; comparing
        // them with == would compare Integer references instead.
        return getEtta_id() == contract.getEtta_id() &&
                getEttb_id() == contract.getEttb_id() &&
                (contractEntity.predefinedContractId == null
                        ? contract.contractEntity.predefinedContractId == null
                        : contractEntity.predefinedContractId.equals(contract.contractEntity.predefinedContractId));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a clone shares contractEntity and the entity
        // lists with this object.
        return super.clone();
    }

    public boolean isStoredValue() {
        // The null check must come first, because comparing with 200 unboxes the Integer and would
        // throw on null.
        return getEtta_id() == ETT_A_STORED_VALUE && contractEntity.predefinedContractId != null
                && contractEntity.predefinedContractId == 200;
    }

    @Override
    public int compareTo(ContractF contractF) {
        // Applies only when neither contract has etta 6; if either is stored value, the ettb and
        // price rules below decide.
        if (contractEntity.etta_id != ETT_A_STORED_VALUE && contractF.getEtta_id() != ETT_A_STORED_VALUE) {
            // Higher priority sorts first: this priority 5 against the other's 3 gives 3 - 5 = -2,
            // so this one comes first.
            return contractF.contractEntity.priority - this.contractEntity.priority;

        }
        // Once a stored-value contract is involved, a contract with ettb 5 sorts after one without
        // it.
        if (contractEntity.ettb_id == 5 && contractF.getEttb_id() != 5) {
            return 1;
        }
        if (contractEntity.ettb_id != 5 && contractF.getEttb_id() == 5) {
            return -1;
        }
        // Otherwise the cheaper contract sorts first; prices of 500 and 800 cents give -300.
        return contractEntity.priceCents - contractF.getPriceCents();

    }
}
