/*
 * Holds one card's raw file records and the objects decoded from them. A reader fills raw, then
 * decode turns the select response into the card number and the first counters record into
 * ravKavCounter. It turns environment, contracts, events and special events into one ravKavObjects
 * list, in that order. The getters search that list by type, so their results depend on decode
 * having run and on that order. RawCardData also lets callers patch records in place, copy them,
 * and test whether every file is blank.
 */
package co.evmetec.ravkavlib.core;

import co.evmetec.ravkavlib.RavKavLog;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavCardNumber;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavContract;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavCounter;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavEnvironment;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavEvent;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavObject;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavRawBytes;

import java.util.ArrayList;
import java.util.Arrays;

public class RavKavCardStorage {

    private static final String TAG = "RavKavCardStorage";

    public RavKavCardNumber ravkavCardNumber;
    public ArrayList<RavKavObject> ravKavObjects;
    public Integer lastContractWriteIndex;
    public RavKavCounter ravKavCounter;
    public ArrayList<RawCardData> intermediateRaw;
    public RawCardData raw;

    /**
     * One list per card file, each entry one record in read order; record n sits at list index
     * n-1, which the set methods below rely on.
     */
    public static class RawCardData {
        public ArrayList<RavKavRawBytes> environment;
        public ArrayList<RavKavRawBytes> counters;
        public ArrayList<RavKavRawBytes> contracts;
        public ArrayList<RavKavRawBytes> events;
        public ArrayList<RavKavRawBytes> specialEvents;
        public ArrayList<RavKavRawBytes> contractList;
        public  byte[] selectApplication;

        public RawCardData () {
            environment = new ArrayList<>();
            counters = new ArrayList<>();
            contracts = new ArrayList<>();
            events = new ArrayList<>();
            specialEvents = new ArrayList<>();
            contractList = new ArrayList<>();
            // Null marks a missing select response; decodeSelectApplication throws on it.
            selectApplication = null;
        }

        /**
         * True only for a record of exactly 29 bytes that are all zero, so an all-zero record of
         * another length is not blank.
         */
        private boolean isBlankRecord(byte[] record) {
            // check 29 zeros
            if (record.length != 29) {
                return false;
            }

            boolean res = true;
            for (byte b : record) {
                if (b != (byte)0) {
                    res = false;
                    break;
                }
            }

            return res;
        }

        private boolean isContractListBlank() {
            // An empty list counts as blank, and only the first record is checked, as the reader
            // stores a single contract list record.
            if (contractList.size() == 0) {
                return true;
            }
            return isBlankRecord(contractList.get(0).getBytes().toByteArray());
        }

        private boolean areContractsBlank() {
            // Every record must be blank; an empty list passes.
            for (RavKavRawBytes contract : contracts) {
                if (!isBlankRecord(contract.getBytes().toByteArray())) {
                    return false;
                }
            }
            return true;
        }

        private boolean isCounterBlank() {
            if (counters.size() == 0) {
                return true;
            }
            return isBlankRecord(counters.get(0).getBytes().toByteArray());
        }

        private boolean isEnvironmentBlank() {
            if (environment.size() == 0) {
                return true;
            }
            return isBlankRecord(environment.get(0).getBytes().toByteArray());
        }

        private boolean areEventsBlank() {
            for (RavKavRawBytes event : events) {
                if (!isBlankRecord(event.getBytes().toByteArray())) {
                    return false;
                }
            }
            return true;
        }

