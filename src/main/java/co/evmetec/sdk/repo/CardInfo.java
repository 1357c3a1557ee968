/*
 * Holds card details and derives the last four digits, a month-then-year expiry key and an expiry
 * date on the last day of the expiry month.
 */
package co.evmetec.sdk.repo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CardInfo {
    public String cardNumber;
    public String cardSerial;
    public String expiryYear;
    public String expiryMonth;
    public String cardType;
    public boolean isBlocked;
    public String holderName;

    public String getLast4Digits() {
        return cardNumber == null || cardNumber.length() < 4
                ? null
                : cardNumber.substring(cardNumber.length() - 4);
    }

    /**
     * Joins month then year as given, so "07" and "26" give "0726"; a null part prints as "null".
     */
    public String getExpiryKey() {
        return String.format(
            Locale.ENGLISH,
            "%s%s",
            expiryMonth,
            expiryYear);
    }

    /**
     * Reads the year as years after 2000 and the month as 1-12, so "24" and "02" give 2024-02-29;
     * a null or non-numeric part makes parseInt throw NumberFormatException.
     */
    public String getExpiryDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(
                Integer.parseInt(expiryYear) + 2000,
            Integer.parseInt(expiryMonth) - 1,
            1);

        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return formatter.format(calendar.getTime());
    }
}
