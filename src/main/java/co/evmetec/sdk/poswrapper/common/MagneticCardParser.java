/*
 * Pulls card number and expiry out of magnetic-stripe track text, choosing between a standard
 * track-2 layout and a local layout. parse classifies the card first and then runs the matching
 * extractor. Each extractor throws MagneticCardParserException when its pattern is absent, and
 * that exception reaches the caller of parse.
 */
package co.evmetec.sdk.poswrapper.common;

import co.evmetec.sdk.SdkLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MagneticCardParser {
    private final String track1;
    private final String track2;

    public MagneticCardParser(String track1, String track2) {
        this.track1 = track1;
        // Turns the D separator into '=' so both regexes only need to look for '='; track2 must be
        // non-null, while track1 may be null.
        this.track2 = track2.replace("D", "=");
    }

    private boolean isRegularCard() {
        SdkLog.info("MagneticCardParser", "isRegularCard");
        if (track1 != null) {
            try {
                CardData regularCardData = parseTrack2();
                if (regularCardData.cardNumber != null && track1.contains(regularCardData.cardNumber)) {
                    return true;
                }
            } catch (MagneticCardParserException e) {
                // With track-1 present but track-2 unparseable, the card counts as local, so parse
                // goes on to parseLocalCard.
                return false;
            }
        }

        // Without a track-1 match, '=' followed by 0, 4 or 7 and then eight digits marks a local
        // card; anything else is standard.
        Pattern localTransportationPattern = Pattern.compile("=[047](\\d{8})");
        Matcher localTransportationMatcher = localTransportationPattern.matcher(track2);
        if (localTransportationMatcher.find())
            return false;

        return true;
    }

    private CardData parseLocalCard() throws MagneticCardParserException {
        SdkLog.info("MagneticCardParser", "localCard");
        Pattern localTransportationPattern = Pattern.compile("=[047](\\d{8})");
        Matcher localTransportationMatcher = localTransportationPattern.matcher(track2);
        if (!localTransportationMatcher.find()) {
            throw new MagneticCardParserException();
        } else {
            // Example: track2 "=41234567825039" captures 12345678 and prepends the last character
            // 9, giving 912345678; the four characters before that, 2503, split into 25 and 03.
            String number = track2.charAt(track2.length() - 1) + localTransportationMatcher.group(1);
            String validity = track2.substring(track2.length() - 5, track2.length() - 1);

            return new CardData(number, validity.substring(0, 2), validity.substring(2, 4));
        }
    }

    private CardData parseTrack2() throws MagneticCardParserException {
        // Example: "4111111111111111D2512101" becomes "4111111111111111=2512101", giving number
        // 4111111111111111, year 25 and month 12.
        Pattern cardInfoPattern = Pattern.compile("(\\d{8,19})=(\\d{2})(\\d{2})");
        Matcher cardInfoMatcher = cardInfoPattern.matcher(track2);
        if (!cardInfoMatcher.find()) {
            throw new MagneticCardParserException();
        } else {
            String number = cardInfoMatcher.group(1);
            String expiryYear = cardInfoMatcher.group(2);
            String expiryMonth = cardInfoMatcher.group(3);

            return new CardData(number, expiryYear, expiryMonth);
        }
    }

    public CardData parse() throws MagneticCardParserException {
        SdkLog.info("MagneticCardParser", "parse");
        boolean isRegularCard = isRegularCard();
        if (isRegularCard) {
            return parseTrack2();
        }
        return parseLocalCard();
    }

    public static class MagneticCardParserException extends Exception {
    }
}