        private boolean areSpecialEventsBlank() {
            for (RavKavRawBytes speial : specialEvents) {
                if (!isBlankRecord(speial.getBytes().toByteArray())) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Builds a new RawCardData from each record's copy(), so changing the copy's lists leaves
         * this one as it was.
         */
        public RawCardData copy() {
            RawCardData other = new RawCardData();

            for (RavKavRawBytes environment : environment) {
                other.environment.add(environment.copy());
            }

            for (RavKavRawBytes contract : contracts)  {
                other.contracts.add(contract.copy());
            }

            for (RavKavRawBytes counter : counters) {
                other.counters.add(counter.copy());
            }

            for (RavKavRawBytes event : events) {
                other.events.add(event.copy());
            }

            for (RavKavRawBytes specialEvent : specialEvents) {
                other.specialEvents.add(specialEvent.copy());
            }

            for (RavKavRawBytes contractListItem : contractList) {
                other.contractList.add(contractListItem.copy());
            }

            // A null or zero-length select response both leave the copy's field null.
            if (selectApplication != null && selectApplication.length > 0) {
                byte[] newArr = new byte[selectApplication.length];
                System.arraycopy(selectApplication, 0,
                        newArr, 0, selectApplication.length);

                other.selectApplication = newArr;
            }

            return other;
        }

        /**
         * index is 1-based: with four contracts, index 4 replaces list position 3, while index 5
         * fails the size check and the call does nothing.
         */
        public void setContract(byte[] data, int index) {
            if (contracts.size() > index - 1) {
                // Removing and then adding at the same position keeps every other record at its
                // place.
                contracts.remove(index - 1);
                contracts.add(index - 1, new RavKavRawBytes(data));
            }
        }

        /**
         * Replaces the single contract list record; on an empty list nothing is stored.
         */
        public void setContractList(byte[] data) {
            if (contractList.size() > 0) {
                contractList.set(0, new RavKavRawBytes(data));
            }
        }

        /**
         * Uses the same 1-based index rule as setContract.
         */
        public void setSpecialEvent(byte[] data, int index) {
            if (specialEvents.size() > index - 1) {
                specialEvents.remove(index - 1);
                specialEvents.add(index - 1, new RavKavRawBytes(data));
            }
        }

        /**
         * Returns true only when every file passes its blank check, each record being 29 zero
         * bytes or the file having no records; the first non-blank file returns false.
         */
        public boolean isValid() {
            if (!isEnvironmentBlank()) {
                return false;
            }

            if (!isCounterBlank()) {
                return false;
            }

            if (!areContractsBlank()) {
                return false;
            }

            if (!areEventsBlank()) {
                return false;
            }

            if (!areSpecialEventsBlank()) {
                return false;
            }

            if (!isContractListBlank()) {
                return false;
            }

            return true;
        }

        /**
         * Replaces counters record 1 only if one was read; otherwise the data is dropped.
         */
        public void setCounters(byte[] data) {
            if (counters.size() > 0) {
                counters.set(0, new RavKavRawBytes(data));
            }
        }

        public void setEnvironment(byte[] data) {
            if (environment.size() > 0) {
                environment.set(0, new RavKavRawBytes(data));
            }
        }

        /**
         * Puts the new record first, so index 0 is the newest, and keeps at most six: with six
         * events an add makes seven and the one at index 6, the oldest, is dropped.
         */
        public void addEvent(byte[] data) {
            events.add(0, new RavKavRawBytes(data));
            if (events.size() > 6) {
                events.remove(6);
            }
        }
    }

    /**
     * Same extraction as CardReader.parseCardNumber, but a missing or too short response throws
     * instead of giving null.
     */
    private void decodeSelectApplication() throws CardException {
        // Cleared first, so a failed decode leaves no card number from an earlier read.
        ravkavCardNumber = null;
        if (raw == null || raw.selectApplication == null ||
                raw.selectApplication.length < 1) {
            throw new CardException("missing raw select application data");
        }

        if (raw.selectApplication.length <= 19) {
            // illegal application data
            throw new  CardException("fail to decode select application");
        }

        int start = 19;
        int toRead = 8;
        // The length byte at offset 18 is capped at 8: a value of 10 reads bytes 19 to 26, and
        // Arrays.copyOfRange pads with zeros if the response ends first.
        toRead = Math.min(raw.selectApplication[18] & 0xFF, toRead);
        byte[] ravKavCardId = Arrays.copyOfRange(
                raw.selectApplication, start, start + toRead);
        ravkavCardNumber = new RavKavCardNumber(1);
        ravkavCardNumber.addBytes(ravKavCardId);
    }

    private void decodeEnvironment() throws CardException {
        if (raw == null || raw.environment == null ||
                raw.environment.size() < 1) {

            throw new CardException("missing raw card environment data");
        }

        EnvironmentDecoder environmentDecoder = new EnvironmentDecoder();
        // Only the first environment record is decoded, as record 1.
        RavKavObject ravKavObject = environmentDecoder.decodeEnvironment(
                1, raw.environment.get(0).getBytes().toByteArray());
        ravKavObjects.add(ravKavObject);
    }

    private void decodeCounters() throws CardException {
        if (raw == null || raw.counters == null ||
                raw.counters.size() < 1) {

            throw new CardException("missing raw card counters data");
        }

        CounterDecoder counterDecoder = new CounterDecoder();
        // The counter object goes into its own field, not into ravKavObjects, and
        // getCounterValueFor reads it there.
        ravKavCounter = (RavKavCounter) counterDecoder.decodeCounters(
                1, raw.counters.get(0).getBytes().toByteArray());
    }

    private void decodeContracts() throws CardException {
        ContractDecoder contractDecoder = new ContractDecoder();

        // reset() on the decoder gives the number of records it expects; fewer stored records
        // throw, while extra ones are never decoded.
        if (raw == null || raw.contracts == null ||
                raw.contracts.size() < contractDecoder.reset()) {

            throw new CardException("missing raw card contracts data");
        }

        // Decodes records 1 to that count and appends them after the environment object.
        for (int i=1; i<contractDecoder.reset()+1; i++) {
            RavKavObject ravKavObject = contractDecoder.decodeContract(
                    i, raw.contracts.get(i-1).getBytes().toByteArray());
            ravKavObjects.add(ravKavObject);
        }
    }

    private void decodeEvents() throws CardException {
        EventDecoder eventDecoder = new EventDecoder(false);

        // Same count rule as contracts.
        if (raw == null || raw.events == null ||
                raw.events.size() < eventDecoder.reset()) {

            throw new CardException("missing raw card events data");
        }

        for (int i=1; i<eventDecoder.reset()+1; i++) {
            RavKavObject ravKavObject = eventDecoder.decodeEvent(
                    i, raw.events.get(i-1).getBytes().toByteArray());
            ravKavObjects.add(ravKavObject);
        }
    }

    private void decodeSpecialEvents() throws CardException {
        EventDecoder specialEventDecoder = new EventDecoder(true);

        // Special events are decoded last, so in ravKavObjects they follow the ordinary events.
        if (raw == null || raw.specialEvents == null ||
                raw.specialEvents.size() < specialEventDecoder.reset()) {

            throw new CardException("missing raw card special events data");
        }

        for (int i=1; i<specialEventDecoder.reset()+1; i++) {
            RavKavObject ravKavObject = specialEventDecoder.decodeEvent(
                    i, raw.specialEvents.get(i-1).getBytes().toByteArray());
            ravKavObjects.add(ravKavObject);
        }
    }

    /**
     * Throws on the first missing file; ravKavObjects is replaced at the start, so after a failure
     * it holds only what the earlier steps added.
     */
    public void decode() throws CardException {
        if (raw == null) {
            throw new CardException("missing raw card data");
        }

        ravKavObjects = new ArrayList<>();
        decodeSelectApplication();
        decodeEnvironment();
        decodeCounters();
        decodeContracts();
        decodeEvents();
        decodeSpecialEvents();
    }

    public EvmeTecCardDesc generateCardDesc() {
        EvmeTecCardDescGenerator generator = new EvmeTecCardDescGenerator();
        generator.environment = getEnvironment();
        generator.events = getEventsAndSpecialEvents();
        generator.contracts = getContracts();
        generator.cardId = getCardSerial();

        ArrayList<Integer> counters = new ArrayList<>();
        // Asks for contract numbers 1 to 8, giving eight values, each 0 when no counter was
        // decoded.
        for (int i=1; i<9; i++) {
            counters.add(getCounterValueFor(i));
        }

        generator.counterValues = counters;
        return generator.generate();
    }

    /**
     * Null until a card number has been parsed.
     */
    public Long getCardSerial() {
        if (ravkavCardNumber == null) {
            return null;
        }

        return ravkavCardNumber.getCardNumber();
    }

    public RavKavEvent getLastEvent() {
        if (ravKavObjects == null) {
            RavKavLog.warn(TAG, "getLastEvent:ravKavObjects == null");
            return null;
        }

        // Returns the first event in decode order; ordinary events are added before special
        // events, so an ordinary event comes first when there is one.
        for (RavKavObject ravKavObject : ravKavObjects) {
            if (ravKavObject instanceof RavKavEvent) {
                return (RavKavEvent) ravKavObject;
            }
        }

        return null;
    }

    public ArrayList<RavKavContract> getContracts() {

        if (ravKavObjects == null) {
            RavKavLog.warn(TAG, "getContracts:ravKavObjects == null");
            return null;
        }

        // Keeps contracts in record order.
        ArrayList<RavKavContract> contracts = new ArrayList<>();
        for (RavKavObject ravKavObject : ravKavObjects) {
            if (ravKavObject instanceof RavKavContract) {
                contracts.add((RavKavContract)ravKavObject);
            }
        }

        return contracts;
    }

    /**
     * Returns 0 when counters have not been decoded, so a missing counter reads the same as a
     * value of 0.
     */
    public int getCounterValueFor(int contractNumber) {
        if (ravKavCounter == null) {
            RavKavLog.warn(TAG, "getCounterValueFor: ravKavCounter == null");
            return 0;
        }

        return ravKavCounter.getCounterFor(contractNumber);
    }

    public ArrayList<RavKavEvent> getEventsAndSpecialEvents() {

        if (ravKavObjects == null) {
            RavKavLog.warn(TAG, "getEventsAndSpecialEvents:ravKavObjects == null");
            return null;
        }

        // Ordinary events come first, then special events, each in record order.
        ArrayList<RavKavEvent> eventList = new ArrayList<>();
        for (RavKavObject ravKavObject : ravKavObjects) {
            if (ravKavObject instanceof RavKavEvent) {
                eventList.add((RavKavEvent)ravKavObject);
            }
        }

        return eventList;
    }

    public RavKavEnvironment getEnvironment() {
        if (ravKavObjects == null) {
            RavKavLog.warn(TAG, "getEnvironment:ravKavObjects == null");
            return null;
        }

        for (RavKavObject ravKavObject : ravKavObjects) {
            if (ravKavObject instanceof RavKavEnvironment) {
                return (RavKavEnvironment)ravKavObject;
            }
        }

        return null;
    }

    /**
     * False both when nothing is decoded and when there is no event; otherwise the first event's
     * EventCode is compared with 15.
     */
    public boolean isCardBlocked() {
        if (ravKavObjects == null) {
            RavKavLog.warn(TAG, "isCardBlocked:ravKavObjects == null");
            return false;
        }

        RavKavEvent lastEvent = getLastEvent();
        if (lastEvent == null) {
            RavKavLog.warn(TAG, "isCardBlocked:lastEvent == null");
            return false;
        }

        return lastEvent.EventCode == 15;
    }

    /**
     * Delegates to RawCardData.isValid, so this is true only when every raw file is blank; with no
     * raw data it is false.
     */
    public boolean isEmpty() {
        if (raw == null) {
            RavKavLog.warn(TAG, "isEmpty: raw == null");
            return false;
        }

        return raw.isValid();
    }
}
