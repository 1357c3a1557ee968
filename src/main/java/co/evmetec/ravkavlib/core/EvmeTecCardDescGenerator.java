/*
 * Builds an EvmeTecCardDesc from card data already parsed into contracts, events, counter values
 * and environment, all of which are set through the public fields before generate is called.
 * generate checks that events, environment and the card ID are present, then builds the
 * environment, the authenticated contracts and the regular events separately and passes them to
 * the EvmeTecCardDesc constructor. Contract building also reads the first element of events for
 * each contract's best-contract-priority entry, and it reads the counter list by contract id.
 * Dates are formatted as yyyy-MM-dd in UTC, and event times are reduced from milliseconds to
 * seconds.
 */
package co.evmetec.ravkavlib.core;

import co.evmetec.ravkavlib.RavKavLog;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavContract;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavEnvironment;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavEvent;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Generates EvmeTecCardDesc from card data.
 * <p>
 * This generator converts parsed RavKav card data into the EvmeTecCardDesc
 * format, which includes card ID, contracts, events and environment data.
 */
public class EvmeTecCardDescGenerator {

    /** The card ID. */
    public Long cardId;
    /** Counter values. */
    public ArrayList<Integer> counterValues;
    /** List of contracts. */
    public ArrayList<RavKavContract> contracts;
    /** List of events. */
    public ArrayList<RavKavEvent> events;
    /** Environment data. */
    public RavKavEnvironment environment;

    /**
     * Gets the card ID.
     * @return the card ID, or null
     */
    private Long getCardId() {
        return cardId;
    }

    /**
     * index is the 1-based contract id, so id 1 reads element 0. When no counter values are set,
     * every contract gets 0.
     */
    private int getCounterValue(int index) {
        return (counterValues == null) ? 0 : counterValues.get(index - 1);
    }

    private ArrayList<RavKavContract> getContracts() {
        return contracts;
    }

    private ArrayList<RavKavEvent> getEvents() {
        return events;
    }

    private RavKavEnvironment getEnvironment() {
        return environment;
    }

    /**
     * Takes element 0 of events as the last event. A list that is empty but not null makes get(0)
     * throw IndexOutOfBoundsException instead of returning null.
     */
    private RavKavEvent getLastEvent() {
        if (events == null) {
            RavKavLog.warn("EvmeTecCardDescGenerator", "getLastEvent fail no events");
            return null;
        }

        return events.get(0);
    }

    private ArrayList<EvmeTecCardDesc.Contract> buildContracts() {
        // Stays null until the first authenticated contract is added, so with none the method
        // returns null, not an empty list.
        ArrayList<EvmeTecCardDesc.Contract> evmeTecCardDescContracts = null;
        RavKavEvent lastEvent = getLastEvent();
        if (lastEvent == null) {
            return null;
        }
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // UTC keeps the formatted day the same whatever the device time zone is. Creating a new
        // formatter on each call means no SimpleDateFormat instance, which is not thread-safe, is
        // shared.
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        ArrayList<RavKavContract> contracts = getContracts();
        if (contracts == null) {
            return null;
        }
        for (RavKavContract contract : contracts) {
            // Contracts that failed authentication are left out of the result.
            if (contract.contractAuthenticated) {
                EvmeTecCardDesc.Contract evmeTecCardDescContract = new EvmeTecCardDesc.Contract();
                evmeTecCardDescContract.cardIndex = contract.getId();
                evmeTecCardDescContract.counterValue = getCounterValue(evmeTecCardDescContract.cardIndex);
                if (contract.contractCustomerProfile != null) {
                    evmeTecCardDescContract.customerProfile = contract.contractCustomerProfile.intValue();
                }
                if (contract.contractValidityEndDateOrDurationEndDateInMs != null) {
                    evmeTecCardDescContract.endDate = dateTimeFormat.format(contract.contractValidityEndDateOrDurationEndDateInMs);
                }
                // The priority array is indexed by the 1-based contract id, so contract 2 reads
                // EventBestContractPriority[1]. A value below 13 is marked valid: 12 is valid and
                // 13 is not.
                evmeTecCardDescContract.eventBcp = lastEvent.EventBestContractPriority[evmeTecCardDescContract.cardIndex - 1];
                evmeTecCardDescContract.eventBcpValid = evmeTecCardDescContract.eventBcp < 13;
                evmeTecCardDescContract.predefined = new EvmeTecCardDesc.Predefined(contract.EttCode, contract.Predefined);
                evmeTecCardDescContract.provider = contract.ContractProvider;
                evmeTecCardDescContract.saleDate = dateTimeFormat.format(contract.ContractSaleDate);
                evmeTecCardDescContract.saleDevice = contract.ContractSaleDevice;
                evmeTecCardDescContract.startDate = dateTimeFormat.format(contract.contractValidityStartDateMs);

                if (evmeTecCardDescContracts == null) {
                    evmeTecCardDescContracts = new ArrayList<>();
                }

                evmeTecCardDescContracts.add(evmeTecCardDescContract);
            }
        }
        return evmeTecCardDescContracts;
    }

