/*
 * Holds process-wide settings that the host sets before calling setupRepo, which builds the one
 * PLDataRepository kept in plDataRepository. setupRepo needs baseUrl, awsPhotoBucket and cardDesc,
 * plus either a PAPI token or RK credentials, which choose the REST client. logout drops the
 * repository and closes the calling activity.
 */
package co.evmetec.profilelibrary

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import co.evmetec.profilelibrary.network.EvmeTecCardDesc
import co.evmetec.profilelibrary.network.PLPAPIRestClient
import co.evmetec.profilelibrary.network.PLRKRestClient
import co.evmetec.profilelibrary.network.PLRavkavStatus
import co.evmetec.profilelibrary.network.RKCredentials

object ProfileSDK {
    private const val logTag = "ProfileSDK"

    var baseUrl: String? = null
    var awsPhotoBucket: String? = null
    var enableLog: Boolean
        get() = Log.enableLog
        set(value) {
            Log.enableLog = value
            Log.i(logTag, "set enableLog $value")
        }

    var externalPapiToken: String? = null
    var externalRkCredentials: RKCredentials? = null
    var ravkavStatus: PLRavkavStatus? = null
    var notificationEmail: String? = null
    var notificationPhone: String? = null
    var requestProfileId: Int? = null
    var cardDesc: EvmeTecCardDesc? = null
    var cameraDirectAccess: Boolean = false

    internal var plDataRepository: PLDataRepository? = null

    /**
     * These result codes sit above the platform's RESULT_OK (-1), RESULT_CANCELED (0) and
     * RESULT_FIRST_USER (1), so they do not clash with them.
     */
    const val RESULT_APPROVED = 2
    const val RESULT_CONFIRMED = 3

    fun setupRepo(context: Context) {
        Log.i(logTag, "setupRepo")
        // If any required setting is missing, the method returns early and leaves plDataRepository
        // as it was.
        val inBaseUrl = this.baseUrl ?: return
        val plBucket = awsPhotoBucket ?: return
        val inCardDesc = cardDesc ?: return

        // The PAPI token wins when both kinds of credential are set.
        if (externalPapiToken != null) {
            Log.d(logTag, "setupRepo using papi token")
            plDataRepository = PLDataRepository(
                PLPAPIRestClient(
                    context,
                    inBaseUrl,
                    externalPapiToken!!
                )
                , plBucket, inCardDesc, ravkavStatus
            )
        } else if (externalRkCredentials != null) {
            Log.d(logTag, "setupRepo using rk token")
            plDataRepository = PLDataRepository(
                PLRKRestClient(
                    context,
                    inBaseUrl,
                    externalRkCredentials!!.token,
                    externalRkCredentials!!.userSecret
                )
                , plBucket, inCardDesc, ravkavStatus
            )
        }

        // These values are copied once here, so later changes to the fields reach the repository
        // only after another setupRepo call.
        plDataRepository?.notificationEmail = notificationEmail
        plDataRepository?.notificationPhone = notificationPhone
        plDataRepository?.skipToProfile = requestProfileId
        plDataRepository?.cameraDirectAccess = cameraDirectAccess
    }

    fun logout(activity: AppCompatActivity) {
        // Set before the reference is dropped, so anything observing shouldLogin on this
        // repository sees false.
        plDataRepository?.shouldLogin?.value = false
        plDataRepository = null
        activity.setResult(Activity.RESULT_CANCELED)
        activity.finish()
    }
}
