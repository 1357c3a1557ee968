/*
 * A calendar date of year, month and day with no time of day, built from a "yyyy-MM-dd" string or
 * from a Date. It orders field by field and is serializable.
 */
package co.evmetec.sdk;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SimpleDate implements Comparable<SimpleDate>, Serializable {
    public int year;
    public int month;
    public int day;


    public SimpleDate(String date) throws ParseException {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);

        // parse reads from the start of the string and throws ParseException if no date can be
        // read there. Text after a valid date is ignored, and the default lenient parsing rolls
        // over out-of-range days.
        Date d = simpleDateFormat.parse(date);

        // Parsing and reading both use the default time zone, so the fields match the digits in
        // the text.
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        this.year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so a string with month 03 stores 2. Code comparing month
        // with text must account for this.
        this.month = cal.get(Calendar.MONTH);
        this.day = cal.get(Calendar.DAY_OF_MONTH);
    }


    @Override
    public int compareTo(SimpleDate simpleDate) {

        // Orders by year, then month, then day, so the first differing field decides the result
        // and equal fields give 0.
        if (this.year > simpleDate.year) {
            return 1;
        } else if (this.year < simpleDate.year) {
            return -1;
        }

        if (this.month > simpleDate.month) {
            return 1;
        } else if (this.month < simpleDate.month) {
            return -1;
        }

        if (this.day > simpleDate.day) {
            return 1;
        } else if (this.day < simpleDate.day) {
            return -1;
        }

        return 0;
    }

    public SimpleDate(Date date, boolean useUtc) {
        TimeZone utcTimezone = java.util.TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance();

        // Without UTC, the fields come from the device's default time zone, so the same Date can
        // give a different day near midnight.
        if (useUtc) {
            calendar.setTimeZone(utcTimezone);
        }

        calendar.setTime(date);

        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }


}
