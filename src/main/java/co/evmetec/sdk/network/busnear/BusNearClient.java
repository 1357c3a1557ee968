/*
 * Builds an OkHttp client and a Retrofit instance for a given base URL, and exposes the generated
 * BusNearApi proxy. Each request goes through the headers interceptor and then the body logger.
 * The client has a 90-second read timeout and a disk cache in the app's cache directory. JSON is
 * converted with the Gson from createGson.
 */
package co.evmetec.sdk.network.busnear;

import android.content.Context;

import co.evmetec.sdk.SdkLog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BusNearClient {

    public BusNearApi api;
    public Retrofit retrofit;

    public BusNearClient(Context context, String baseUrl) {
        // Application interceptors run in the order they are added. The logged request therefore
        // already carries the headers set by HeadersInterceptor.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(str -> {
            SdkLog.info("EvmeTecNearBy",str);
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // 16 * 1024 * 1024 = 16,777,216 bytes is the largest size the cache may use.
        Cache httpCache = new Cache(context.getCacheDir(), 16 * 1024 * 1024);

        HeadersInterceptor headersInterceptor = new HeadersInterceptor(context);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(headersInterceptor)
                .addInterceptor(loggingInterceptor)
                .readTimeout(90, TimeUnit.SECONDS)
                .cache(httpCache)
                .build();


        // A base URL with a path must end in "/", or Retrofit.Builder.baseUrl throws
        // IllegalArgumentException.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .build();

        api = retrofit.create(BusNearApi.class);
    }

    /**
     * Returns a Gson with default settings and no custom type adapters.
     */
    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        return gsonBuilder.create();
    }
}
