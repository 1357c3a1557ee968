package co.evmetec.sdk.network.v1;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of the server's answers: a status, the data of type T, and the text of bad
 * parameters when the server rejects a request. Most endpoints report in status.code (0 ok, 1 not
 * authorised); some report in status.errorCode.
 */
public class ResponseBodyV1<T> {

    public static class Status {
        public int code;
        public String message;
        @SerializedName("errorCode")
        public int errorCode;
        @SerializedName("errorMsg")
        public String errorMessage;
    }

    public Status status;
    public T data;
    @SerializedName("bad_params")
    public String badParams;
}
