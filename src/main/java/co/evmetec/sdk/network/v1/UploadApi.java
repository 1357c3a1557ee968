/*
 * Declares one PUT that uploads a raw request body to a caller-supplied path.
 */
package co.evmetec.sdk.network.v1;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface UploadApi {

    /**
     * encoded = true leaves '/' unescaped, so url may span several path segments; queryParams are
     * appended after it.
     */
    @PUT("{url}")
    Call<ResponseBody> uploadToUrl(@Path(value = "url", encoded = true) String url, @QueryMap Map<String, String> queryParams, @Body RequestBody body);

}
