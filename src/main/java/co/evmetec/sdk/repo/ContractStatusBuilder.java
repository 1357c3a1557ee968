/*
 * Finds which of a card's transfer contracts share a given share code, and the first day within
 * ten days on which no such contract already covers the date. buildStatus creates a fresh
 * ContractStatus, then splitContracts fills its two lists and findNextValidDate sets validDate.
 * Both write to the shared status field, so they must run after it is created and in that order.
 * isDateAvailable is the per-day test and can also be called on its own.
 */
package co.evmetec.sdk.repo;

import co.evmetec.sdk.hravkav.HRavkavCard;
import co.evmetec.sdk.hravkav.RKParser;
import co.evmetec.sdk.hravkav.TransferContract;


import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

public class ContractStatusBuilder {
    TimeZone utcZone = TimeZone.getTimeZone("UTC");
    private ContractStatus status;
    /**
     * Only 0 widens the test in isDateAvailable to the month-long window from the date; any other
     * value tests the date alone.
     */
    private int useMonthEnd;

    public static class ContractStatus {
        public ArrayList<TransferContract> matchingContracts;
        public ArrayList<TransferContract> otherContracts;
        public Date validDate;
        private Date pendingDate;

        DateFormat dateFormat;

        ContractStatus() {
            TimeZone zone = TimeZone.getTimeZone("UTC");
            dateFormat = DateFormat.getDateInstance(DateFormat.YEAR_FIELD);
            dateFormat.setTimeZone(zone);
        }

        public boolean hasContracts() {
            if (matchingContracts != null && matchingContracts.size() > 0)
                return true;
            else
                return otherContracts != null && otherContracts.size() > 0;
        }

        public boolean hasValidDate() {
            return validDate != null;
        }
    }

    private HRavkavCard card;
    private int shareCode;

    public ContractStatusBuilder(HRavkavCard card, int shareCode, int useMonthEnd) {
        this.card = card;
        this.shareCode = shareCode;
        this.useMonthEnd = useMonthEnd; // 0 use_end_month
    }

    private void splitContracts() {
        status.matchingContracts = new ArrayList<>();
        status.otherContracts = new ArrayList<>();

        for (TransferContract contract: card.getTransferContracts()) {
            // Skips contracts that RKParser rejects as invalid or as not time-based, so neither
            // list holds them.
            if (!RKParser.isValid(contract) || !RKParser.isTimeContract(contract))
                continue;
            if (contract.shareCode == shareCode)
                status.matchingContracts.add(contract);
            else
                status.otherContracts.add(contract);
        }
    }

    private void findNextValidDate() {
        Date currentDate = new Date();

        Calendar dateToStart = Calendar.getInstance();
        TimeZone tz = dateToStart.getTimeZone();
        // Shifts the instant by the local zone offset while the calendar is in UTC, so its UTC
        // fields read as local wall-clock time; at 10:00 in UTC+2 the instant is 08:00 UTC and
        // becomes 10:00 UTC.
        int tzoffset = tz.getOffset(dateToStart.getTimeInMillis());
        dateToStart.setTimeZone(utcZone);
        dateToStart.setTime(currentDate);
        dateToStart.add(Calendar.MILLISECOND, tzoffset);

        // try today and up to nine following days
        boolean found = false;
        // If no day passes, validDate stays null and hasValidDate reports false.
        for (int day = 0; day <= 9 && !found; day++) {
            if (isDateAvailable(dateToStart.getTimeInMillis())) {
                found = true;
            } else {
                dateToStart.add(Calendar.DATE, 1);
                if (status.pendingDate != null) {
                    status.pendingDate = dateToStart.getTime();
                }
            }
        }

        if (found) {
            status.validDate = dateToStart.getTime();
        }
    }

    public ContractStatus buildStatus() {
        status = new ContractStatus();

        splitContracts();
        findNextValidDate();
        return status;
    }

    public boolean isDateAvailable(long timeInUtc) {
        ArrayList<TransferContract> sorted = new ArrayList<>(card.getTransferContracts());
        // Orders by endDate ascending, with a null endDate sorted as 0.
        Collections.sort(sorted, (first, second) -> {
            long endDate1 = first.endDate != null ? first.endDate : 0;
            long endDate2 = second.endDate != null ? second.endDate : 0;
            return ((Long)endDate1).compareTo(endDate2);
        });

        Calendar monthEnd = null;
        if (useMonthEnd == 0) // end of a one-month period starting at the date
            monthEnd = getMonthEnd(new Date(timeInUtc));
        // Returns false at the first valid same-share-code contract that covers the date. In
        // month-end mode it also returns false for a contract that starts by the window's end and
        // has not ended before the date: a query for Mar 1 against a contract running Mar 10 to
        // Apr 9 fails the first test but matches the second.
        for (TransferContract contract : sorted) {
            if (contract.shareCode == shareCode) {
                if (contract.endDate != null && RKParser.isValid(contract)) {
                    // check if the date requested is inside of end date
                    if (contract.startDate <= timeInUtc && contract.endDate >= timeInUtc) {
                        return false;
                    } else if (monthEnd != null && contract.startDate <= monthEnd.getTimeInMillis() && contract.endDate >= timeInUtc) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private static Calendar getMonthEnd(Date timeInUTC) {
        TimeZone utcZone = TimeZone.getTimeZone("UTC");
        Calendar monthEnd = Calendar.getInstance();
        monthEnd.setTimeZone(utcZone);
        monthEnd.setTime(timeInUTC);
        // Adds a month and then steps back a day, in UTC. Jan 15 gives Feb 14, and in a non-leap
        // year Jan 31 gives Feb 27, because adding the month clamps to Feb 28.
        monthEnd.add(Calendar.MONTH, 1);
        monthEnd.add(Calendar.DAY_OF_MONTH, -1);
        return monthEnd;
    }
}
