/*
 * Builds a Retrofit client for the profile API. Every request first passes through
 * PapiInterceptor, which adds language, user-agent, device-id and token headers. It then passes
 * through a header-level logger that redacts the token, and since the logger is added second it
 * sees the headers the first interceptor set. The PLRestClientAbs methods only return calls from
 * the generated PAPIProfileService, so nothing is sent until the caller executes or enqueues them.
 * getError reuses the same Gson converter to parse a failed response's body into PLErrorResponse.
 */
package co.evmetec.profilelibrary.network

import android.content.Context
import android.os.Build
import android.provider.Settings

import co.evmetec.profilelibrary.Log

import com.google.gson.Gson

import java.io.IOException
import java.util.Locale

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The token is passed in bare; PapiInterceptor prefixes it with "Token " on every request.
 */
internal class PLPAPIRestClient(context: Context, baseUrl: String, authToken: String) : PLRestClientAbs {

    private val retrofit: Retrofit
    val api: PAPIProfileService
    private val logTag = "EvmeTecProfileLib"
    private val loginInterceptor = HttpLoggingInterceptor { message -> Log.i(logTag, message) }.apply {
        // HEADERS logs request and response lines and headers but no bodies.
        level = HttpLoggingInterceptor.Level.HEADERS
        // Keep the auth token out of the logs
        redactHeader(Headers.AUTH_HEADER_NAME)
    }

    init {
        val client = OkHttpClient.Builder()
                .addInterceptor(PapiInterceptor(context, authToken))
                .addInterceptor(loginInterceptor)
                .build()

        retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .build()

        api = retrofit.create(PAPIProfileService::class.java)
    }

    /**
     * Returns null when there is no error body or when conversion throws an IOException; otherwise
     * it returns the parsed PLErrorResponse.
     */
    override fun getError(errorBody: ResponseBody?): PLErrorResponse? {
        errorBody?.let {
            // The empty annotation array means Retrofit looks up a converter by type alone, which
            // resolves to the Gson factory registered in init.
            return retrofit.responseBodyConverter<PLErrorResponse>(PLErrorResponse::class.java,
                    arrayOfNulls(0)).let {
                try {
                    it.convert(errorBody)
                }
                catch (e: IOException) {
                    null
                }
            }
        }
        return null
    }

    override fun getProfiles(entityType: String): Call<ProfilesResponse> {
        return api.getProfiles(entityType)
    }

    override fun requestNewProfile(map: Map<String, Any>, profileID: String):
            Call<SubmitProfilesResponse> {
        return api.requestNewProfile(map, profileID)
    }

    override fun ravkavProfiles(cardSerial: Long): Call<RavkavProfilesResponse> {
        return api.ravkavProfiles(cardSerial)
    }

    override fun residentialSettlements(): Call<SettlementsResponse> {
        return api.residentialSettlements()
    }

    override fun academicInstitutes(): Call<AcademicInstitutesResponse> {
        return api.academicInstitutes()
    }

    internal class PapiInterceptor(context: Context, val authToken: String) :
            Interceptor {
        /**
         * Built once per interceptor from the device build fields, in the form "maker model
         * product; Android: release".
         */
        private val agent = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.PRODUCT + "; Android: " + Build.VERSION.RELEASE
        /**
         * Read once when the interceptor is created and reused for every request.
         */
        private val androidId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        override fun intercept(chain: Interceptor.Chain): Response {
            // header() replaces any value already set under the same name, so these four always
            // override headers set on the call.
            val authenticatedRequest = chain.request().newBuilder()
                    .header(PLPAPIRestClient.Headers.LANGUAGE_HEADER, convertOldISOCodes())
                    .header(PLPAPIRestClient.Headers.USER_AGENT, agent)
                    .header(PLPAPIRestClient.Headers.EVMETEC_UID, androidId)
                    .header(PLPAPIRestClient.Headers.AUTH_HEADER_NAME, "Token $authToken")
                    .build()
            return chain.proceed(authenticatedRequest)
        }

        // Maps legacy language codes reported by Locale to their current forms
        private fun convertOldISOCodes(): String {
            val locale = Locale.getDefault()
            var countryCode = locale.language

            when (countryCode) {
                "iw" -> countryCode = "he"
                "ji" -> countryCode = "yi"
                "in" -> countryCode = "id"
            }

            val countryISO2Code = locale.country
            // An en locale with country US gives "en_US", a locale with no country gives just
            // "en", and legacy "iw" with "IL" gives "he_IL".
            if ("" != countryISO2Code) {
                countryCode += "_$countryISO2Code"
            }

            return countryCode
        }

    }

    /**
     * AUTH_HEADER_NAME is also what the logger redacts, so the two stay in step.
     */
    internal object Headers {
        const val USER_AGENT = "User-Agent"
        const val EVMETEC_UID = "X-EVMETEC-UID"
        const val LANGUAGE_HEADER = "Accept-Language"
        const val AUTH_HEADER_NAME = "Authorization"

    }
}
