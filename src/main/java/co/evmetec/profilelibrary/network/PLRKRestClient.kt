/*
 * Builds the profile API client in a signed variant. RKInterceptor joins the request method, body,
 * millisecond timestamp and token with plus signs, takes an HMAC-SHA1 of that string under the
 * user secret and Base64-encodes it. It sends the result with the timestamp and token in an
 * Authorization header, together with language, user-agent and device-id headers. A header-level
 * logger added after it sees those headers and redacts Authorization. The PLRestClientAbs methods
 * hand out unexecuted calls from RKProfileService, and getError parses error bodies with the same
 * Gson converter.
 */
package co.evmetec.profilelibrary.network

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.util.Log

import com.google.gson.Gson

import java.io.IOException
import java.nio.charset.Charset
import java.util.Locale

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import okio.Buffer

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * userSecret is used only as the HMAC key and never sent, while authToken is both signed and sent
 * in the header.
 */
internal class PLRKRestClient(context: Context, baseUrl: String, authToken: String, userSecret: String) : PLRestClientAbs {

    private val retrofit: Retrofit
    private val logTag = "EvmeTecProfileLib"
    val api: RKProfileService

    /**
     * HEADERS level logs header lines only, so request bodies stay out of the log.
     */
    private val loginInterceptor = HttpLoggingInterceptor { message -> Log.i(logTag, message) }.apply {
        level = HttpLoggingInterceptor.Level.HEADERS
        // Keep the signed auth header out of the logs
        redactHeader(RKInterceptor.Headers.AUTHORIZATION_HEADER)
    }

    init {
        val client = OkHttpClient.Builder()
                .addInterceptor(RKInterceptor(context, authToken, userSecret))
                .addInterceptor(loginInterceptor)
                .build()
        retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .build()
        api = retrofit.create(RKProfileService::class.java)
    }

    /**
     * Same contract as the token client: null for a missing body or an IOException during
     * conversion.
     */
    override fun getError(errorBody: ResponseBody?): PLErrorResponse? {
        errorBody?.let {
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

    override fun requestNewProfile(map: Map<String, Any>, profileID: String)
            : Call<SubmitProfilesResponse> {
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

    internal class RKInterceptor(context: Context, val authToken: String, val userSecret: String) :
            Interceptor {
        /**
         * Built once per interceptor in the form "maker model product; Android: release".
         */
        private val agent = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.PRODUCT + "; Android: " + Build.VERSION.RELEASE

        private val AUTHORIZATION_HEADER_FORMAT = "EvmeTec oauth_signature=\"%s\"," +
                "oauth_signature_method=\"%s\",oauth_timestamp=\"%d\",oauth_token=\"%s\",oauth_version=\"%s\""
        private val AUTH_SIGN_METHOD = "HMAC-SHA1"
        private val AUTH_VERSION = "1.0"

        private val androidId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        override fun intercept(chain: Interceptor.Chain): Response {

            val request = chain.request()

            // The same millisecond value is both signed and written into the header, so signature
            // and timestamp stay consistent.
            val currentTimestamp = System.currentTimeMillis()
            val httpMethod = request.method
            // Requests without a body, such as GETs, sign an empty body, giving
            // "GET++<ms>+<token>".
            val body: String = if (request.body != null) bodyToString(request) else ""

            val signature = createAuthorizationHash(body, httpMethod, currentTimestamp,
                    authToken, userSecret)

            // Locale.ENGLISH keeps %d as plain ASCII digits whatever the device locale, so the
            // header shows exactly the timestamp that was signed.
            val authHeader: String = String.format(Locale.ENGLISH, AUTHORIZATION_HEADER_FORMAT,
                    signature, AUTH_SIGN_METHOD, currentTimestamp, authToken, AUTH_VERSION)

            val authenticatedRequest = request.newBuilder()
                    .header(Headers.AUTHORIZATION_HEADER, authHeader)
                    .header(Headers.LANGUAGE_HEADER, convertOldISOCodes())
                    .header(Headers.USER_AGENT, agent)
                    .header(Headers.EVMETEC_UID, androidId)
                    .build()

            return chain.proceed(authenticatedRequest)
        }

        private fun bodyToString(request: Request): String {
            return try {
                // The body is written into an in-memory Buffer to read its bytes without sending
                // anything; an IOException makes the request be signed as if it had no body.
                val copy = request.newBuilder().build()
                val buffer = Buffer()
                copy.body?.writeTo(buffer)
                buffer.readUtf8()
            }
            catch (e: IOException) {
                ""
            }
        }

        private fun removeLineFeedFromToken(retVal: String): String {
            // Base64.DEFAULT appends a line feed (and wraps long output), and OkHttp rejects
            // header values containing line feeds, so they are stripped to keep the signature on
            // one line.
            return retVal.replace("\n", "")
        }

        /**
         * Returns null if any step throws, such as an unavailable algorithm or an invalid key;
         * String.format then writes the text null as the signature.
         */
        private fun hmacSha1(key: String, originalMessage: String): String? {
            return try {
                val hmac = Mac.getInstance("HmacSHA1")
                val secretKey = SecretKeySpec(key.toByteArray(Charset.forName("UTF-8")),
                        hmac.algorithm)
                hmac.init(secretKey)
                // The key is encoded explicitly as UTF-8, while the message uses the platform
                // default charset, which is UTF-8 on Android.
                val originalMessageString = originalMessage.toByteArray()

                val retVal = Base64.encodeToString(hmac.doFinal(originalMessageString), Base64.DEFAULT)

                removeLineFeedFromToken(retVal)
            }
            catch (ex: Exception) {
                println(ex.message)
                null
            }
        }

        // Signs "method+body+timestamp+token" with the user secret
        private fun createAuthorizationHash(requestContent: String, requestMethod: String, timeStamp: Long,
                token: String, userSecret: String): String? {

            // Parts are joined with literal plus signs and no escaping; a POST with body {"a":1}
            // gives "POST+{"a":1}+<ms>+<token>".
            val signatureBase1 = "$requestMethod+" +
                    "$requestContent+" +
                    "$timeStamp+$token"

            return hmacSha1(userSecret, signatureBase1)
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

            // An en locale with country US gives "en_US", no country gives "en", and legacy "in"
            // with "ID" gives "id_ID".
            val countryISO2Code = locale.country
            if ("" != countryISO2Code) {
                countryCode += "_$countryISO2Code"
            }

            return countryCode
        }

        /**
         * Separate from PLPAPIRestClient.Headers; the logger's redaction refers to
         * AUTHORIZATION_HEADER here.
         */
        internal object Headers {
            const val USER_AGENT = "User-Agent"
            const val EVMETEC_UID = "X-EVMETEC-UID"
            const val LANGUAGE_HEADER = "Accept-Language"
            const val AUTHORIZATION_HEADER = "Authorization"
        }
    }
}
