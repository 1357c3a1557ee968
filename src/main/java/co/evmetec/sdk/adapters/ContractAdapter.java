/*
 * Turns a contract's etta/ettb ids, price, validity period and predefined contract into display
 * titles, comments, prices, date ranges, payment counts and filtered lists. Most methods choose a
 * branch by testing etta/ettb id pairs through the small isXxxPass predicates, then build text
 * from Android string resources and RKParser helpers. Validity dates arrive as "yyyy-MM-dd"
 * strings and are shown as "d.M.yyyy". When a purchase or start time is given, the end date is
 * computed from that time instead of being read from the validity period. Contract lists are
 * narrowed by ContractProfileFilter, and after that only the first contract matching
 * isFreeContract is kept.
 */
package co.evmetec.sdk.adapters;

import android.content.Context;

import co.evmetec.sdk.PredicateFilter;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.hravkav.ContractI;
import co.evmetec.sdk.hravkav.HORKProfileDate;
import co.evmetec.sdk.hravkav.RKParser;
import co.evmetec.sdk.network.v1.HORavkavProfileNameV1;
import co.evmetec.sdk.network.v1.models.CouponV1;
import co.evmetec.sdk.repo.CardContractDisplay;
import co.evmetec.sdk.ui.common.HOCrashManager;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

import org.apache.commons.collections4.Predicate;

public class ContractAdapter {

    private static final String TAG = "ContractAdapter";

    /**
     * getCleanPredefinedName uses this regex to collapse each run of two or more whitespace
     * characters into a single space.
     */
    private static final String REG_X_AT_LEAST_2_SPACE = "(\\s{2,})";

    private static final int PREDEFINED_BNEI_BRAK = 137;

    private static final String DATE_PATTERN_NORMAL_WITH_DOTS = "d.M.yyyy";
    /**
     * Format of the validity-period date strings; it is parsed with Locale.ENGLISH so the result
     * does not depend on the device locale.
     */
    private static final String DATE_PATTERN_SERVER = "yyyy-MM-dd";

    /**
     * Selectors for getDate: START reads the validity startDate, END reads endDate, and any other
     * value makes getDate return null.
     */
    public static final int DATE_VALIDITY_START = 1;
    public static final int DATE_VALIDITY_END = 2;

    /**
     * True for etta id 4 or 2, whatever the ettb id; this is the only non-static method.
     */
    public boolean isTimeBase(ContractI contract){
        return contract.getEtta_id() == 4 || contract.getEtta_id() == 2;
    }

    /**
     * Delegates with a null flex price, so the title is never the flex credit title.
     */
    @Deprecated
    public static String getContractDisplayTitle(final ContractI contract,
                                                 final Context context,
                                                 final boolean shouldTakePreselected) {
        return getContractDisplayTitle(contract, context, shouldTakePreselected, null);
    }

