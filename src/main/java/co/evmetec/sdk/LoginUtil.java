/*
 * Static text helpers. They strip everything but ASCII digits from a string, and they style every
 * regex match inside a TextView's text with a colour or bold, matching without regard to case. A
 * small generic filter keeps the list items that an Apache Commons Predicate accepts.
 */
package co.evmetec.sdk;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.Predicate;

public class LoginUtil {

    public static String onlyNumbers(String data) {
        // For example "054-123 45" becomes "05412345"; a null input throws NullPointerException.
        return data.replaceAll("[^0-9]", "");
    }


    public static void highlightPattern(TextView tv, String matchPattern, int color) {
        setSpanOnMatchingText(tv, matchPattern, new ForegroundColorSpan(color));
    }

    public static void boldeningPattern(TextView tv, String matchPattern) {
        setSpanOnMatchingText(tv, matchPattern, new StyleSpan(Typeface.BOLD));
    }

    private static void setSpanOnMatchingText(TextView textView, String matchPattern,
                                              CharacterStyle span) {
        CharSequence text = textView.getText();
        // The span targets a new SpannableString of the current text, and the view's text is
        // replaced with it once all matches are marked.
        Spannable spannabled = new SpannableString(text);
        // Pattern and text are both lower-cased, so "abc" also marks "ABC" in the view.
        Pattern pattern = Pattern.compile(matchPattern.toLowerCase());
        Matcher matcher =
                pattern.matcher(text.toString().toLowerCase());
        // For text "Code 12 and 34" and pattern "\\d+", spans go on "12" and "34".
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // CharacterStyle.wrap gives each match its own span object, because setting one span
            // object again on a Spannable moves it instead of adding a second one.
            spannabled.setSpan(CharacterStyle.wrap(span), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spannabled);
    }

    public static class PredicateFilter<T> {

        private final Predicate<T> predicate;

        public PredicateFilter(Predicate<T> predicate) {
            this.predicate = predicate;
        }

        /**
         * Returns a new list in input order and leaves the input unchanged; a null input throws
         * NullPointerException.
         */
        public List<T> filter(List<T> input) {
            List<T> output = new ArrayList<>();
            for (T e : input) {
                if (predicate.evaluate(e))
                    output.add(e);
            }
            return output;
        }
    }
}
