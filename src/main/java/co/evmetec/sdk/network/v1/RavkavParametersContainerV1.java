package co.evmetec.sdk.network.v1;

import com.google.gson.annotations.SerializedName;

/**
 * The data of GET topupParameters.
 */
public class RavkavParametersContainerV1 {
    @SerializedName("topup_parameters")
    public RavkavParametersV1 topupParameters;
}