    /**
     * Gets the DISPLAY title for a contract.
     *
     * In case a flex price was chosen, the display title = flex credit title.
     *
     * Otherwise, the display title = localized etta/ettb for the contract.
     *
     * In case the title is for a monthly contract and not for a flexible contract,
     * the display title = localized etta/ettb for the contract + start month.
     * In that case, the end month isn't in the title, even if it's not the same as the start month.
     * @param contract
     * @param context
     * @param shouldTakePreselected
     * @param flexPrice optional flex price in agorot the user selected before purchasing.
     * @return display title
     */
    @Deprecated
    public static String getContractDisplayTitle(final ContractI contract,
                                                 final Context context,
                                                 final boolean shouldTakePreselected,
                                                 Integer flexPrice) {
        final String sContractTitle;
        // A null or zero flex price falls back to the ett-based contract name.
        if(flexPrice != null && flexPrice > 0) {
            sContractTitle = context.getString(R.string.rk_flex_credit_title);
        } else {
            sContractTitle = RKParser.getContractNameByEtt(context, contract.getEtta_id(), contract.getEttb_id());
        }
        // True when the first whitespace-separated token of the title parses as an int; such
        // titles skip the price suffix added below.
        boolean isFlexTraffic = new Scanner(sContractTitle).hasNextInt();

        // Every contract that is not a monthly pass (etta 2, ettb 0) enters this branch, as does
        // any contract for which isFlexable is true; only non-flexible monthly passes reach the
        // month-name branch.
        if (!isMonthlyPass(contract) || isFlexable(contract, shouldTakePreselected)) {
            if (contract.getEtta_id() == 6 && !isFlexTraffic) {
                // Agorot become shekels, e.g. 1250 becomes 12.5, and the "#.##" format then prints
                // "12.5", with at most two decimals and no trailing zeros.
                float price = (float)contract.getPriceCents() / 100;
                if(contract.getEttb_id() == 5){
                    if(flexPrice != null){
                        // With a flex price, the credit value for the passenger profile
                        // replaces the contract price in the title.
                        price = (float)getCreditValueForPrice(contract, flexPrice) / 100;
                    } else {
                        // For etta 6 / ettb 5 with no flex price, the title is returned without
                        // any price.
                        return sContractTitle;
                    }
                }
                return String.format("%s %s",
                    sContractTitle,
                    RKParser.addShekelsSign(context, new DecimalFormat("#.##").format(price))
                );
            } else if (isMonthlyPass(contract) && isFlexable(contract, shouldTakePreselected)) {
                return context.getString(R.string.rk_contract_monthly_flexible);
            }
        } else if (contract.getValidity_period() != null) {
            // The day is set to 1 before the month, because a lenient Calendar would otherwise
            // roll over: on the 31st, setting a 30-day month would land in the following month.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, 1);
            final int startMonth = getValidityStartMonth(contract, context);
            // -1 means there is no parseable start date, so the title is returned without a month
            // name.
            if (startMonth < 0) {
                return sContractTitle;
            }
            cal.set(Calendar.MONTH, startMonth);
            // The month name is localized to the first two letters of the configured locale's
            // language.
            final String language = context.getResources().getConfiguration().locale.getLanguage().substring(0, 2);
            final String monthName = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale(language));
            return String.format(Locale.getDefault(), "%s %s", sContractTitle, monthName);
        }

