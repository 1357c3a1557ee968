/*
 * Turns raw magnetic-stripe text into a card number and a two-digit expiry year and month. parse
 * chooses the layout by looking for an "=" followed by 0, 4 or 7 and eight digits. With that
 * marker, the number and expiry come from fixed spots around the marker and the end of the string;
 * without it, the standard ";number=YYMM...?" form is read. Either path throws
 * MagneticCardParserException when its pattern does not match.
 */
package co.evmetec.sdk;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MagneticCardParserForUSBKey {

    private String rawData;


    public MagneticCardParserForUSBKey(String rawData) {
        this.rawData = rawData;
    }

    private boolean isRegularCard() {
        SdkLog.info("MagneticCardParser", "isRegularCard");
        final Pattern payload = Pattern.compile("=[047](\\d{8})");
        Matcher m = payload.matcher(rawData);
        // True when the local-card marker is absent, which routes parse to parseStandardCard.
        return !m.find();
    }

    private CardData parseLocalCard() throws MagneticCardParserException {
        SdkLog.info("MagneticCardParser", "localCard");
        final Pattern payload = Pattern.compile("=[047](\\d{8})");
        Matcher m = payload.matcher(rawData);
        if (!m.find()) {
            throw new MagneticCardParserException();
        }
        // For "=412345678?26115" the number is the last character "5" plus "12345678", giving
        // "512345678". The date is the four characters before the last one, "2611", so the year is
        // "26" and the month "11". The matched marker alone is ten characters long, so these
        // substrings stay in range.
        String cardNumber = String.valueOf(rawData.charAt(rawData.length() - 1)) + m.group(1);
        String tempDate = rawData.substring(rawData.length() - 5, rawData.length() - 1);
        String expiryYear = tempDate.substring(0, 2);
        String expiryMonth = tempDate.substring(2, 4);
        return new CardData(cardNumber, expiryYear, expiryMonth);
    }

    private CardData parseStandardCard() throws MagneticCardParserException {
        // For ";4580123412341234=2512101?" the number is "4580123412341234", the year "25" and the
        // month "12". A "?" or "/" must follow somewhere after the date, or no match is found.
        final Pattern payload = Pattern.compile(";(\\d{8,19})=(\\d{2})(\\d{2}).*[?/]");
        Matcher m = payload.matcher(rawData);
        if (!m.find()) {
            throw new MagneticCardParserException();
        }
        String cardNumber = m.group(1);
        String expiryYear = m.group(2);
        String expiryMonth = m.group(3);
        return new CardData(cardNumber, expiryYear, expiryMonth);

    }

    public CardData parse() throws MagneticCardParserException {
        SdkLog.info("MagneticCardParser", "parse");
        if (isRegularCard()) {
            return parseStandardCard();
        } else {
            return parseLocalCard();
        }
    }

    /**
     * Non-static, so each instance is tied to the parser that built it.
     */
    public class CardData {
        public String cardNumber;

        public String expiryYear;

        public String expiryMonth;

        public String track;

        public CardData(String cardNumber, String expiryYear, String expiryMonth) {
            this.cardNumber = cardNumber;
            this.expiryYear = expiryYear;
            this.expiryMonth = expiryMonth;
        }
    }

    public static class MagneticCardParserException extends Exception {
    }
}
