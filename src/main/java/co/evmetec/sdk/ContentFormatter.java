/*
 * Turns SDK data into display strings. getProfileTitle reads the current contract state from the
 * card settings repository that SdkManager holds. It puts that state's currency into a title
 * resource. formatShekels divides an integer by 100 and wraps the result in the shekel sign
 * resource.
 */
package co.evmetec.sdk;

import android.content.Context;

import co.evmetec.sdk.repo.RpContractRepository;
import co.evmetec.sdk.repo.RpContractState;

import java.text.DecimalFormat;

public class ContentFormatter {

    private static RpContractRepository getProfileRepository() {
        return SdkManager.getInstance().getDataRepository().getCardSettingsRepo();
    }

    public static String getProfileTitle(Context context) {
        RpContractState state = getProfileRepository().getCurrentContractState();

        //validate we have currency
        if (state == null) return null;
        // A missing state or a missing currency both give null, so callers must handle having no
        // title.
        if (state.currency == null) return null;

        //return with currency
        return context.getString(R.string.rp_profile_title, state.currency);
    }

    public static String formatShekels(Context context, int value) {
        // Whole multiples of 100 drop the decimals, so 1500 gives "15". Otherwise the 0.00 pattern
        // keeps two places, so 1550 gives "15.50" and 1505 gives "15.05".
        boolean isComplete = value % 100 == 0;
        String s = isComplete ? String.valueOf(value / 100) : new DecimalFormat("0.00").format((float) value / 100);
        s = withShekelSign(context, s);
        return s;
    }

    private static String withShekelSign(Context context, String str) {
        // A null context gives an empty string rather than a bare number.
        return (context != null && str != null) ? context.getString(R.string.rk_shekel, str) : "";
    }

}
