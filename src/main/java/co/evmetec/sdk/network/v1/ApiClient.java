package co.evmetec.sdk.network.v1;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import androidx.core.os.ConfigurationCompat;

import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.java8timegson.Java8TimeGsonAdapters;
import co.evmetec.sdk.network.CredentialsV1;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The base of the app's REST clients (MainClient, DashClient): one Retrofit over OkHttp for the
 * server at baseUrl, Gson with the java.time adapters, and every request signed with the current
 * credentials the way the profile library's RK client signs its own: Authorization "EvmeTec
 * oauth_signature=…" over "method+body+timestamp+token", HMAC-SHA1 keyed by the user secret.
 * create builds the API on the client constructed last, which is why the subclasses call it from
 * their field initialisers.
 */
public class ApiClient {
    private static Retrofit retrofit;
    private volatile CredentialsV1 credentials;
    private final String language;

    public ApiClient(Context context, String baseUrl, CredentialsV1 credentials, boolean isPayboxDevice) {
        this.credentials = credentials;
        this.language = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).getLanguage();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(sign(chain.request())))
                .readTimeout(90, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(Java8TimeGsonAdapters.registerAll(new GsonBuilder()).create()))
                .build();
    }

    public static <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public void setCredentials(CredentialsV1 credentials) {
        this.credentials = credentials;
    }

    private Request sign(Request request) throws IOException {
        Request.Builder builder = request.newBuilder()
                .header("Accept-Language", language)
                .header("User-Agent", Build.MANUFACTURER + " " + Build.MODEL + " " + Build.PRODUCT + "; Android: " + Build.VERSION.RELEASE);
        CredentialsV1 current = credentials;
        if (current == null || current.token == null || current.userSecret == null) {
            return builder.build();
        }
        String body = "";
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            body = buffer.readUtf8();
        }
        long timestamp = System.currentTimeMillis();
        String signature;
        try {
            Mac hmac = Mac.getInstance("HmacSHA1");
            hmac.init(new SecretKeySpec(current.userSecret.getBytes(StandardCharsets.UTF_8), hmac.getAlgorithm()));
            byte[] signed = hmac.doFinal((request.method() + "+" + body + "+" + timestamp + "+" + current.token).getBytes(StandardCharsets.UTF_8));
            signature = Base64.encodeToString(signed, Base64.NO_WRAP);
        } catch (Exception e) {
            SdkLog.warn("ApiClient", "sign", e);
            return builder.build();
        }
        return builder.header("Authorization", String.format(Locale.ENGLISH,
                "EvmeTec oauth_signature=\"%s\",oauth_signature_method=\"HMAC-SHA1\",oauth_timestamp=\"%d\",oauth_token=\"%s\",oauth_version=\"1.0\"",
                signature, timestamp, current.token)).build();
    }
}
