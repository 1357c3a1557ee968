/*
 * Types a version-1 response body whose payload carries one contracts list, which Gson fills from
 * the JSON field named contracts.
 */
package co.evmetec.sdk.network.v1.responses.rp;

import co.evmetec.sdk.network.v1.RPContractsList;
import co.evmetec.sdk.network.v1.ResponseBodyV1;

import com.google.gson.annotations.SerializedName;

public class RPContractsResponseBody extends ResponseBodyV1<RPContractsResponseBody.ContractsPayload> {

    public static class ContractsPayload {
        @SerializedName("contracts")
        public RPContractsList contracts;
    }
}
