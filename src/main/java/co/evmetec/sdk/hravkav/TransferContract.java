package co.evmetec.sdk.hravkav;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Built only through ContractBuilder or read from a Parcel, since the no-argument constructor is
 * private.
 */
public class TransferContract implements Parcelable {
    public long saleDate;
    public int ettA;
    public int ettB;
    public int shareCode;
    public int provider;
    public int customerProfile;
    public int rawCounter;
    public long startDate;
    public Long endDate;
    public boolean eventValid;
    public int contractId;
    public ArrayList<Event> events;
    public long contractValidityStartStation;
    public long contractValidityEndStation;

    /**
     * The name is looked up from the ettA and ettB pair alone.
     */
    public String getContractName(Context context) {
        return RKParser.getContractNameByEtt(context, ettA, ettB);
    }

    /**
     * Returns the element at index 0, so the list order decides which event counts as last.
     * Returns null when the list is null or empty.
     */
    public Event getLastEvent() {
        if (events == null || events.size() < 1)
            return null;

        return  events.get(0);
    }

    /**
     * writeToParcel and the Parcel constructor must list the fields in the same order. Otherwise
     * every later field is read into the wrong member.
     */
    public static class Event implements Parcelable {
        public int sequence;
        public long timestamp;
        public long endTimestamp;
        public int count;
        public int operatorCode;
        public int deviceCode;
        public int stationCode;
        public int typeCode;
        public int amount;
        public int balance;
        public int flags;

        /**
         * Read order mirrors writeToParcel: two longs, then nine ints ending with flags.
         */
        protected Event(Parcel in) {
            timestamp = in.readLong();
            endTimestamp = in.readLong();
            typeCode = in.readInt();
            stationCode = in.readInt();
            operatorCode = in.readInt();
            deviceCode = in.readInt();
            amount = in.readInt();
            balance = in.readInt();
            sequence = in.readInt();
            count = in.readInt();
            flags = in.readInt();
        }

