/*
 * Groups purchase options: a type names its group kind and lists its contracts per means of
 * transport, through RPContractTransportType.
 */
package co.evmetec.sdk.network.v1.models.rp;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A kind of Ravpass purchase: contracts or a budget.
 */
public class RPContractType {
    public int id;
    public String name;
    @SerializedName("group_type")
    public RPContractGroupType groupType;
    @SerializedName("rp_transport_types")
    public ArrayList<RPContractTransportType> rpTransportTypes;

    /**
     * Gson maps the group_type strings contract and budget through these annotations; any other
     * string reads as null.
     */
    public enum RPContractGroupType {
        @SerializedName("contract")
        CONTRACT,
        @SerializedName("budget")
        BUDGET
    }
}
