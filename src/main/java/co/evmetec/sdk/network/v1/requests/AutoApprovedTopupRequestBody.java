package co.evmetec.sdk.network.v1.requests;

import com.google.gson.annotations.SerializedName;

/**
 * POST autoApprovedTopup: a student renewal by id number.
 */
public class AutoApprovedTopupRequestBody {
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("operator_id")
    public int operatorId;
    @SerializedName("id_number")
    public String idNumber;
}
