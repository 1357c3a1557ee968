/*
 * Formats money amounts into English-locale strings, either with a currency symbol chosen by an
 * ISO code or as a plain two-decimal number. The long overloads treat the input as cents and
 * divide by 100, while the BigDecimal overloads format the value as given. Each call builds a
 * fresh formatter, so no state is shared between calls.
 */
package co.evmetec.sdk;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class CurrencyFormatter {


    /**
     * Divides in float before formatting, so 1250 becomes 12.5 and prints with the currency's
     * symbol. Currency.getInstance throws IllegalArgumentException for a code it does not know and
     * NullPointerException for null.
     */
    public static String formatCurrency(long cents, String iso3CountryCode) {
        Currency currency = Currency.getInstance(iso3CountryCode);
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.ENGLISH);
        format.setCurrency(currency);
        return format.format(cents / 100f);
    }

    public static String formatAmount(long cents) {

        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        // The pattern "#0.00" keeps at least one integer digit and exactly two decimals, so 5
        // cents gives "0.05". English symbols keep the dot as the decimal separator whatever the
        // device locale is.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00", symbols);
        return decimalFormat.format(cents / 100f);

    }

    public static String formatCurrency(BigDecimal cents, String iso3CountryCode) {
        Currency currency = Currency.getInstance(iso3CountryCode);
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.ENGLISH);
        format.setCurrency(currency);
        // No division by 100 here, so a BigDecimal of 1250 prints as 1,250 units, not 12.50.
        return format.format(cents);
    }

    public static String formatAmount(BigDecimal cents) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat decimalFormat = new DecimalFormat("#0.00", symbols);
        return decimalFormat.format(cents);

    }

}
