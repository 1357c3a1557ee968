/*
 * Holds only a status object made of an error code and a message, with no typed payload and no
 * ResponseBodyV1 base.
 */
package co.evmetec.sdk.network.v1.responses;

import com.google.gson.annotations.SerializedName;

public class GenericResponseBodyV1 {

    public static class ErrorStatus {
        /**
         * Defaults to 0 when the key is absent.
         */
        @SerializedName("errorCode")
        public int errorCode;

        @SerializedName("errorMsg")
        public String errorMsg;
    }

    @SerializedName("status")
    public ErrorStatus status;
}
