/*
 * Declares the three Retrofit endpoints that DashClient exposes: a GET of agencies filtered by
 * language and two JSON POSTs, each returning an unexecuted Call.
 */
package co.evmetec.sdk.network.v1;

import co.evmetec.sdk.network.v1.models.DashCredentials;
import co.evmetec.sdk.network.v1.models.DashPhone;
import co.evmetec.sdk.network.v1.models.DashTokenParameters;
import co.evmetec.sdk.network.v1.models.DashUser;
import co.evmetec.sdk.network.v1.responses.AgencyResponseBodyV1;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DashApi {

    /**
     * A null language drops the query parameter from the request.
     */
    @GET("agencies")
    Call<AgencyResponseBodyV1> getAgencies(@Query("language") String language);

    @POST("tokens")
    Call<DashCredentials> sendSmsCode(@Body DashTokenParameters parameters);

    @POST("users")
    Call<DashUser> requestSmsCode(@Body DashPhone phone);
}
