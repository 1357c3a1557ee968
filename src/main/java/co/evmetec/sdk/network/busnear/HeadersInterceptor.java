/*
 * Copies each outgoing request and sets Accept-Language, User-Agent and App-Version on it,
 * replacing any values already there. The two fixed header strings are built once from Build
 * fields and literals. The language is read on every request from the context's current
 * configuration. The context is held through a WeakReference.
 */
package co.evmetec.sdk.network.busnear;

import android.content.Context;
import android.os.Build;

import androidx.core.os.ConfigurationCompat;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;

public class HeadersInterceptor implements Interceptor {

    public WeakReference<Context> contextRef;
    private String userAgent;
    private String appVersion;

    public HeadersInterceptor(Context context) {
        contextRef = new WeakReference<>(context);
        // Locale.ENGLISH keeps the number ASCII. The result looks like "<manufacturer> <model>
        // <product>; 2.2.6 0; Android <release>;".
        userAgent = String.format(Locale.ENGLISH,"%s %s %s; %s %d; Android %s;", Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, "2.2.6", Long.valueOf(0L) , Build.VERSION.RELEASE);
        // The result is "co.evmetec.sdk big-2.2.6".
        appVersion = String.format(Locale.ENGLISH,"%s %s-%s","co.evmetec.sdk", "big","2.2.6");
    }

    private String getAcceptLanguage(Context context){
        // Only the language of the first configured locale is sent, without a region, so en-GB
        // gives "en".
        String lang = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).getLanguage();

        // Locale reports legacy ISO 639 codes for these languages; send the current ones.
        switch(lang) {
            case "in":
                lang = "id";
                break;
            case "iw":
                lang = "he";
                break;
            case "ji":
                lang = "yi";
                break;
        }

        return lang;
    }
    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request;

        // header() replaces any earlier value of that name. The request from the chain is not
        // changed, because newBuilder works on a copy.
        request = chain.request().newBuilder()
                .header("Accept-Language", getAcceptLanguage(contextRef.get()))
                .header("User-Agent", userAgent)
                .header("App-Version", appVersion)
                .build();

        return chain.proceed(request);
    }
}