    private EvmeTecCardDesc.Environment buildEnvironment() {
        RavKavEnvironment environment = getEnvironment();

        if (environment == null) {
            return null;
        }

        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        EvmeTecCardDesc.Environment evmeTecCardDescEnvironment = new EvmeTecCardDesc.Environment();
        // Zero means no birth date is set; any other value, negative ones included, is formatted.
        if (environment.HolderBirthDate != 0) {
            evmeTecCardDescEnvironment.birthDate = dateTimeFormat.format(environment.HolderBirthDate);
        }
        evmeTecCardDescEnvironment.holderNumber = environment.HolderNumber;
        // A profile is built only for a positive date, so a zero or negative date leaves that
        // profile null.
        if (environment.HolderProf1Date > 0) {
            evmeTecCardDescEnvironment.profile1 = new EvmeTecCardDesc.Profile(environment.HolderProf1Code, dateTimeFormat.format(environment.HolderProf1Date));
        }
        if (environment.HolderProf2Date > 0) {
            evmeTecCardDescEnvironment.profile2 = new EvmeTecCardDesc.Profile(environment.HolderProf2Code, dateTimeFormat.format(environment.HolderProf2Date));
        }

        return evmeTecCardDescEnvironment;
    }

    private ArrayList<EvmeTecCardDesc.Event> buildEvents() {
        ArrayList<EvmeTecCardDesc.Event> evmeTecCardDescEvents = null;
        ArrayList<RavKavEvent> events = getEvents();

        if (events == null) {
            return null;
        }

        for (RavKavEvent event : events) {
            // Special events and events without a positive service provider are skipped, so only
            // regular entries reach the description.
            if (event.isSpecialEvent()) {
                continue;
            }

            if (event.EventServiceProvider <= 0) {
                continue;
            }

            EvmeTecCardDesc.Event evmeTecCardDescEvent = new EvmeTecCardDesc.Event();
            evmeTecCardDescEvent.cardIndex = event.getId();
            evmeTecCardDescEvent.eventCodeCircumstances = event.EventCode;
            evmeTecCardDescEvent.eventCodeCircumstancesText = event.getEventCodeCircumstancesText();
            evmeTecCardDescEvent.eventCodeTransportMean = event.EventCodeTransportMean;
            evmeTecCardDescEvent.eventCodeTransportMeanText = event.getEventCodeTransportMeanText();
            evmeTecCardDescEvent.contractPointer = event.EventContractPointer;
            // Integer division drops the milliseconds, so 1234567 ms becomes 1234 s.
            evmeTecCardDescEvent.firstTimeStampSec = event.EventDateFirstTimeStamp / 1000L;
            evmeTecCardDescEvent.provider = event.EventServiceProvider;
            evmeTecCardDescEvent.timeStampSec = event.EventDateTimeStamp / 1000L;

            if (evmeTecCardDescEvents == null) {
                evmeTecCardDescEvents = new ArrayList<>();
            }

            evmeTecCardDescEvents.add(evmeTecCardDescEvent);
        }

        return evmeTecCardDescEvents;
    }

    /**
     * Generates and returns the EvmeTecCardDesc.
     * <p>
     * Returns null if required data (events, environment, cardId) is missing.
     * @return the generated EvmeTecCardDesc, or null
     */
    public EvmeTecCardDesc generate() {
        // These three checks make generate return null as soon as any required piece is missing,
        // before any building starts.
        RavKavEvent lastEvent = getLastEvent();
        if (lastEvent == null)
            return null;

        RavKavEnvironment environment = getEnvironment();
        if (environment == null)
            return null;

        Long cardId = getCardId();
        if (cardId == null)
            return null;

        EvmeTecCardDesc.Environment evmeTecCardDescEnvironment = buildEnvironment();
        // buildContracts and buildEvents may still return null when no contract is authenticated
        // or no event qualifies, and that null is passed to the constructor as it is.
        ArrayList<EvmeTecCardDesc.Contract> evmeTecCardDescContracts = buildContracts();
        ArrayList<EvmeTecCardDesc.Event> evmeTecCardDescEvents = buildEvents();

        return new EvmeTecCardDesc(cardId, evmeTecCardDescEnvironment, evmeTecCardDescContracts, evmeTecCardDescEvents);
    }
}
