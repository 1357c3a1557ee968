/*
 * Keeps one shared instance that holds the card's storage (raw records and decoded values) and the
 * results of the last open-transaction exchange, and turns that data into hex dumps. reset
 * replaces the storage; setListener replays a recorded list of writes onto the raw data, takes a
 * snapshot after each event write, and then decodes again. The setters store values that
 * OpenTransaction writes and callers read back through the matching getters, and getCardInfo hands
 * its value out only once. Most dump methods dereference ravKavCardStorage and its raw data
 * without null checks, so both must be set before those methods are called.
 */
package co.evmetec.ravkavlib.core;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.LogI;
import co.evmetec.ravkavlib.RavKavLog;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavCardNumber;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavRawBytes;

import java.util.ArrayList;

public class CalypsoApp implements CalypsoAppInterface {
    /**
     * Created eagerly in the static initializer when the class loads, so getInstance never returns
     * null.
     */
    private static CalypsoApp instance;

    /**
     * OpenTransaction sets this to null at the start of every call, and sets it to the parsed
     * pointer only when the response channel id is -1; getOpenTransactionInPtrResult reads it
     * back.
     */
    private Integer openTransactionResult;
    /**
     * Holds the channel id from the last parsed open-transaction response, as passed to setStatus.
     */
    private int transactionType;
    private RavKavCardStorage ravKavCardStorage;
    private CardInfo cardInfo;
    private boolean enabled;

    public static String getVersion() {
        // OpenTransaction sends this string as the library version in every open-transaction
        // request.
        return "1.10";
    }

    static {
        instance = new CalypsoApp();
    }

    public static CalypsoApp getInstance() {
        return instance;
    }

    @Override
    public void reset() {
        // Replaces the storage as a whole, which drops the raw data, the intermediate snapshots
        // and the last contract write index.
        ravKavCardStorage = new RavKavCardStorage();
    }

    @Override
    public void setStatus(int status) {
        transactionType = status;
    }

    @Override
    public void setListener(ApduRecorder apduRecorder) {
        RavKavLog.debug("CalypsoApp", "postWriteUpdate");
        // Returns silently when nothing was recorded or the storage has no raw data, but the
        // storage itself must already exist (reset called), because it is dereferenced without a
        // check.
        if (apduRecorder == null || apduRecorder.entries == null) {
            return;
        }
        RavKavCardStorage.RawCardData rawCardData = getRavKavCardStorage().raw;
        if (rawCardData == null) {
            return;
        }
        // Clears results from any earlier replay, so the snapshots and the contract index describe
        // only this recording.
        getRavKavCardStorage().intermediateRaw = null;
        getRavKavCardStorage().lastContractWriteIndex = null;
        boolean shouldSaveRaw = false;

        // Entries change rawCardData in place, in their recorded order. For entries [contract,
        // event, counters], one snapshot is taken; it holds the contract and event writes but not
        // the counters. If an event write is the last entry, no snapshot is taken for it.
        for (ApduRecorder.Entry entry : apduRecorder.entries) {
            // After an event write, keep a snapshot of the card state before applying the next entry
            if (shouldSaveRaw) {
                if (getRavKavCardStorage().intermediateRaw == null) {
                    getRavKavCardStorage().intermediateRaw = new ArrayList<>();
                }
                // Stores rawCardData.copy() rather than the live object, because later entries
                // keep changing the live object.
                getRavKavCardStorage().intermediateRaw.add(rawCardData.copy());
                shouldSaveRaw = false;
            }

            // Entry types with no case here are skipped without any error.
            switch (entry.type) {
                case 1:
                    rawCardData.setEnvironment(entry.payload);
                    break;
                case 0:
                    // Only contract writes record an index, and the last one wins;
                    // lastContractDump reads this index as 1-based.
                    getRavKavCardStorage().lastContractWriteIndex = entry.index;
                    rawCardData.setContract(entry.payload, entry.index);
                    break;
                case 2:
                    rawCardData.addEvent(entry.payload);
                    shouldSaveRaw = true;
                    break;
                case 3:
                    rawCardData.setSpecialEvent(entry.payload, entry.index);
                    break;
                case 4:
                    rawCardData.setCounters(entry.payload);
                    break;
                case 5:
                    rawCardData.setContractList(entry.payload);
            }
        }
        // A decode failure is only logged, so the raw data keeps the applied writes and the caller
        // gets no error.
        try {
            getRavKavCardStorage().decode();
        } catch (CardException e) {
            RavKavLog.warnWithThrowable("CalypsoApp", e);
        }
    }

    @Override
    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    @Override
    public void setTimeout(Integer openTransactionResult) {
        this.openTransactionResult = openTransactionResult;
    }