        public static final Creator<Event> CREATOR = new Creator<Event>() {
            @Override
            public Event createFromParcel(Parcel in) {
                return new Event(in);
            }

            @Override
            public Event[] newArray(int size) {
                return new Event[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(timestamp);
            dest.writeLong(endTimestamp);
            dest.writeInt(typeCode);
            dest.writeInt(stationCode);
            dest.writeInt(operatorCode);
            dest.writeInt(deviceCode);
            dest.writeInt(amount);
            dest.writeInt(balance);
            dest.writeInt(sequence);
            dest.writeInt(count);
            // The parameter named flags shadows the field, hence this.flags.
            dest.writeInt(this.flags);
        }

        /**
         * Used by EventBuilder, which copies every field into the new Event.
         */
        public Event() { }
    }


    /**
     * Fields that are never set stay 0 in the built Event.
     */
    public static class EventBuilder {
        private int sequence;
        private long timestamp;
        private long endTimestamp;
        private int count;

        private int deviceCode;
        private int stationCode;
        private int typeCode;
        private int amount;
        private int balance;
        private int operatorCode;
        private int flags;

        public EventBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public EventBuilder setEndTimestamp(long timestamp) {
            this.endTimestamp = timestamp;
            return this;
        }
        public EventBuilder setOperatorCode(int operatorCode) {
            this.operatorCode = operatorCode;
            return this;
        }

        public EventBuilder setTypeCode(int typeCode) {
            this.typeCode = typeCode;
            return this;
        }

        public EventBuilder setAmount(int amount) {
            this.amount = amount;
            return this;
        }

        public EventBuilder setFlags(int flags) {
            this.flags = flags;
            return this;
        }
        public EventBuilder setCount(int count) {
            this.count = count;
            return this;
        }
        public EventBuilder setDeviceCode(int deviceCode) {
            this.deviceCode = deviceCode;
            return this;
        }

        public EventBuilder setBalance(int balance) {
            this.balance = balance;
            return this;
        }

        public EventBuilder setSequence(int sequence) {
            this.sequence = sequence;
            return this;
        }

        public EventBuilder setStationCode(int stationCode) {
            this.stationCode = stationCode;
            return this;
        }

        public Event build() {
            Event e = new Event();
            e.timestamp = timestamp;
            e.endTimestamp = endTimestamp;
            e.typeCode = typeCode;
            e.stationCode = stationCode;
            e.operatorCode = operatorCode;
            e.deviceCode = deviceCode;
            e.amount = amount;
            e.balance = balance;
            e.sequence = sequence;
            e.count = count;
            e.flags = flags;
            return e;
        }
    }

    /**
     * Fields that are never set keep their defaults: 0, false, and null for endDate and events.
     * build() checks nothing, so an ettA that was never set stays 0 even though setEttA rejects
     * it.
     */
    public static class ContractBuilder {
        private long saleDate;
        private int ettA;
        private int ettB;
        private int shareCode;
        private int provider;
        private int customerProfile;
        private int rawCounter;
        private long startDate;
        private Long endDate;
        private boolean eventValid;
        private int contractId;
        private long contractValidityStartStation;
        private long contractValidityEndStation;
        ArrayList<Event> events;

        /**
         * The short is widened to int, and negative values keep their sign.
         */
        public ContractBuilder setCustomerProfile(short customerProfile) {
            this.customerProfile = customerProfile;
            return this;
        }

        /**
         * ettA must be at least 1.
         */
        public ContractBuilder setEttA(int ettA) {
            if (ettA < 1)
                throw new IllegalArgumentException("invalid ettA code " + ettA);
            this.ettA = ettA;
            return this;
        }

        public ContractBuilder setSaleDate(long saleDate) {
            this.saleDate = saleDate;
            return this;
        }

        public ContractBuilder setRawCounter(int rawCounter) {
            this.rawCounter = rawCounter;
            return this;
        }

        public ContractBuilder setShareCode(int shareCode) {
            this.shareCode = shareCode;
            return this;
        }

        public ContractBuilder setProvider(short provider) {
            this.provider = provider;
            return this;
        }

        /**
         * null is accepted and survives parceling.
         */
        public ContractBuilder setEndDate(Long endDate) {
            this.endDate = endDate;
            return this;
        }
        /**
         * Unlike ettA, an ettB of 0 is accepted; only negative values are rejected.
         */
        public ContractBuilder setEttB(int ettB) {
            if (ettB < 0)
                throw new IllegalArgumentException("invalid ettB code " + ettB);
            this.ettB = ettB;
            return this;
        }

        public ContractBuilder setStartDate(long startDate) {
            this.startDate = startDate;
            return this;
        }

        public ContractBuilder setEventValid(boolean eventValid) {
            this.eventValid = eventValid;
            return this;
        }

        public ContractBuilder setContractValidityStartStation(long contractValidityStartStation) {
            this.contractValidityStartStation = contractValidityStartStation;
            return this;
        }

        public ContractBuilder setContractId(int contractId) {
            this.contractId = contractId;
            return this;
        }

        public ContractBuilder setContractValidityEndStation(long contractValidityEndStation) {
            this.contractValidityEndStation = contractValidityEndStation;
            return this;
        }

        /**
         * Returns void, so this setter cannot be chained with the others.
         */
        public void setEvents(ArrayList<Event> events) {
            this.events = events;
        }

        public TransferContract build() {
            TransferContract t = new TransferContract();
            t.saleDate = saleDate;
            t.ettA = ettA;
            t.ettB = ettB;
            t.shareCode = shareCode;
            t.provider = provider;
            t.customerProfile = customerProfile;
            t.rawCounter = rawCounter;
            t.startDate = startDate;
            t.endDate = endDate;
            t.eventValid = eventValid;
            t.contractId = contractId;
            t.contractValidityStartStation = contractValidityStartStation;
            t.contractValidityEndStation = contractValidityEndStation;
            // The list is shared, not copied, so later changes made through the builder's list
            // show in the contract.
            t.events = events;
            return t;
        }
    }

    private TransferContract() {
    }

    /**
     * Read order must match writeToParcel field for field. A new field has to go in the same place
     * in both.
     */
    protected TransferContract(Parcel in) {
        saleDate = in.readLong();
        ettA = in.readInt();
        ettB = in.readInt();
        shareCode = in.readInt();
        provider = in.readInt();
        customerProfile = in.readInt();
        rawCounter = in.readInt();
        startDate = in.readLong();
        // readValue pairs with writeValue and gives back null when endDate was null.
        endDate = (Long) in.readValue(Long.class.getClassLoader());
        // The boolean travels as one byte, 1 for true and 0 for false.
        eventValid = in.readByte() != 0;
        contractId = in.readInt();
        // Elements are rebuilt through Event.CREATOR, found with this class loader. A null list
        // written by writeList comes back as null.
        events = in.readArrayList(Event.class.getClassLoader());
        contractValidityStartStation = in.readLong();
        contractValidityEndStation = in.readLong();
    }

    public static final Creator<TransferContract> CREATOR = new Creator<TransferContract>() {
        @Override
        public TransferContract createFromParcel(Parcel in) {
            return new TransferContract(in);
        }

        @Override
        public TransferContract[] newArray(int size) {
            return new TransferContract[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(saleDate);
        dest.writeInt(ettA);
        dest.writeInt(ettB);
        dest.writeInt(shareCode);
        dest.writeInt(provider);
        dest.writeInt(customerProfile);
        dest.writeInt(rawCounter);
        dest.writeLong(startDate);
        // writeValue tags the value with its type, so a null endDate can be written and read back.
        dest.writeValue(endDate);
        dest.writeByte((byte) (eventValid ? 1 : 0));
        dest.writeInt(contractId);
        // Each Event is written as a tagged Parcelable, and a null list is written as a length of
        // -1.
        dest.writeList(events);
        dest.writeLong(contractValidityStartStation);
        dest.writeLong(contractValidityEndStation);
    }
}