        // Also reached by etta 6 contracts whose title starts with a number, by other non-monthly
        // ids, and by monthly passes with no validity period.
        return sContractTitle;
    }

    /**
     * Looks up the credit by the contract's passenger profile id; flexPrice is passed to RKParser
     * unchanged.
     */
    public static int getCreditValueForPrice(ContractI contract, Integer flexPrice) {
        int passengerId = contract.getPassengerProfile().getId();
        return RKParser.getCreditValueForPrice(passengerId, flexPrice);
    }

    /**
     * The date is parsed in the device's default time zone. A null validity period, an unparseable
     * string or an unknown selector all yield null, because every exception is caught.
     */
    public static Date getDate(ContractI contract, int validity_date_title) {
        DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN_SERVER, Locale.ENGLISH);
        try {
            switch (validity_date_title) {
                case DATE_VALIDITY_START:
                    return dateFormat.parse(contract.getValidity_period().startDate);
                case DATE_VALIDITY_END:
                    return dateFormat.parse(contract.getValidity_period().endDate);
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reformats server dates to "d.M.yyyy", which drops leading zeros from day and month. It
     * returns one element when endDate is null and two otherwise. It returns null when startDate
     * is null or fails to parse. If only the end date fails, the start date alone is returned.
     */
    public static String[] getFormattedDateFromDateString(String startDate, String endDate) {
        if (startDate == null) return null;
        List<String> formattedDateList = new ArrayList<>();
        DateFormat dateFormatFrom = new SimpleDateFormat(DATE_PATTERN_SERVER, Locale.ENGLISH);
        DateFormat dateFormatTo = new SimpleDateFormat(DATE_PATTERN_NORMAL_WITH_DOTS, Locale.ENGLISH);
        try {
            formattedDateList.add(dateFormatTo.format(dateFormatFrom.parse(startDate)));
            if (endDate != null) {
                formattedDateList.add(dateFormatTo.format(dateFormatFrom.parse(endDate)));
            }
        } catch (ParseException p) {
            p.printStackTrace();
        }
        if (formattedDateList.size() > 0) {
            return formattedDateList.toArray(new String[]{});
        }

        return null;
    }

    /**
     * Formats with the default locale's SHORT localized style rather than "d.M.yyyy"; no parsing
     * is involved.
     */
    public static String[] getFormattedDateFromDateString(LocalDate startDate, LocalDate endDate) {
        if (startDate == null) return null;
        List<String> formattedDateList = new ArrayList<>();
        formattedDateList.add(startDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)));
        if (endDate != null) {
            formattedDateList.add(endDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)));
        }
        if (formattedDateList.size() > 0) {
            return formattedDateList.toArray(new String[]{});
        }

        return null;
    }

    /**
     * The override is parsed as UTC midnight and handed on as epoch millis. If parsing fails, the
     * time stays 0 and the long overload falls back to the validity-period dates.
     */
    public static String[] getFormattedDates(ContractI contract, String startOvrride) {
        long startOverrideTime = 0;
        DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN_SERVER, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
           startOverrideTime = dateFormat.parse(startOvrride).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return getFormattedDates(contract, startOverrideTime);
    }

    /**
     * The end date is one month after the start minus one day, computed in UTC. A start on the
     * 15th ends on the 14th of the next month, and a start on the 1st ends on the last day of the
     * same month.
     */
    private static Date getMonthlyEndDateForStartDate(Date start) {
        Date end = null;

        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(timeZone);
        cal.setTime(start);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        end = cal.getTime();

        return end;
    }

    private static boolean isFreePass(final ContractI contract) {
        return contract.getEtta_id() == 4;
    }

    public static boolean isBneiBrak(final ContractI contract) {
        // Needs a non-null predefined contract.
        return contract.getPredefinedContract().getId() == PREDEFINED_BNEI_BRAK;
    }

    public static boolean isReform(final ContractI contract) {
        // True only when the reform areas list is non-null and non-empty.
        return contract.getPredefinedContract().getReform_areas() != null && contract.getPredefinedContract().getReform_areas().size() > 0;
    }

    /**
     * Filters by the user's profile dates, then keeps the input order but drops every contract
     * matching isFreeContract after the first one.
     */
    public static List<ContractF> getUserRelatedContracts(List<ContractF> allContracts, ArrayList<HORKProfileDate> userProfileDates, List<ContractF> expiringContracts) {
        Predicate<ContractF> userProfilePredicate = new ContractProfileFilter(userProfileDates);
        List<ContractF> useableContracts =
            new PredicateFilter<>(userProfilePredicate).filter(allContracts);

        List<ContractF> removeDuplicatesAndSort = new ArrayList<>();

        boolean hasFree = false;

        // only the first free contract is kept
        for (final ContractF contract : useableContracts) {
            if(isFreeContract(contract)) {
                if (hasFree) {
                    SdkLog.debug(TAG, "non-duplicates - found duplicate: " + contract.getEttb_id());
                } else {
                    hasFree = true;
                    removeDuplicatesAndSort.add(contract);
                }
            } else {
                removeDuplicatesAndSort.add(contract);
            }
        }

        return removeDuplicatesAndSort;
    }

    /**
     * Keeps coupons whose operator is among the contract's operators and whose value is positive.
     * When considerCouponValue is false, a coupon must also cover the full contract price: with a
     * price of 1000, a coupon worth 600 is kept only when the flag is true. Returns null, never an
     * empty list, when the input is null or nothing matches.
     */
    public static ArrayList<CouponV1> getUseableCoupons(ContractI contract, ArrayList<CouponV1> usersCoupons, boolean considerCouponValue) {
        ArrayList<CouponV1> useableCoupons = new ArrayList<>();

        if (usersCoupons == null) {
            return null;
        }

        for (CouponV1 userCoupon : usersCoupons) {
            if (contract.getOperators().contains(userCoupon.operatorId)) {
                if (userCoupon.couponValue > 0 && (considerCouponValue || userCoupon.couponValue >= contract.getPriceCents())) {
                    useableCoupons.add(userCoupon);
                }
            }
        }

        return useableCoupons.size() > 0 ? useableCoupons : null;
    }

    /**
     * Returns true at the first coupon that passes isForCoupon; returns false for a null or empty
     * list.
     */
    public static boolean isForCoupons(ContractI contract, ArrayList<CouponV1> coupons) {
        if (coupons == null) {
            return false;
        }

        for (CouponV1 coupon : coupons) {
            if (isForCoupon(contract, coupon)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isForCoupon(ContractI contract, CouponV1 coupon) {
        // Only the operator and a positive value are checked; the contract price is not compared.
        return contract.getOperators().contains(coupon.operatorId) && coupon.couponValue > 0;
    }

    /**
     * True when some coupon from a matching operator is worth at least the contract price. A
     * coupon worth exactly the price counts, e.g. 1000 against a price of 1000.
     */
    public static boolean canUseCouponsOnly(ContractI contract, ArrayList<CouponV1> couponsNonLoaded) {
        if (couponsNonLoaded == null) {
            return false;
        }

        for (CouponV1 coupon : couponsNonLoaded) {
            if (contract.getOperators().contains(coupon.operatorId) && coupon.couponValue >= contract.getPriceCents()) {
                return true;
            }
        }

        return false;
    }

    public static boolean isMonthlyPass(ContractI contract) {
        return contract.getEtta_id() == 2
            && contract.getEttb_id() == 0;
    }

    /**
     * Same test as the ContractI overload, taking raw ids.
     */
    public static boolean isMonthlyPass(int ette, int ettb) {
        return ette == 2
            && ettb == 0;
    }

    @Deprecated
    public static boolean isFlexable(ContractI contract, boolean isMonthlyOrDaily) {
        return contract.getEtta_id() == 2
            && (
            contract.getEttb_id() == 2
                || contract.getEttb_id() == 1
        )
            || isMonthlyOrDaily;
    }

    /**
     * The pass predicates that follow all require etta 2 and differ only by ettb: 3 or 4 here, 5
     * for yearly, 1 for weekly and 2 for daily.
     */
    private static boolean isSemesterPass(ContractI contract) {
        return contract.getEtta_id() == 2
            && (contract.getEttb_id() == 3
            || contract.getEttb_id() == 4);
    }

    private static boolean isYearlyPass(ContractI contract) {
        return contract.getEtta_id() == 2
            && contract.getEttb_id() == 5;
    }

    private static boolean isWeeklyPass(ContractI contract) {
        return contract.getEtta_id() == 2
            && contract.getEttb_id() == 1;
    }

    public static boolean isDailyPass(ContractI contract) {
        return contract.getEtta_id() == 2
            && contract.getEttb_id() == 2;
    }

    /**
     * Matches etta 4 with ettb 2.
     */
    public static boolean isDailyFree(ContractI contract) {
        return contract.getEtta_id() == 4
            && contract.getEttb_id() == 2;
    }

    /**
     * A profile id of 0 counts as anonymous; ContractProfileFilter treats passenger profile 0 the
     * same way.
     */
    public static boolean isAnonymous(long contractProfileId) {
        return contractProfileId == 0;
    }

    /**
     * Matches etta 4 with ettb 1; getUserRelatedContracts keeps only one such contract.
     */
    private static boolean isFreeContract(ContractI contract) {
        return contract.getEtta_id() == 4 && contract.getEttb_id() == 1;
    }

    /**
     * calculate maximum number of periods of the contract
     *
     * @param contract {@link ContractI}
     * @return valid number of monthly periods
     */
    public static int calculateMaxNumberOfPayments(final ContractI contract) {
        // Stays 1 when the contract, its validity period or its end date is null.
        int months = 1;
        if (contract != null
            && contract.getValidity_period() != null
            && contract.getValidity_period().endDate != null) {
            final DateFormat updatedDateFormat =
                new SimpleDateFormat(DATE_PATTERN_SERVER, Locale.ENGLISH);
            final Date today = new Date();
            try {
                SdkLog.debug("ContractAdapter", "storeContract expiration date: " + contract.getValidity_period().endDate);
                final Date expiredDate =
                    updatedDateFormat.parse(contract.getValidity_period().endDate);
                // Counts the calendar-month difference from now to the end date; days of the month
                // are ignored.
                months = monthsBetweenDates(today, expiredDate);
            } catch (ParseException | NullPointerException nullException) {
                SdkLog.warn("ContractAdapter", "calculateMaxNumberOfPayments",
                    nullException);
                // An unparseable end date also yields 1.
                return 1;
            }
            // Together with the next check, any non-positive count returns 1, so an end date in
            // the current or an earlier month allows a single payment.
            if (months <= 0) {
                months = 0;
            }

            if(months < 1) {
                return 1;
            }

            SdkLog.debug("ContractAdapter", "months left in storeContract: " + months);

            // Caps apply by type: a yearly pass with 9 months left gets min(6, 9) = 6, a semester
            // pass with 2 months left gets 2, and any other type gets 1 however many months
            // remain.
            if (ContractAdapter.isSemesterPass(contract)) {
                //maximum 4 for a semester pass
                months = Math.min(4, months);

            } else if (ContractAdapter.isYearlyPass(contract)) {
                //maximum 6 for a yearly pass
                months = Math.min(6, months);
            } else { // regular one-shot payments
                months = 1;
            }
            months = Math.max(1, months);
        }
        return months;
    }

    /**
     * Returns the 0-based Calendar month of the validity start (January is 0), ready for
     * Calendar.MONTH, or -1 when there is no validity period or the start date fails to parse.
     */
    private static int getValidityStartMonth(ContractI contract, Context context) {
        if (contract.getValidity_period() != null) {
            DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN_SERVER, Locale.ENGLISH);
            try {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateFormat.parse(contract.getValidity_period().startDate));
                return cal.get(Calendar.MONTH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * calculates number of months between two Date objects
     *
     * @param start Date
     * @param end   Date
     * @return number of months
     */
    private static int monthsBetweenDates(Date start, Date end) {
        final SimpleDateFormat updatedDateFormat =
            new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);

        SdkLog.debug("ContractAdapter", "monthsBetweenDates: " +
            "start - " + updatedDateFormat.format(start) + ", end - " + updatedDateFormat.format(end));

        Calendar startCal = new GregorianCalendar();
        startCal.setTime(start);
        Calendar endCal = new GregorianCalendar();
        endCal.setTime(end);
        // Only the year and month fields are compared. From the 31st of one month to the 1st of
        // the next counts 1, two dates in the same month count 0, and the result is negative when
        // end precedes start.
        int diffYear = endCal.get(Calendar.YEAR) - startCal.get(Calendar.YEAR);
        int diffMonth = diffYear * 12 + endCal.get(Calendar.MONTH) - startCal.get(Calendar.MONTH);

        SdkLog.debug("ContractAdapter", "monthsBetweenDates: " +
            "start - " + updatedDateFormat.format(start) + ", end - " + updatedDateFormat.format(end) +
            " => diffYear - " + diffYear + ", diffMonth" + diffMonth);

        return diffMonth;
    }

    /**
     * With allContracts true, keeps contracts that are both valid and valid for the owner. With
     * false, keeps those where either flag is false. A null list returns null.
     */
    public static List<CardContractDisplay> getRavKavCardDisplayContracts(List<CardContractDisplay> contracts, boolean allContracts) {
        if (contracts == null){
            return null;
        }
        List<CardContractDisplay> allContractsList = new ArrayList<>();
        for (CardContractDisplay contract : contracts) {
            if (allContracts == (contract.isValid && contract.isValidForOwner)) {
                allContractsList.add(contract);
            }
        }

        return allContractsList;
    }

    /**
     * Joins etta and ettb with no separator, then the predefined and passenger profile ids: etta
     * 2, ettb 0, predefined 15, profile 7 gives "20-15-7". Returns null when either object is
     * missing.
     */
    public static String getAnalyticsId(final ContractI contract) {
        if ((contract.getPredefinedContract() != null)
            && (contract.getPassengerProfile() != null)) {
            return String.format(Locale.ENGLISH, "%d%d-%d-%d",
                contract.getEtta_id(), contract.getEttb_id(),
                contract.getPredefinedContract().getId(),
                contract.getPassengerProfile().getId()
            );
        }
        return null;
    }

    /**
     * The name lookup passes etta 2 with the profile id in the ettb slot. The flexible monthly
     * text is returned only when that id is 0 and flexableContract is true.
     */
    public static String getSeasonalCategoryTitle(int passengerProfileId, boolean flexableContract, Context context) {
        final String s = RKParser.getContractNameByEtt(context, 2, passengerProfileId);
        if (isMonthlyPass(2, passengerProfileId) && !flexableContract) {
            return s;
        } else if (isMonthlyPass(2, passengerProfileId) && flexableContract) {
            return context.getString(R.string.rk_contract_monthly_flexible);
        } else {
            return s;
        }
    }

    /**
     * Linear search where the first matching id wins. With no match, the miss is logged through
     * HOCrashManager and an empty string is returned.
     */
    public static String getProfileDescription(List<HORavkavProfileNameV1> namesFromPicc, int passengerProfileId) {
        for (HORavkavProfileNameV1 name : namesFromPicc) {
            if (name.id == passengerProfileId) {
                return name.name;
            }
        }
        HOCrashManager.getInstance().log(0, TAG,
            String.format(Locale.ENGLISH,"getProfileDescription:passengerProfileId:%d:No Match", passengerProfileId));
        return "";
    }

    public static String getPriceDisplay(ContractI contract, Context context) {
        return RKParser.getDecimalPriceWithSign(context, contract.getPriceCents());
    }

    /**
     * <pre>Gets the DISPLAY price.
     * {@link ContractI#getPriceCents()} is the actual price.
     * In case flex credit will be used, display price = price of credit.
     * </pre>
     * @param contract
     * @return price for display.
     */
    public static String getPriceDisplay(ContractI contract, Context context, Integer flexPrice) {
        // Only a positive flex price on etta 6 / ettb 5 replaces the contract price. A flex price
        // of 5000 shows 5000 on such a contract, while any other ids still show getPriceCents.
        if(flexPrice != null) {
            return RKParser.getDecimalPriceWithSign(context,
                contract.getEtta_id() == 6
                    && contract.getEttb_id() == 5
                    && flexPrice > 0 ? flexPrice : contract.getPriceCents());
        } else {
            return RKParser.getDecimalPriceWithSign(context, contract.getPriceCents());
        }
    }

    public static String getValueDisplay(ContractI contract, Context context) {
        // Shows the contract's counter value rather than its price.
        return RKParser.getDecimalPriceWithSign(context, contract.getCounter_value());
    }

    /**
     * Works in one of two modes, depending on the constructor used: a single profile id (the
     * deprecated path) or a list of profile dates. evaluate uses profileId whenever it is set.
     */
    static class ContractProfileFilter implements Predicate<ContractF> {

        private Integer profileId;
        private ArrayList<HORKProfileDate> profileDates;

        ContractProfileFilter(int profileId) {
            this.profileId = profileId;
        }

        ContractProfileFilter(ArrayList<HORKProfileDate> profileDates) {
            this.profileDates = profileDates;
        }

        /**
         * Rejects a contract when profileId appears in its cheaper-profiles list. Contracts with
         * etta 4 / ettb 1 pass only for profiles 19 or 3. Otherwise a contract passes when its
         * passenger profile equals profileId, or when that profile is 0 and etta is not 4.
         */
        private boolean matchesProfile(ContractF contract) {
            if(profileId == null) {
                return false;
            }

            for(Integer cheaperProfileId : contract.getCheaperProfilesList()) {
                if(profileId.equals(cheaperProfileId)) {
                    return false;
                }
            }

            final boolean hasLowestValidProfile =
                profileId == contract.getPassengerProfile().getId();
            final boolean isAnonymousToCoveringProfile =
                contract.getPassengerProfile().getId() == 0
                    && contract.getEtta_id() != 4;

            if(contract.getEtta_id() == 4 && contract.getEttb_id() == 1
                && profileId != 19 && profileId != 3) {
                return false;
            }

            return hasLowestValidProfile || isAnonymousToCoveringProfile;
        }

        @Override
        public boolean evaluate(ContractF contract) {
            if (contract == null) {
                return false;
            }

            if (profileId != null) {
                return matchesProfile(contract);
            }

            boolean eligibleByProfile = false;

            if (profileDates != null) {
                // Any user profile that appears among the contract's cheaper profiles rejects the
                // contract outright, before any other check runs.
                for (Integer cheaperProfileId : contract.getCheaperProfilesList()) {
                    for (HORKProfileDate profileDate : profileDates) {
                        if (profileDate.id == cheaperProfileId) {
                            return false;
                        }
                    }
                }

                // A profile date with the contract's passenger profile id makes the contract
                // eligible under two conditions. The contract must have no end date or end on or
                // before that profile date. The etta 4 / ettb 1 restriction to profiles 19 and 3
                // must also hold.
                for (HORKProfileDate profileDate : profileDates) {
                    if (profileDate.id == contract.getPassengerProfile().getId()) {
                        final boolean hasValidProfileDate =
                            contract.getValidity_period() == null || contract.getValidity_period().endDate == null
                            || endsByProfileDate(profileDate, contract);

                        final boolean hasLowestValidProfile = contract.getEtta_id() != 4 || contract.getEttb_id() != 1 || profileDate.id == 19 || profileDate.id == 3;
                        if (hasValidProfileDate && hasLowestValidProfile) {
                            eligibleByProfile = true;
                        }
                    }
                }
            }

            // Profile 0 contracts whose etta is not 4 pass even without a matching profile date;
            // when profileDates is null, this is the only way to pass.
            final boolean isAnonymousToCoveringProfile = contract.getPassengerProfile().getId() == 0 && contract.getEtta_id() != 4;

            return eligibleByProfile || isAnonymousToCoveringProfile;
        }

        // true if the contract end date is not after the profile date; false when the end date can't be parsed
        private boolean endsByProfileDate(HORKProfileDate profileDate, ContractF contract) {
            boolean resolution = false;

            try {

                final DateFormat updatedDateFormat =
                    new SimpleDateFormat(DATE_PATTERN_SERVER, Locale.ENGLISH);

                Date expDate = updatedDateFormat.parse(contract.getValidity_period().endDate);

                // An end date equal to the profile date still counts as ending by it.
                resolution = !expDate.after(profileDate.date);

            } catch (ParseException e) {
                // do nothing
            }

            return resolution;
        }
    }

    /**
     * Single-profile variant; it deduplicates contracts matching isFreeContract in the same way as
     * the profile-dates overload.
     */
    @Deprecated
    public static List<ContractF> getUserRelatedContracts(List<ContractF> allContracts, int userProfileId, List<ContractF> expiringContracts) {
        Predicate<ContractF> userProfilePredicate = new ContractProfileFilter(userProfileId);

        List<ContractF> useableContracts =
            new PredicateFilter<>(userProfilePredicate).filter(allContracts);

        List<ContractF> removeDuplicatesAndSort = new ArrayList<>();

        boolean hasFree = false;

        // only the first free contract is kept
        for (final ContractF contract : useableContracts) {
            if(isFreeContract(contract)) {
                if (hasFree) {
                    SdkLog.debug(TAG, "non-duplicates - found duplicate: " + contract.getEttb_id());
                } else {
                    hasFree = true;
                    removeDuplicatesAndSort.add(contract);
                }
            } else {
                removeDuplicatesAndSort.add(contract);
            }
        }

        return removeDuplicatesAndSort;
    }

    public static String getComment(ContractI contract, Context context) {
        // A timestamp of -1 makes the comment use validity-period dates; the null flex price
        // selects the counter value for etta 6.
        return getComment(contract, context, -1L, null);
    }

    public static String getComment(ContractI contract, Context context, Integer flexPrice) {
        return getComment(contract, context, -1L, flexPrice);
    }

    public static String getComment(ContractI contract, Context context, long purchaseTimeStamp) {
        return getComment(contract, context, purchaseTimeStamp, null);
    }

    /**
     * The null-comment check runs before every branch, so even an etta 6 contract returns "" when
     * its predefined comment is null. The remaining branch order is: RKParser-flexible ids, then
     * etta 6 load text, then validity range for the pass types, then the raw comment.
     */
    private static String getComment(ContractI contract, Context context, long purchaseTimeStamp, Integer flexPrice) {
        if (contract.getPredefinedContract() == null) {
            SdkLog.warn("ContractAdapter", "contract.getPredefinedContract() == null");
            return "";
        }
        if (contract.getPredefinedContract().getComment() == null) {
            return "";
        }

        if (RKParser.isFlexable(contract.getEtta_id(), contract.getEttb_id())) {
            return contract.getPredefinedContract().getComment();
        } else if (contract.getEtta_id() == 6) {
            if(flexPrice != null && flexPrice > 0) {
                return context.getString(R.string.rk_will_be_loaded, RKParser.getDecimalPriceWithSign(context, getCreditValueForPrice(contract, flexPrice)));
            } else {
                return context.getString(R.string.rk_will_be_loaded, getValueDisplay(contract, context));
            }
        } else if (isMonthlyPass(contract) || isSemesterPass(contract) || isYearlyPass(contract) || isFreePass(contract)) {
            DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN_NORMAL_WITH_DOTS, Locale.ENGLISH);
            getDate(contract, DATE_VALIDITY_START);
            getDate(contract, DATE_VALIDITY_END);
            Date startDate;
            Date endDate;
            // A positive purchase time becomes the start, in the default time zone. Ettb 0 adds 29
            // days, so a 30-day span counts both ends. Ettb 1 adds 6 days, so bought on the 10th
            // it runs to the 16th. Ettb 2 and every other ettb end on the start day.
            if (purchaseTimeStamp > 0) {
                startDate = new Date(purchaseTimeStamp);
                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);
                switch (contract.getEttb_id()) {
                    case 0:
                        cal.add(Calendar.DAY_OF_MONTH, 29);
                        endDate = cal.getTime();
                        break;
                    case 1:
                        cal.add(Calendar.DAY_OF_MONTH, 6);
                        endDate = cal.getTime();
                        break;
                    case 2:
                        endDate = cal.getTime();
                        break;
                    default:
                        endDate = startDate;
                        break;
                }
            } else {
                startDate = getDate(contract, DATE_VALIDITY_START);
                endDate = getDate(contract, DATE_VALIDITY_END);
            }
            if (startDate != null && endDate != null) {
                final String validityFrom = dateFormat.format(startDate);
                final String validityTo = dateFormat.format(endDate);
                return context.getString(R.string.rk_valid_from_to_format, validityFrom, validityTo);
            } else {
                // Returns null, not "", when either date is missing, e.g. when the validity start
                // fails to parse.
                return null;
            }
        } else {
            return contract.getPredefinedContract().getComment();
        }
    }

    public static String getCleanPredefinedName(ContractI contract, Context context) {
        // Needs a non-null predefined contract and name.
        return getCleanPredefinedName(context, contract.getPredefinedContract().getName());
    }

    private static String getCleanPredefinedName(Context context, String rawName) {
        String name = rawName;
        // Each array entry is applied as a regular expression and removed. Then "<>" and "_"
        // become spaces and runs of spaces collapse, so "A__B" becomes "A B". A single leading or
        // trailing space is left.
        String[] removeFromName = context.getResources().getStringArray(R.array.rk_remove_from_predfined_name);
        for (String sRem : removeFromName) {
            name = name.replaceAll(sRem, "");
        }
        //get rid of excess whitespace
        name = name.replaceAll("<>", " ");
        name = name.replaceAll("_", " ");
        name = name.replaceAll(REG_X_AT_LEAST_2_SPACE, " ");
        return name;
    }

    public static String[] getFormattedDates(ContractI contract, long fromTime) {
        // Returns null when the predefined comment is null or for etta 6. Unlike getComment, this
        // method also covers daily and weekly passes.
        if (contract.getPredefinedContract().getComment() == null) {
            return null;
        }
        if (contract.getEtta_id() == 6) {
            return null;
        } else if (isMonthlyPass(contract) || isSemesterPass(contract) || isYearlyPass(contract) || isFreePass(contract) || isDailyPass(contract) || isWeeklyPass(contract)) {
            Date startDate, endDate;
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            if(fromTime > 0) {
                startDate = new Date(fromTime);
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(timeZone);
                cal.setTime(startDate);
                switch (contract.getEttb_id()) {
                    case 0:
                        // Monthly spans here end one month minus a day after the start, whereas
                        // getComment adds a fixed 29 days.
                        endDate = getMonthlyEndDateForStartDate(startDate);
                        break;
                    case 1:
                        cal.add(Calendar.DAY_OF_MONTH, 6);
                        endDate = cal.getTime();
                        break;
                    case 2:
                        endDate = cal.getTime();
                        break;
                    default:
                        endDate = startDate;
                        break;
                }
            } else {
                startDate = getDate(contract, DATE_VALIDITY_START);
                endDate = getDate(contract, DATE_VALIDITY_END);
            }

            if (startDate == null || endDate == null) {
                return null;
            } else {
                DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN_NORMAL_WITH_DOTS, Locale.ENGLISH);
                // UTC formatting is applied only to computed dates, so a start parsed as UTC
                // midnight by the String overload prints as the same day. Validity dates are
                // parsed and formatted in the default zone.
                if(fromTime > 0) {
                    dateFormat.setTimeZone(timeZone);
                }
                final String validityFrom = dateFormat.format(startDate);
                final String validityTo = dateFormat.format(endDate);
                return new String[]{validityFrom, validityTo};
            }
        }

        // Every other contract type yields null.
        return null;
    }
}
