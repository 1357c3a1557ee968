/*
 * Builds Retrofit implementations of UploadApi on top of a freshly configured OkHttp client.
 * createApi delegates to createAuthenticatedApi without credentials. That method assembles a Gson
 * converter, timeouts, an optional header-adding interceptor and header-level logging, then binds
 * them to the given base URL. Nothing is cached, so every call yields a new client with its own
 * connection pool.
 */
package co.evmetec.sdk.network.v1;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiFactory {

    public static UploadApi createApi(String baseUrl) {
        return createAuthenticatedApi(baseUrl, null, null);
    }

    /**
     * When token is null the header interceptor is never added, so neither Accept nor
     * Authorization is set on requests.
     */
    public static UploadApi createAuthenticatedApi(String baseUrl, final String token, final String tokenType) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // HEADERS logs request and response lines and headers, but not bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // keep the auth token out of the logs
        loggingInterceptor.redactHeader("Authorization");

        // Snake-case naming maps a Java field such as cardSerial to the JSON key card_serial, in
        // both directions.
        Gson retrofitGson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .disableHtmlEscaping()
                .create();

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES);

        if (token != null) {
            okHttpBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    Request.Builder requestBuilder = originalRequest.newBuilder()
                            .header("Accept", "application/json;versions=1")
                            .header("Authorization", tokenType + " " + token);

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });
        }

        // Application interceptors run in the order they are added, so the logger sees the
        // Authorization header set by the interceptor above; that is why it is redacted.
        okHttpBuilder.addInterceptor(loggingInterceptor);

        OkHttpClient client = okHttpBuilder.build();

        // Retrofit requires baseUrl to end with '/', otherwise build throws
        // IllegalArgumentException.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(retrofitGson))
                .build();

        return retrofit.create(UploadApi.class);
    }

}
