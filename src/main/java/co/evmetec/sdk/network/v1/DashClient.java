/*
 * Adds a public DashApi instance to ApiClient.
 */
package co.evmetec.sdk.network.v1;

import android.content.Context;

import co.evmetec.sdk.network.CredentialException;
import co.evmetec.sdk.network.CredentialsV1;

public class DashClient extends ApiClient {
    /**
     * Instance initializers run after super returns, so this is created only once the ApiClient
     * constructor has finished.
     */
    public DashApi dashApi = ApiClient.create(DashApi.class);

    public DashClient(Context context, String baseUrl, CredentialsV1 credentials, boolean isPayboxDevice) throws CredentialException {
        super(context, baseUrl, credentials, isPayboxDevice);
    }
}
