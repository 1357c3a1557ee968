package co.evmetec.sdk.network.v1.models;

import co.evmetec.sdk.network.v1.ResponseBodyV1;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to POST tokens: the user's token and secret (status.errorCode 0 when the code was right).
 */
public class DashCredentials extends ResponseBodyV1<DashCredentials.Credentials> {

    public static class Credentials {
        public String token;
        @SerializedName("user_secret")
        public String userSecret;
    }
}
