/*
 * Exposes the card data held in the CalypsoApp singleton as plain values: environment fields such
 * as holder number, birth date, expiry and issuer, profile date lists filtered through RKParser,
 * and TransferContract objects built from contracts, counters and events. Nothing is cached, and
 * every call reads CalypsoApp afresh, so results follow the latest card read. Most getters return
 * null when no environment is loaded.
 */
package co.evmetec.sdk.hravkav;

import co.evmetec.ravkavlib.core.CalypsoApp;
import co.evmetec.ravkavlib.core.RavKavCardStorage;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavContract;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavEnvironment;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavEvent;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.ui.common.HOCrashManager;

import java.util.ArrayList;
import java.util.Date;

public class HRavkavCard {

    private static final String TAG = "HRavkavCard";

    /**
     * Can return null; getRavKavEnvironment and the getters built on it check for that.
     */
    private RavKavCardStorage getRavKavCardStorage() {
        return CalypsoApp.getInstance().getRavKavCardStorage();
    }

    private RavKavEnvironment getRavKavEnvironment() {
        RavKavCardStorage ravKavCardStorage = getRavKavCardStorage();
        if (ravKavCardStorage == null)
            return null;

        return ravKavCardStorage.getEnvironment();
    }

    /**
     * Counts the contracts for which RKParser.isValid returns true; an empty contract list gives
     * 0.
     */
    public int getActiveContractsSize() {
        ArrayList<TransferContract> res = getTransferContracts();
        int count = 0;
        for (TransferContract item : res) {
            if (RKParser.isValid(item)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the unfiltered profile list from RKParser, or null when no environment is loaded.
     */
    public ArrayList<HORKProfileDate> getAllProfileIds() {

        CalypsoApp calypsoApp = CalypsoApp.getInstance();
        RavKavCardStorage storage = calypsoApp.getRavKavCardStorage();
        RavKavEnvironment env = storage.getEnvironment();
        if (env == null) {
            return null;
        }
        return RKParser.getAllProfileIds(env);
    }

    /**
     * A missing environment is logged and sent to the crash manager under the getCardExpire label,
     * and null is returned.
     */
    public Long getBirthDateMs() {
        RavKavEnvironment ravKavEnvironment = getRavKavEnvironment();
        if (ravKavEnvironment == null) {
            SdkLog.warn(TAG, "getCardExpire:ravKavEnvironment == null");
            HOCrashManager.getInstance().logException(new Exception("getCardExpire:ravKavEnvironment == null"));
            return null;
        }
        return ravKavEnvironment.HolderBirthDate;

    }

    public Date getCardExpire() {
        RavKavEnvironment ravKavEnvironment = getRavKavEnvironment();
        if (ravKavEnvironment == null) {
            SdkLog.warn(TAG, "getCardExpire:ravKavEnvironment == null");
            HOCrashManager.getInstance().logException(new Exception("getCardExpire:ravKavEnvironment == null"));
            return null;
        }
        // EnvEndDate is used as milliseconds since the epoch.
        Date date = new Date(ravKavEnvironment.EnvEndDate);

        return date;
    }

    /**
     * Returns null when the storage or the environment is missing; otherwise the issuer id
     * narrowed to int.
     */
    public Integer getEnvironmentOperator() {
        RavKavCardStorage s = getRavKavCardStorage();
        if (s == null)
            return null;
        if (s.getEnvironment() == null)
            return null;
        return (int) s.getEnvironment().EnvIssuerId;
    }


    public ArrayList<HORKProfileDate> getExpiredProfileDates() {
        CalypsoApp calypsoApp = CalypsoApp.getInstance();
        RavKavCardStorage storage = calypsoApp.getRavKavCardStorage();
        RavKavEnvironment env = storage.getEnvironment();
        if (env == null) {
            return null;
        }
        return RKParser.getExpiredProfileIds(env);
    }

    /**
     * Widens HolderNumber to long; null when there is no environment.
     */
    public Long getHolderNumber() {
        RavKavEnvironment ravKavEnvironment = getRavKavEnvironment();
        if (ravKavEnvironment == null) return null;
        return (long) ravKavEnvironment.HolderNumber;
    }

    /**
     * get all the profile dates BUT filter the ones that are already expired
     */
    public ArrayList<HORKProfileDate> getProfileIds() {
        CalypsoApp calypsoApp = CalypsoApp.getInstance();
        RavKavCardStorage storage = calypsoApp.getRavKavCardStorage();
        RavKavEnvironment env = storage.getEnvironment();
        if (env == null) {
            return null;
        }
        // Filters dates that are expired
        return RKParser.getValidProfileIds(env);
    }

    public Long getTagId() {
        return CalypsoApp.getInstance().getCardNumber();
    }

    /**
     * Builds one TransferContract for each contract with a positive ETT code. Each carries its
     * last-event priority, counter, validity and matching events. An empty list is returned if the
     * contracts, the last event or the event list is missing.
     */
    public ArrayList<TransferContract> getTransferContracts() {
        ArrayList<TransferContract> transferContracts = new ArrayList<>();

        ArrayList<RavKavContract> ravKavContracts = CalypsoApp.getInstance().getRavKavCardStorage().getContracts();
        RavKavEvent lastEvent = CalypsoApp.getInstance().getRavKavCardStorage().getLastEvent();
        ArrayList<RavKavEvent> eventsAndSpecialEvents = CalypsoApp.getInstance().getRavKavCardStorage().getEventsAndSpecialEvents();
        if (ravKavContracts == null) {
            return transferContracts;
        }

        if (lastEvent == null) {
            return transferContracts;
        }

        if (eventsAndSpecialEvents == null) {
            return transferContracts;
        }

        for (RavKavContract c : ravKavContracts) {
            // Skip contracts without an ETT code
            if (c.EttCode <= 0) {
                continue;
            }
            // Contract ids start at 1, so contract 1 reads element 0 of the priority array.
            byte lastEventContractPriority = lastEvent.EventBestContractPriority[c.getId() - 1];
            int counter = CalypsoApp.getInstance().getRavKavCardStorage().ravKavCounter.getCounterFor(c.getId());
            // Priority 14 sets the counter to 0 and valid false, priority 12 keeps both, and
            // priority 13 keeps the counter but sets valid false.
            if (lastEventContractPriority > 13) {
                // A priority above 13 hides the counter
                counter = 0;
            }

            ArrayList<RavKavEvent> events = new ArrayList<>();
            // Gathers this contract's events in storage order.
            for (RavKavEvent e : eventsAndSpecialEvents) {
                if (c.getId() == e.EventContractPointer) {
                    events.add(e);

                    int code = e.EventCode;
                    // The first matching event with code 12 or 13 is kept, and no events after it
                    // are collected.
                    if (code == 13 || code == 12) {
                        break;
                    }
                }
            }

            // The ETT code is split into decimal digits: 34 gives tens 3 and units 4.
            TransferContract.Builder builder = new TransferContract.Builder()
                    .setSaleDate(c.ContractSaleDate)
                    .setEttCodeTens(c.EttCode / 10)
                    .setEttCodeUnits(c.EttCode % 10)
                    .setPredefined(c.Predefined)
                    .setProvider(c.ContractProvider)
                    .setCustomerProfile(c.getContractCustomerProfileOr0())
                    .setValidityStartMs(c.contractValidityStartDateMs)
                    .setValidityEndMs(c.contractValidityEndDateOrDurationEndDateInMs)
                    .setCounter(counter)
                    .setValid(lastEventContractPriority < 13)
                    .setId(c.getId())
                    .setStartStation(c.ContractValidity_StartStation)
                    .setEndStation(c.ContractValidity_EndStation);

            ArrayList transferContract_events = new ArrayList<>();
            for (RavKavEvent e : events) {
                transferContract_events.add(
                        new TransferContract.EventBuilder()
                                .setFirstTimestamp(e.EventDateFirstTimeStamp)
                                .setTimestamp(e.EventDateTimeStamp)
                                .setDevice(e.EventDevice)
                                .setEventCode(e.EventCode)
                                .setTransportMean(e.EventCodeTransportMean)
                                .setServiceProvider(e.EventServiceProvider)
                                .setId(e.getId())
                                .setFareCode(e.eventTicket.FareCode)
                                .setDebitAmount(e.eventTicket.DebitAmount)
                                .setPlace(e.EventPlace)
                                .setLine(e.EventLine)
                                .build()
                );
            }

            builder.setEvents(transferContract_events);

            transferContracts.add(builder.build());
        }

        return transferContracts;
    }

    /**
     * True only if a valid-dated profile has this id and its date lies after the current moment;
     * the filtered list is fetched again for each check.
     */
    public boolean hasProfileIdWithValidDate(int profileId) {
        if (getProfileIds() == null)
            return false;

        for (HORKProfileDate p : getProfileIds()) {
            if (p.date.after(new Date()) && p.id == profileId) {
                return true;
            }
        }
        return false;
    }

    // return Boolean instead of boolean to prevent crash when value returned is null
    public Boolean isAnonymous() {
        // A missing environment gives a null result rather than false.
        Long holderNumber = getHolderNumber();

        if (holderNumber == null)
            return null;

        return RKParser.isAnonymous(holderNumber);
    }

    /**
     * Delegates to the storage singleton and reflects the last card read.
     */
    public boolean isEmpty() {
        return CalypsoApp.getInstance().getRavKavCardStorage().isEmpty();
    }

    /**
     * False when the storage or the environment is missing; otherwise true only when the holder
     * number equals the fixed value below.
     */
    public boolean isPersonalNonList() {
        RavKavCardStorage ravKavCardStorage = getRavKavCardStorage();
        if (ravKavCardStorage == null)
            return false;

        if (ravKavCardStorage.getEnvironment() == null)
            return false;

        long holderNumber = ravKavCardStorage.getEnvironment().HolderNumber;
        return holderNumber == 999999999;
    }


}