    @Override
    public void setDebugMode(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getStatus() {
        return transactionType;
    }

    @Override
    public String getSessionId() {
        // Returns null when there is no storage or no raw data; OpenTransaction treats that as a
        // failure before it contacts the server.
        if (ravKavCardStorage == null || ravKavCardStorage.raw == null) {
            return null;
        }
        // Joins the hex of every record, with no separators, in a fixed order: environment,
        // contracts, events, special events, counters. The contract list is not included.
        ArrayList<RavKavRawBytes> records = new ArrayList<RavKavRawBytes>();
        records.addAll(ravKavCardStorage.raw.environment);
        records.addAll(ravKavCardStorage.raw.contracts);
        records.addAll(ravKavCardStorage.raw.events);
        records.addAll(ravKavCardStorage.raw.specialEvents);
        records.addAll(ravKavCardStorage.raw.counters);
        StringBuilder sb = new StringBuilder();
        for (RavKavRawBytes record : records) {
            sb.append(HexUtil.toHex(record.getBytes().toByteArray()));
        }
        return sb.toString();
    }

    public String contractDump(int type) {
        // Each dump method builds a new generator over the current raw data, so it reflects the
        // latest replay.
        CardDumpGenerator g = new CardDumpGenerator(this.ravKavCardStorage.raw);
        return g.getContract(type);
    }

    public String contractListDump() {
        CardDumpGenerator g = new CardDumpGenerator(this.ravKavCardStorage.raw);
        return g.getContractList();
    }

    @Deprecated
    public String contractListDump(int index) {
        // The index is 1-based, so index 1 reads element 0; an index outside the list throws
        // IndexOutOfBoundsException.
        return HexUtil.toHex(getRavKavCardStorage().raw.contractList.get(index - 1).getBytes().toByteArray());
    }

    public String counterDump() {
        CardDumpGenerator g = new CardDumpGenerator(this.ravKavCardStorage.raw);
        return g.getCounters();
    }

    @Override
    public CardInfo getCardInfo() {
        // The value can be read only once: a second call returns null until setCardInfo is called
        // again.
        CardInfo tmp = cardInfo;
        cardInfo = null;
        return tmp;
    }

    public String environmentDump() {
        CardDumpGenerator g = new CardDumpGenerator(this.ravKavCardStorage.raw);
        return g.getEnvironment();
    }

    public String eventDump(int index) {
        CardDumpGenerator g = new CardDumpGenerator(this.ravKavCardStorage.raw);
        return g.getEvent(index);
    }

    public String specialEventDump(int index) {
        CardDumpGenerator g = new CardDumpGenerator(this.ravKavCardStorage.raw);
        return g.getSpecialEvent(index);
    }

    public EvmeTecCardDump getCardDumpEvmeTec() {
        return new CardDumpGenerator(this.ravKavCardStorage.raw, getCardNumber()).toEvmeTecCardDump();
    }

    public ShamashCardDump getCardDumpShamash() {
        return new CardDumpGenerator(this.ravKavCardStorage.raw, getCardNumber()).toShamashCardDump();
    }

    @Override
    public Long getCardNumber() {
        // Returns null when reset was never called or the storage has no card number yet.
        if (ravKavCardStorage == null) {
            return null;
        }

        RavKavCardNumber cardNumber = ravKavCardStorage.ravkavCardNumber;
        if (cardNumber == null) {
            return null;
        }
        return cardNumber.getCardNumber();
    }

    public ArrayList<EvmeTecCardDump> getExtraCardDumpsEvmeTec() {
        // Returns null rather than an empty list when there are no snapshots; otherwise it returns
        // one dump per snapshot, in the order the snapshots were taken.
        if (ravKavCardStorage.intermediateRaw == null || ravKavCardStorage.intermediateRaw.size() < 1) {
            return null;
        }

        ArrayList<EvmeTecCardDump> ret = new ArrayList<EvmeTecCardDump>();
        for (RavKavCardStorage.RawCardData intermediatePacket : ravKavCardStorage.intermediateRaw) {
            ret.add(new CardDumpGenerator(intermediatePacket, getCardNumber()).toEvmeTecCardDump());
        }
        return ret;
    }

    public Integer getLastContractIndex() {
        return getRavKavCardStorage().lastContractWriteIndex;
    }

    public String lastContractDump() {
        if (getRavKavCardStorage().lastContractWriteIndex == null) {
            return null;
        }
        // The stored index is 1-based, so index 3 reads contracts element 2; the method returns
        // null when the last replay had no contract write.
        return HexUtil.toHex(getRavKavCardStorage().raw.contracts.get(getRavKavCardStorage().lastContractWriteIndex - 1).getBytes().toByteArray());
    }

    public Integer getOpenTransactionInPtrResult() {
        return openTransactionResult;
    }

    @Override
    public RavKavCardStorage getRavKavCardStorage() {
        return ravKavCardStorage;
    }

    public void setEnableLoggin(boolean enable) {
        // Sets a static flag on RavKavLog, so it changes logging for every user of that class, not
        // just this instance.
        RavKavLog.enabled = enable;
    }

    public void setLogger(LogI logger) {
        RavKavLog.setLogger(logger);
    }
}
