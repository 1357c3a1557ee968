/*
 * Identifies a contract by the string "etta-ettb-predefinedId", and equals and hashCode use only
 * that string.
 */
package co.evmetec.sdk.database.entity;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Locale;

public class ContractKey {

    public String key;

    public int etta;
    public int ettb;
    public Integer customerId;
    public boolean isActive;
    public Integer predefinedId;
    public boolean monthlyFlexable;
    public ArrayList<String> operators;
    public boolean isForAnonymous;
    public Integer priority;

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof ContractKey) {
            ContractKey other = (ContractKey) obj;
            // Fields other than key, such as customerId, isActive and operators, do not affect
            // equality.
            return Objects.equals(key, other.key);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    public ContractKey(int etta, int ettb, int customerId, boolean isActive,
                       boolean isForAnonymous, int predefinedId, ArrayList<String> operators) {
        // Etta 6, ettb 5 and predefined 200 give the key "6-5-200".
        this.key = String.format(Locale.ENGLISH, "%d-%d-%d",
                etta, ettb, predefinedId);
        this.etta = etta;
        this.ettb = ettb;
        this.customerId = customerId;
        this.isActive = isActive;
        this.isForAnonymous = isForAnonymous;
        this.predefinedId = predefinedId;
        this.operators = operators;
    }

    /**
     * Leaves key null, and Objects.equals treats any two such keys as equal.
     */
    public ContractKey() {
    }
}
