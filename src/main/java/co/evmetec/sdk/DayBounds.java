/*
 * Computes end-of-day style timestamps in milliseconds from the device's default calendar and time
 * zone. Both methods shift the instant by the negative of the default zone's offset at that time.
 */
package co.evmetec.sdk;

import java.util.Calendar;
import java.util.TimeZone;

public class DayBounds {
    /**
     * Reads the year and day of year in local time, moves the calendar back by the zone offset,
     * then forces that year and day and sets 23:59:59. The millisecond field keeps whatever value
     * the shifted time had.
     */
    public static long endOfDay(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        final int currentDayOfYear = c.get(Calendar.DAY_OF_YEAR);
        final int currentYear = c.get(Calendar.YEAR);
        final long offset = TimeZone.getDefault().getOffset(timestamp) * -1;
        c.add(Calendar.MILLISECOND, (int) offset);
        c.set(Calendar.YEAR, currentYear);
        c.set(Calendar.DAY_OF_YEAR, currentDayOfYear);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        return c.getTimeInMillis();
    }

    public static long endOfPreviousDay(long timestamp) {
        Calendar c = Calendar.getInstance();
        Calendar currentDay = Calendar.getInstance();
        currentDay.setTimeInMillis(timestamp);
        c.setTimeInMillis(timestamp);
        // Only c moves back a day, and it only supplies the instant whose offset is read. The
        // value returned is the original timestamp minus that offset.
        c.add(Calendar.DAY_OF_YEAR, -1);
        currentDay.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(c.getTimeInMillis()) * -1);
        return currentDay.getTimeInMillis();
    }
}
