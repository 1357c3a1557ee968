/*
 * Converts between yyyy-MM-dd network dates, Date objects and dd-MM-yyyy display strings through
 * two shared English-locale formatters, and checks whether a date falls within a given number of
 * days.
 */
package co.evmetec.profilelibrary

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object PLDate {
    /**
     * Convert date only format like 2022-07-10 to 10-07-2022
     */
    fun localFormattedDateOnlyFromNetworkDate(dateOnly: String): String? {
        val parsedDate = dateOnlyDateFormat.parse(dateOnly)
        return parsedDate?.let { localDateOnlyDateFormat.format(it) }
    }

    fun dateOnlyToDate(dateOnly: String): Date? {
        try {
            return dateOnlyDateFormat.parse(dateOnly)
        } catch (e: Exception) {
            // Unparseable input yields null here instead of an exception.
            return null
        }
    }

    fun localFormattedDateOnlyFromDate(date: Date): String = localDateOnlyDateFormat.format(date)

    private val dateOnlyDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    private val localDateOnlyDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)

    /**
     * check if given time is in less then [inDays] days
     */
    fun Date.aboutToExpire(inDays: Int): Boolean {
        val expiryStart = Calendar.getInstance()
        expiryStart.time = this
        // Moves back inDays from this date: for a date 10 days ahead and inDays 30, the start
        // lands 20 days ago, so the result is true; dates already past also give true.
        expiryStart.add(Calendar.DAY_OF_MONTH, -inDays)
        val expiryStartTime = expiryStart.time
        val nowTime = Calendar.getInstance().time
        // now is after the specified time -> return true
        return nowTime.after(expiryStartTime)
    }
}
