/*
 * Interprets card data held in the shared CalypsoApp card storage and in TransferContract objects,
 * for business rules and for display. Validation reads the storage's last event and environment,
 * and throws RKParseException or one of its subtypes so that callers can tell a blocked card from
 * other failures. Contracts are classified by the ettA type code and, for season passes, by the
 * ettB subtype. isValid combines that classification with end-date and counter checks, and the
 * stored-value, end-date and display helpers build on it. Formatting helpers turn cent amounts and
 * end dates into strings through Android resources, and the profile helpers split the
 * environment's two holder profiles by their dates.
 */
package co.evmetec.sdk.hravkav;

import android.content.Context;

import co.evmetec.ravkavlib.core.CalypsoApp;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavEnvironment;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavEvent;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavObject;
import co.evmetec.sdk.R;
import co.evmetec.sdk.FeatureFlags;
import co.evmetec.sdk.SdkLog;


import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class RKParser {

	private static final String TAG = "RKParser";

	/**
	 * Two-digit year pattern, used by getExpireDate together with the UTC zone.
	 */
	private static final String DATE_PATTERN_NORMAL = "dd/MM/yy";

	/**
	 * Event code that marks the card's last event as an invalidation; validateCardStatus turns it
	 * into RKParseExceptionBlocked.
	 */
	public static final int EVENT_CODE_INVALIDATION = 0x0f;

	/**
	 * The one named profile code that getCreditValueForPrice scales by 1.5.
	 */
	public static final int REGULAR_STUDENT_PROFILE = 0x13;
	public static final int PROFILE_FOR_AGE_75_PLUS = 0x2d;

	/**
	 * Type codes compared with TransferContract.ettA. getDisplayBalance shows a trip count for 1
	 * and 7, an expiry date for 2 and 4, and a cent amount for 6.
	 */
	public static final int ETT_A_SINGLE_OR_MULTI_RIDE = 0x01;
	public static final int ETT_A_SEASON_PASS = 0x02;
	public static final int ETT_A_FREE = 0x04;
	public static final int ETT_A_STORED_VALUE = 0x06;

	/**
	 * Subtype codes that the helpers below test only together with ETT_A_SEASON_PASS. ETT_B_YEARLY
	 * and ETT_B_FLEXIBLE share the value 5, so a test against either one matches the same
	 * contracts.
	 */
	public static final int ETT_B_SEMESTER_A = 3;
	public static final int ETT_B_SEMESTER_B = 4;
	public static final int ETT_B_YEARLY = 5;
	public static final int ETT_B_FLEXIBLE = 5;
	public static final int ETT_B_MONTHLY = 0;
	public static final int ETT_B_WEEKLY = 1;
	public static final int ETT_B_DAILY = 2;
	public static final int ETT_B_HOURLY = 6;

    /**
     * Shown like type 1 in getDisplayBalance, but it has its own name table in
     * getContractNameByEtt.
     */
    public static final int ETT_A_SINGLE_OR_MULTI_RIDE_EXTENSION = 7;

	/**
	 * Base checked exception for validation. The message-taking constructor names the failed
	 * precondition; the subclasses carry no message, so their type alone tells the cause.
	 */
	public static class RKParseException extends Exception {
        public RKParseException() {

        }

        public RKParseException(String s ) {
            super(s);
        }
    }

    @Deprecated
	public static HRavkavCard getHRavkavCard(ArrayList<RavKavObject> ravKavObjects) throws RKParseException {
        // Logs a warning on every call before delegating to the storage-based validation, whose
        // exceptions pass through unchanged.
        SdkLog.warn(TAG, "using deprecated method getHRavkavCard");

        validateRavkavCard();
        return null;
	}

	/**
	 * Thrown by validateCardExpire once the end time lies in the past.
	 */
	public static class RKParseExceptionExpired extends RKParseException {
		
	}
	
	/**
	 * Thrown when the last event is an invalidation. Callers can catch it before the base type to
	 * handle a blocked card separately.
	 */
	public static class RKParseExceptionBlocked extends RKParseException {
		
	}
	
	/**
	 * Checks run in a fixed order: a last event must exist, then an environment, then the event
	 * must not be an invalidation, then a card number must be set, but only when push is disabled.
	 * The first failing check throws, so a missing event is reported even when the card number is
	 * also missing.
	 */
	public static void validateRavkavCard()  throws RKParseException {

        RavKavEvent ravKavEvent = CalypsoApp.getInstance().getRavKavCardStorage().getLastEvent();
        if ( ravKavEvent == null )
            throw new RKParseException("ravKavEvent == null");

        RavKavEnvironment environment = CalypsoApp.getInstance().getRavKavCardStorage().getEnvironment();
        if ( environment == null )
            throw new RKParseException("ravKavEnvironment == null");

        // Logged only after the null check above, so toString is never called on a null
        // environment.
        SdkLog.verbose(TAG, "RavKavEnvironment:" + environment.toString());

        validateCardStatus(ravKavEvent);

        // With the push feature flag on, a null ravkavCardNumber is accepted and validation
        // passes.
        if ( ! FeatureFlags.getInstance().isPushEnabled() && CalypsoApp.getInstance().getRavKavCardStorage().ravkavCardNumber == null )
            throw new RKParseException("ravkavCardNumber not set");

	}
	
	/**
	 * A null event returns quietly here instead of throwing; in validateRavkavCard that case has
	 * already been rejected.
	 */
	private static void validateCardStatus(RavKavEvent ravKavEvent) throws RKParseExceptionBlocked {

        if ( ravKavEvent == null )
            return;

		if(ravKavEvent.EventCode == EVENT_CODE_INVALIDATION) {
			throw new RKParseExceptionBlocked();
		}
	}
	
	/**
	 * The throw depends only on endDateCad, in epoch milliseconds, being earlier than the current
	 * clock time.
	 */
	private static void validateCardExpire(long endDateCad) throws RKParseExceptionExpired {

        Calendar c = Calendar.getInstance();
        c.setTimeZone( TimeZone.getTimeZone("UTC") );

        c.setTimeInMillis(endDateCad);

		c.add( Calendar.DAY_OF_MONTH, 1 );
        c.set(Calendar.HOUR, 4);
        c.set( Calendar.MINUTE, 59 );
        c.set( Calendar.SECOND, 59 );

		if(endDateCad < new Date().getTime()) {
			throw new RKParseExceptionExpired();
		}
	}

    /**
     * A card number of 0 is treated as anonymous; any other value, negative ones included, is not.
     */
    public static boolean isAnonymous(long cardNumber) {
        return cardNumber == 0;
    }

	private static boolean isSeasonPass(TransferContract tc) {
		return tc.ettA == ETT_A_SEASON_PASS;
	}

    /**
     * True only for a season pass whose subtype is daily, weekly or monthly (ettB 2, 1 or 0). For
     * example, (2, 1) gives true and (2, 5) gives false.
     */
    public static boolean isFlexable(int ettA, int ettB) {
        return (ettA == ETT_A_SEASON_PASS) && (
                (ettB == ETT_B_DAILY) ||
                        (ettB == ETT_B_WEEKLY) ||
                        (ettB == ETT_B_MONTHLY));
    }

    /**
     * True for a season pass with subtype 3 or 4; any other ettA gives false whatever ettB is.
     */
    public static boolean isSemesterPass(int ettA, int ettB) {
        return (ettA == ETT_A_SEASON_PASS) &&
                ((ettB == ETT_B_SEMESTER_A) ||
                        (ettB == ETT_B_SEMESTER_B));
    }

    public static boolean isYearlyPass(int ettA, int ettB) {
        return (ettA == ETT_A_SEASON_PASS) &&
                (ettB == ETT_B_YEARLY);
    }

	/**
	 * Time contracts are season and free passes, which are judged by an end date rather than by a
	 * counter.
	 */
	public static boolean isTimeContract(TransferContract contract) {
		return isTimeContract(contract.ettA);
	}

    public static boolean isTimeContract(int ettA) {
        return (ettA == ETT_A_SEASON_PASS) || (ettA == ETT_A_FREE);
    }

	private static boolean isFree(TransferContract tc) {
		return tc.ettA == ETT_A_FREE;
	}

    public static boolean isFreePass(int ettA) {
        return (ettA == ETT_A_FREE);
    }

	/**
	 * A season pass counts as valid here only while isValidDate holds; its counter is not
	 * consulted.
	 */
	private static boolean isValidSeasonPass(TransferContract tc) {
        return tc.ettA == ETT_A_SEASON_PASS && isValidDate(tc);
    }

    public static boolean isMonthlyContract(int ettA, int ettB) {
        return ettA == ETT_A_SEASON_PASS && ettB == ETT_B_MONTHLY;
    }

	private static boolean isValidFree(TransferContract tc) {
        return tc.ettA == ETT_A_FREE &&  isValidDate(tc);
    }

	/**
	 * A contract with no end date is valid. Otherwise it stays valid up to and including the end
	 * instant, because only a time strictly after it fails. An end equal to the current
	 * millisecond is still valid.
	 */
	private static boolean isValidDate(TransferContract tc) {

        Calendar ca1 = Calendar.getInstance();
        ca1.setTimeZone( TimeZone.getTimeZone("GMT") );

        Date realValidityEnd;
        realValidityEnd = getRavkavRealValidityEndDate(tc);

        // a contract without an end date never expires
        if ( realValidityEnd == null )
            return true;

        Date today = ca1.getTime();
        return !today.after(realValidityEnd);
	}

    /**
     * endDate is a nullable millisecond timestamp; null is passed on so that callers can treat it
     * as open-ended.
     */
    private static Date getRavkavRealValidityEndDate( TransferContract tc ) {

        if ( tc.endDate == null )
            return null;

        return new Date(tc.endDate);
    }

    /**
     * The eventValid flag is checked first. Time contracts then depend only on their date, and
     * every other type depends on a positive rawCounter. An expired season pass reaches the final
     * false; a multi-ride contract with counter 0 is invalid and one with counter 3 is valid.
     */
    public static boolean isValid(TransferContract tc) {
        if ( ! tc.eventValid )
            return false;

        if ((isValidSeasonPass(tc)) || (isValidFree(tc))) {
            return true;
        }

        if (!(isSeasonPass(tc)) && !(isFree(tc))) {
            return tc.rawCounter > 0;
        }

        return false;
    }

	/**
	 * Returns true as soon as one stored-value contract passes isValid, which for this type means
	 * its event flag is set and its counter is positive.
	 */
	public static boolean hasStoredValue(HRavkavCard ravkavCard) {
		for(TransferContract tc : ravkavCard.getTransferContracts() ) {
        	if (( tc.ettA == ETT_A_STORED_VALUE ) && isValid(tc) ) {
                return true;
            }
        }
		return false;
	}

    /**
     * Takes the highest rawCounter, in cents, among valid stored-value contracts. With counters
     * 1500 and 2750 the result is 2750. When no contract qualifies, the result is 0.
     */
    public static int getLargestStoredValueCentAmount(HRavkavCard ravkavCard ) {
        int max = 0;
        for(TransferContract tc : ravkavCard.getTransferContracts() )
            if (( tc.ettA == ETT_A_STORED_VALUE ) && isValid(tc) )
                if ( tc.rawCounter > max )
                    max = tc.rawCounter;

        return max;
    }

    /**
     * Looks up a display name resource. An unknown ettA keeps the generic ett0 string. An unknown
     * ettB under a known ettA falls back to that type's general name, and stored value ignores
     * ettB altogether.
     */
    public static String getContractNameByEtt(Context context, int ettA, int ettB) {
        int stringID = R.string.ett0;

        switch (ettA) {
            case ETT_A_SINGLE_OR_MULTI_RIDE:
                switch (ettB) {
                    case 0:
                        stringID = R.string.ettB10;
                        break;
                    case 1:
                        stringID = R.string.ettB11;
                        break;
                    case 2:
                        stringID = R.string.ettB12;
                        break;
                    case 3:
                        stringID = R.string.ettB13;
                        break;
                    case 4:
                        stringID = R.string.ettB14;
                        break;
                    case 5:
                        stringID = R.string.ettB15;
                        break;
                    case 6:
                        stringID = R.string.ettB16;
                        break;
                    case 7:
                        stringID = R.string.ettB17;
                        break;
                    default:
                        stringID = R.string.ettA1;
                        break;
                }
                break;
            case ETT_A_SEASON_PASS:
                switch (ettB) {
                    case 0:
                        stringID = R.string.ettB20;
                        break;
                    case 1:
                        stringID = R.string.ettB21;
                        break;
                    case 2:
                        stringID = R.string.ettB22;
                        break;
                    case 3:
                        stringID = R.string.ettB23;
                        break;
                    case 4:
                        stringID = R.string.ettB24;
                        break;
                    case 5:
                        stringID = R.string.ettB25;
                        break;
                    default:
                        stringID = R.string.ettA2;
                        break;
                }
                break;
            case ETT_A_FREE:
                switch (ettB) {
                    case 0:
                        stringID = R.string.ettB40;
                        break;
                    case 1:
                        stringID = R.string.ettB41;
                        break;
                    case 2:
                        stringID = R.string.ettB42;
                        break;
                    default:
                        stringID = R.string.ettA4;
                        break;
                }
                break;
            case ETT_A_STORED_VALUE:
                stringID = R.string.ettA6;
                break;
            case ETT_A_SINGLE_OR_MULTI_RIDE_EXTENSION:
                switch (ettB) {
                    case 0:
                        stringID = R.string.ettB70;
                        break;
                    case 1:
                        stringID = R.string.ettB71;
                        break;
                    case 2:
                        stringID = R.string.ettB72;
                        break;
                    case 3:
                        stringID = R.string.ettB73;
                        break;
                    default:
                        stringID = R.string.ettA7;
                        break;
                }
                break;
        }

        return context.getString(stringID);
    }

    /**
     * Scales a price by a per-profile multiplier. Profile 0 and unlisted profiles keep 1.0. The
     * int cast truncates, so price 333 with the student profile gives 499.5, which becomes 499.
     */
    public static int getCreditValueForPrice(int profileId, int price) {

        double discountMultiplier = 1.0;
        if ( profileId != 0 ) {
            switch (profileId) {
                case REGULAR_STUDENT_PROFILE:
                    discountMultiplier = 1.5;
                    break;
                case 0x21:
                case 0x28:
                case 0x3:
                case 0x4:
                case 0x5:
                case 0x6:
                    discountMultiplier = 2.0;
                    break;
            }
        }

        return (int) (price * discountMultiplier);
    }

    /**
     * Whole amounts drop the cents: 1200 becomes "12" and 1250 becomes "12.50". Java's remainder
     * keeps the sign, so -150 takes the decimal branch and gives "-1.50".
     */
    public static String getDecimalPriceWithSign(Context context, int iPriceValue) {

        String result = "";

        String price = "";

        // Check if we need to show cents
        if (iPriceValue % 100 == 0) {
            price = String.valueOf(iPriceValue / 100);
        } else {
            // Locale.ENGLISH fixes the decimal separator as a dot whatever the device locale.
            DecimalFormatSymbols dfSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
            DecimalFormat df = new DecimalFormat("0.00", dfSymbols);
            price = df.format((float) iPriceValue / 100);
        }

        result = addShekelsSign(context, price);

        SdkLog.verbose(TAG, "getDecimalPriceWithSign:priceCents" + iPriceValue + " result:" + result);

        return result;
    }

    /**
     * Always formats two decimals. negativeValue flips the sign before dividing, so 500 with true
     * gives "-5.00" and 500 with false gives "5.00".
     */
    public static String getDecimalPriceWithSignDecimalFormat(Context context, int iPriceValue, boolean negativeValue) {

        String result = "";

        float value = (negativeValue ? -(float) iPriceValue : (float) iPriceValue) / 100;

        DecimalFormatSymbols dfSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat df = new DecimalFormat("0.00", dfSymbols);
        String price = df.format(value);

        result = addShekelsSign(context, price);

        return result;
    }

    /**
     * A null context or price yields an empty string; otherwise the price is substituted into the
     * rk_shekel format resource.
     */
    public static String addShekelsSign(Context context, String price) {
        if(context == null ||  price == null) {
            return "";
        }
        return context.getString(R.string.rk_shekel,
                price);
    }

    /**
     * Time contracts are labelled with an expiry date, and all other types with a balance.
     */
    public static String getBalanceTypeLabel(Context context,
                                             TransferContract tc) {
        return isTimeContract(tc) ? context.getString(R.string.rk_exp_date) :
                context.getString(R.string.rk_balance);
    }

    /**
     * Trip types use the rk_trips_format plural for rawCounter, so one trip and several trips get
     * different wording. Type 0 shows nothing, and unknown types show the bare counter.
     */
    public static String getDisplayBalance(Context context,
                                            TransferContract tc) {
        String result = "";
        switch (tc.ettA) {
            case ETT_A_SINGLE_OR_MULTI_RIDE:
            case ETT_A_SINGLE_OR_MULTI_RIDE_EXTENSION:
                result = context.getResources().getQuantityString(R.plurals.rk_trips_format, tc.rawCounter, tc.rawCounter);
                break;
            case ETT_A_SEASON_PASS:
            case ETT_A_FREE:
                result = getExpireDate(context, tc);
                break;
            case ETT_A_STORED_VALUE:
                result = getDecimalPriceWithSign(context, tc.rawCounter);
                break;
            case 0:
                result = "";
                break;
            default:
                result = String.valueOf(tc.rawCounter);
                break;
        }
        return result;
    }

    /**
     * Formats the end date in UTC, so the displayed day is the UTC calendar day whatever the
     * device zone. A contract without an end date yields an empty string.
     */
    private static String getExpireDate(Context context,
                                        TransferContract tc) {
        Date realValidityEnd;

        realValidityEnd = getRavkavRealValidityEndDate(tc);
        if ( realValidityEnd == null )
            return "";

        SimpleDateFormat sdf = new SimpleDateFormat(
                DATE_PATTERN_NORMAL, Locale.ENGLISH);
        sdf.setTimeZone( TimeZone.getTimeZone("UTC") );

        return sdf.format(realValidityEnd);
    }

    /**
     * Duration in days for a season pass: monthly 30, weekly 7, daily 1. Every other combination,
     * semester and yearly included, gives -1.
     */
    public static int getContractDurationDays(int ettA, int ettB) {
        if (ettA != ETT_A_SEASON_PASS)
            return -1;

        if (ettB == ETT_B_MONTHLY)
            return 30;

        if (ettB == ETT_B_DAILY)
            return 1;

        if (ettB == ETT_B_WEEKLY)
            return 7;

        return -1;
    }

    /**
     * Returns the latest end date among valid contracts whose shareCode equals id. Contracts
     * without an end date are skipped, and null means that none matched.
     */
    public static Date getEndDateForPredefinedId(HRavkavCard ravkavCard, int id) {
        Date endDate = null;
        for(TransferContract tc : ravkavCard.getTransferContracts() ) {
            if (
                    tc.shareCode == id &&
                            isValid(tc) && (tc.endDate != null)) {
                if (endDate == null) {
                    endDate = new Date(tc.endDate);
                } else {
                    Date date2 = new Date(tc.endDate);
                    if ( date2.after(endDate) )
                        endDate = date2;
                }
            }
        }
        return endDate;
    }

    @Deprecated
    public static Date getSuggestedTime(HRavkavCard ravkavCard, int predefinedId) {

        // timeNow becomes the current instant plus the device zone's offset, so its UTC fields
        // read as local wall-clock time.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar timeNow = Calendar.getInstance();
        long timeNowInMillisLocale = timeNow.getTimeInMillis();
        int offset = timeNow.getTimeZone().getOffset(timeNowInMillisLocale);

        timeNow.setTimeZone(tz);
        timeNow.add(Calendar.MILLISECOND, offset);

        // The upper bound is nine days from now at 23:59 UTC; the seconds and milliseconds are
        // left from the current time.
        Calendar timeMax = Calendar.getInstance();
        timeMax.setTimeZone(tz);
        timeMax.add(Calendar.DAY_OF_YEAR, 9);
        timeMax.set(Calendar.HOUR_OF_DAY, 23);
        timeMax.set(Calendar.MINUTE, 59);

        Date lastDateForPredefined = getEndDateForPredefinedId(ravkavCard, predefinedId);

        SimpleDateFormat fd = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        fd.setTimeZone(tz);

        if (lastDateForPredefined != null) {
            SdkLog.verbose(TAG, "lastDateForPredefined" + fd.format(lastDateForPredefined));
            // The suggestion is the day after the latest matching end date. It is returned only
            // when it lies strictly between timeNow and timeMax. Later suggestions are clamped to
            // timeMax, and earlier ones, or no matching contract, fall through to timeNow.
            Calendar suggestCalender = Calendar.getInstance();
            fd.setTimeZone(tz);
            suggestCalender.setTime(lastDateForPredefined);
            suggestCalender.add(Calendar.DAY_OF_MONTH, 1);
            if (suggestCalender.after(timeNow) && suggestCalender.before(timeMax)) {
                SdkLog.verbose(TAG, "suggestCalender" + fd.format(suggestCalender.getTime()));
                return suggestCalender.getTime();
            } else {
                if ( suggestCalender.after(timeMax) )
                    return timeMax.getTime();
            }
        }

        return timeNow.getTime();
    }

    @Deprecated
    public static Map<Integer, String> createErrorStrings(Context context) {
        // Keeps the older behaviour by always using the full message set.
        return createErrorStrings(context, false);
    }

    // Maps error codes to display messages; with resetErrors the card/token errors map to null
    public static Map<Integer, String> createErrorStrings(Context context, boolean resetErrors) {
        Map<Integer, String> errorStrings = new HashMap<>();
        // Codes 7-9, 11, 20-23, 35, 36 and 9009 always get messages, whatever resetErrors is.
        errorStrings.put(11, context.getString(R.string.rk_error_duplicate_contract_found));
        errorStrings.put(7, context.getString(R.string.rk_error_full_profile));
        errorStrings.put(8, context.getString(R.string.rk_error_cancel_future_use));
        errorStrings.put(9, context.getString(R.string.rk_error_expired_student_beyond_extendable_time));
        errorStrings.put(20, context.getString(R.string.rk_error_card_not_supported));
        errorStrings.put(21, context.getString(R.string.rk_error_card_expired));
        errorStrings.put(22, context.getString(R.string.rk_error_contract_profile_not_compatible_with_card_profile));
        errorStrings.put(23, context.getString(R.string.rk_error_profile_expired));

        errorStrings.put(9009, context.getString(R.string.rk_error_card_blocked));
        errorStrings.put(35, context.getString(R.string.rk_error_token_used));
        errorStrings.put(36, context.getString(R.string.rk_error_token_not_found_or_expired));

        // In reset mode the codes stay in the map as keys with null values. get therefore cannot
        // tell them apart from unmapped codes, but containsKey can.
        if ( resetErrors ) {
            errorStrings.put(-1, null);
            errorStrings.put(10, null);
            errorStrings.put(-3, null);
            errorStrings.put(99, null);
            errorStrings.put(-2, null);
            errorStrings.put(12, null);
            errorStrings.put(3, null);
            errorStrings.put(0, null);
            errorStrings.put(1, null);
            errorStrings.put(2, null);
            errorStrings.put(4, null);
            errorStrings.put(5, null);
            errorStrings.put(6, null);
            errorStrings.put(27, null);
        } else {
            errorStrings.put(-1, context.getString(R.string.rk_fail_reason_open_write_service));
            errorStrings.put(10, context.getString(R.string.rk_error_card_read_error));
            errorStrings.put(-3, context.getString(R.string.rk_error_failed_writing));
            errorStrings.put(99, context.getString(R.string.rk_error_card_unknown_error));
            errorStrings.put(-2, context.getString(R.string.rk_error_unsupported_error_code));
            errorStrings.put(12, context.getString(R.string.rk_error_card_write_error));
            errorStrings.put(3, context.getString(R.string.rk_error_failed_to_get_token));
            errorStrings.put(0, context.getString(R.string.rk_error_timeout));
            errorStrings.put(1, context.getString(R.string.rk_error_incompatible_token));
            errorStrings.put(2, context.getString(R.string.rk_error_incompatible_operator_id));
            errorStrings.put(4, context.getString(R.string.rk_error_general_error));
            errorStrings.put(5, context.getString(R.string.rk_error_contract_id_not_found));
            errorStrings.put(6, context.getString(R.string.rk_error_contract_not_enabled_for_updating_profile));
            errorStrings.put(27, context.getString(R.string.rk_error_credit_value_limit));
        }

        return errorStrings;
    }


    /**
     * Each of the two profiles is included when its date is positive. An empty result is returned
     * as null rather than as an empty list.
     */
    public static ArrayList<HORKProfileDate> getAllProfileIds(RavKavEnvironment ravKavEnvironment ) {
        ArrayList<HORKProfileDate> profiles = new ArrayList<>();

        if (ravKavEnvironment.HolderProf1Date > 0)
            profiles.add(new HORKProfileDate(ravKavEnvironment.HolderProf1Code, new Date(ravKavEnvironment.HolderProf1Date)));
        if (ravKavEnvironment.HolderProf2Date  > 0)
            profiles.add(new HORKProfileDate(ravKavEnvironment.HolderProf2Code, new Date(ravKavEnvironment.HolderProf2Date)));

        if (profiles.size() > 0)
            return profiles;

        return null;
    }


    /**
     * A profile counts as valid only when its date is strictly in the future, so a date of 0 is
     * excluded without an extra check.
     */
    public static ArrayList<HORKProfileDate> getValidProfileIds(RavKavEnvironment ravKavEnvironment ) {
        ArrayList<HORKProfileDate> profiles = new ArrayList<>();

        if (ravKavEnvironment.HolderProf1Date > System.currentTimeMillis() ) {
            profiles.add(new HORKProfileDate(ravKavEnvironment.HolderProf1Code, new Date(ravKavEnvironment.HolderProf1Date)));
        }
        if (ravKavEnvironment.HolderProf2Date  > System.currentTimeMillis() ) {
            profiles.add(new HORKProfileDate(ravKavEnvironment.HolderProf2Code, new Date(ravKavEnvironment.HolderProf2Date)));
        }

        if (profiles.size() > 0)
            return profiles;

        return null;

    }

    /**
     * A profile counts as expired when its date is positive and at or before now. A date exactly
     * equal to now counts as expired, matching the strict test in getValidProfileIds. For the same
     * clock reading, the valid and expired lists therefore split the entries of getAllProfileIds
     * between them.
     */
    public static ArrayList<HORKProfileDate> getExpiredProfileIds(RavKavEnvironment ravKavEnvironment) {

        ArrayList<HORKProfileDate> profiles = new ArrayList<>();

        if ( (ravKavEnvironment.HolderProf1Date > 0) &&
             (ravKavEnvironment.HolderProf1Date <= System.currentTimeMillis()) ) {
            profiles.add(new HORKProfileDate(ravKavEnvironment.HolderProf1Code,
                    new Date(ravKavEnvironment.HolderProf1Date)));
        }
        if ( (ravKavEnvironment.HolderProf2Date > 0) &&
             (ravKavEnvironment.HolderProf2Date <= System.currentTimeMillis()) ) {
            profiles.add(new HORKProfileDate(ravKavEnvironment.HolderProf2Code,
                    new Date(ravKavEnvironment.HolderProf2Date)));
        }

        if (profiles.size() > 0)
            return profiles;

        return null;

    }

}
