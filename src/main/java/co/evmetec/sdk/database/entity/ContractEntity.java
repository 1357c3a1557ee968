/*
 * Serializable record of one contract's raw fields, including price in cents, validity period,
 * barcode, etta/ettb identifiers, operators and group ids; ContractF reads it through its getters.
 */
package co.evmetec.sdk.database.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ContractEntity implements Serializable {
    public int id;
    public int priceCents;
    public co.evmetec.sdk.database.entity.ValidityPeriod validity_period;
    public String barcode;
    public boolean isForAnonymous;
    /**
     * Null when no predefined contract applies; ContractF compares it null-safely and needs it
     * non-null for stored value.
     */
    public Integer predefinedContractId;
    public int etta_id;
    public int ettb;
    public int ettb_id;
    public boolean monthlyFlexable;
    public ArrayList<String> operators;
    public int counter_value;
    public HashMap<String, String> metropolin;
    public ArrayList<Integer> cheaperProfilesList;
    /**
     * Ordering weight that ContractF.compareTo uses for contracts that are not stored value, with
     * the higher priority first.
     */
    public int priority;

    public Integer customerId;

    public Integer subGroupId;

    public Integer primaryGroup;

    public Integer subGroup;
}
