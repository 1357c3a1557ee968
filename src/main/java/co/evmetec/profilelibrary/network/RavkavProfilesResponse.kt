/*
 * Gson-mapped model of a profiles response: a data wrapper holds an optional list of profiles.
 * Each profile carries string timestamps, identity fields, nested request data and a status. Every
 * field is nullable with a null default, so keys missing from the JSON stay null. A profile parses
 * its valid_until string only when asked, and aboutToExpire builds on that parse to test whether
 * now falls within a given number of days before the end date.
 */
package co.evmetec.profilelibrary.network

import co.evmetec.profilelibrary.Log
import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

data class RavkavProfilesResponse(
    @SerializedName("data")
    val data: Data
) {
    class Data(
        @SerializedName("profiles")
        val profiles: ArrayList<Profile>? = null
    )

    class Profile(
        @SerializedName("valid_from")
        val validFrom: String? = null,
        @SerializedName("valid_until")
        val validUntil: String? = null,
        @SerializedName("created_at")
        val createdAt: String? = null,
        @SerializedName("updated_at")
        val updatedAt: String? = null,
        @SerializedName("profile_id")
        val profileId: String? = null,
        @SerializedName("profile_name")
        val profileName: String? = null,
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("entity_profile_id")
        val entityProfileId: String? = null,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("request_data")
        val requestData: RequestData? = null,
        @SerializedName("is_anonymous")
        var isAnonymous: Boolean? = null,
        @SerializedName("status")
        var status: Status? = null,
        @SerializedName("external_id")
        val externalId: String? = null
    ) {
        class RequestData(
            @SerializedName("date_of_birth")
            val dateOfBirth: String? = null,
            @SerializedName("email")
            val email: String? = null,
            @SerializedName("first_name")
            val firstName: String? = null,
            @SerializedName("id_number")
            val idNumber: String? = null,
            @SerializedName("last_name")
            val lastName: String? = null
        )

        class Status(
            @SerializedName("name")
            val name: String? = null,
            @SerializedName("description")
            val description: String? = null
        )

        fun getValidUntilDate(): Date? {
            if (validUntil == null) return null
            /**
             * A new formatter is made on each call. The pattern has no zone, so the text is read
             * in the device's default time zone. SimpleDateFormat.parse ignores text after the
             * seconds, so a trailing suffix does not fail the parse.
             */
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            return try {
                sdf.parse(validUntil)
            } catch (e: ParseException) {
                Log.w("validUntilDate", e)
                null
            }
        }

        /**
         * With inDays = 7 and an end of day 30 at noon, the threshold is day 23 at noon, and any
         * moment after it returns true, including moments after the end date itself. A missing or
         * unparsable end date returns false. A negative inDays moves the threshold past the end
         * date.
         */
        fun aboutToExpire(inDays: Int): Boolean {
            val presentCalendar = Calendar.getInstance()
            val validUntil = getValidUntilDate() ?: return false
            val validUntilCalendar = Calendar.getInstance().apply { time = validUntil }
            validUntilCalendar.add(Calendar.DATE, -inDays)
            val futureTime = validUntilCalendar.time

            if (presentCalendar.time.after(futureTime)) {
                return true
            }

            return false
        }

        /**
         * These are values that Status.name may hold; nothing in this class compares against them.
         */
        companion object {
            const val PROFILE_STATUS_APPROVED   = "approved"
            const val PROFILE_STATUS_REJECTED   = "rejected"
            const val PROFILE_STATUS_PENDING    = "pending"
            const val PROFILE_STATUS_EXPIRED    = "expired"
        }
    }
}
