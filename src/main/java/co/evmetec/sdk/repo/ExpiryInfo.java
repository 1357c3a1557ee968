/*
 * Holds an expiry month and year as strings with display fields, and derives a month-then-year key
 * and the last day of the expiry month as yyyy-MM-dd.
 */
package co.evmetec.sdk.repo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ExpiryInfo {
    public boolean active;
    public String year;
    public String month;
    public String label;
    public String note;
    public String remark;
    public String code;

    public String getExpiryKey() {
        return String.format(Locale.ENGLISH, "%s%s", month, year);
    }

    public String getLastDayOfMonth() {
        Calendar cal = Calendar.getInstance();
        // Year "24" becomes 2024 and month "02" becomes Calendar index 1; a null or non-numeric
        // part throws NumberFormatException.
        cal.set(Integer.valueOf(year) + 2000, Integer.valueOf(month) - 1, 1);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return sdf.format(cal.getTime());
    }
}
