package co.evmetec.sdk.network.v1;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One contract of the catalogue the server sends (GET ravkavContracts), as ContractInserter reads
 * it. The primary and sub group come as small objects with the group's order and name.
 */
public class ContractV1 {
    public int id;
    @SerializedName("price_cents")
    public int priceCents;
    @SerializedName("is_for_anonymous")
    public boolean isForAnonymous;
    public int etta_id;
    public int ettb_id;
    public int ettb;
    public int counter_value;
    public ArrayList<String> operators;
    @SerializedName("cheaper_profiles_list")
    public ArrayList<Integer> cheaperProfilesList;
    @SerializedName("passenger_profile")
    public CustomerProfileV1 passengerProfile;
    @SerializedName("predefined_contract")
    public PredefinedContractV1 predefinedContract;
    public ValidityPeriodV1 validity_period;
    public HashMap<String, String> metropolin;
    public int priority;
    public String barcode;
    @SerializedName("primary_group")
    public GroupV1 primaryGroup;
    @SerializedName("sub_group")
    public GroupV1 subGroup;

    public static class ValidityPeriodV1 {
        public boolean is_active;
        public String validity_start_date;
        public String validity_end_date;
    }

    public static class GroupV1 {
        public Integer order;
        public String name;
    }

    /**
     * Null when the contract has no primary group.
     */
    public Integer getPrimaryGroupOrder() {
        return primaryGroup == null ? null : primaryGroup.order;
    }

    public String getPrimaryGroupName() {
        return primaryGroup == null ? null : primaryGroup.name;
    }

    public Integer getSubGroupOrder() {
        return subGroup == null ? null : subGroup.order;
    }

    public String getSubGroupName() {
        return subGroup == null ? null : subGroup.name;
    }
}
