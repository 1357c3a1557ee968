/*
 * Adds a public MainApi instance to ApiClient, as DashClient does for DashApi.
 */
package co.evmetec.sdk.network.v1;

import android.content.Context;

import co.evmetec.sdk.network.CredentialsV1;

public class MainClient extends ApiClient {
    /**
     * Assigned only after the ApiClient constructor returns.
     */
    public MainApi mainApi = ApiClient.create(MainApi.class);

    public MainClient(Context context, String baseUrl, CredentialsV1 credentials, boolean isPayboxDevice) {
        super(context, baseUrl, credentials, isPayboxDevice);
    }
}
