/*
 * Carries a contract record and its list of events as public fields. Instances are built through
 * Builder and EventBuilder and passed between Android components as a Parcelable. The private
 * constructor leaves two ways to get an instance: Builder.build, which copies the builder's
 * values, and CREATOR, which reads them back in the exact order writeToParcel wrote them. Event
 * follows the same pattern for each entry of the events list, and that list is parcelled inside
 * the contract. The contract name comes from RKParser, keyed by the two ETT codes.
 */
package co.evmetec.sdk.hravkav;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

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
     * Delegates to RKParser with both ETT parts and passes the context through unchanged.
     */
    public String getContractName(Context context) {
        return RKParser.getContractNameByEtt(context, ettA, ettB);
    }

    /**
     * Returns element 0 as the last event, so the list is read as newest first; a null list and an
     * empty list both give null.
     */
    public Event getLastEvent() {
        if (events == null || events.size() < 1)
            return null;

        return  events.get(0);
    }

    /**
     * One entry of the events list, with fields filled either by EventBuilder.build or from a
     * Parcel.
     */
    public static class Event implements Parcelable {
        public int eventId;
        public long timestamp;
        public long firstTimestamp;
        public int count;
        public int serviceProvider;
        public int device;
        public int place;
        public int eventCode;
        public int debitAmount;
        public int balance;
        public int flags;
        public int transportMean;
        public int fareCode;
        public int line;

        /**
         * Read order mirrors writeToParcel: two longs, then twelve ints.
         */
        protected Event(Parcel in) {
            timestamp = in.readLong();
            firstTimestamp = in.readLong();
            eventCode = in.readInt();
            place = in.readInt();
            serviceProvider = in.readInt();
            device = in.readInt();
            debitAmount = in.readInt();
            balance = in.readInt();
            eventId = in.readInt();
            count = in.readInt();
            flags = in.readInt();
            transportMean = in.readInt();
            fareCode = in.readInt();
            line = in.readInt();
        }

        /**
         * Parcelable needs this static field; Android uses it to rebuild Event instances through
         * the Parcel constructor.
         */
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
            // Returning 0 declares that the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Changing the order or the type on one side without the other shifts every later
            // field, so each value would be read into the wrong member.
            dest.writeLong(timestamp);
            dest.writeLong(firstTimestamp);
            dest.writeInt(eventCode);
            dest.writeInt(place);
            dest.writeInt(serviceProvider);
            dest.writeInt(device);
            dest.writeInt(debitAmount);
            dest.writeInt(balance);
            dest.writeInt(eventId);
            dest.writeInt(count);
            // this. is needed because the flags parameter shadows the field; without it the parcel
            // flags would be written instead.
            dest.writeInt(this.flags);
            dest.writeInt(transportMean);
            dest.writeInt(fareCode);
            dest.writeInt(line);
        }

        /**
         * Used by EventBuilder.build; every field stays at its zero default until it is assigned.
         */
        public Event() { }
    }


    /**
     * Collects event values through chained setters that each return this; any value that is never
     * set stays 0 in the built Event.
     */
    public static class EventBuilder {
        private int eventId;
        private long timestamp;
        private long firstTimestamp;
        private int count;

        private int device;
        private int place;
        private int eventCode;
        private int debitAmount;
        private int balance;
        private int serviceProvider;
        private int flags;
        private int transportMean;
        private int fareCode;
        private int line;

        public EventBuilder setTransportMean(int transportMean) {
            this.transportMean = transportMean;
            return this;
        }

        public EventBuilder setFareCode(int fareCode) {
            this.fareCode = fareCode;
            return this;
        }

        public EventBuilder setLine(int line) {
            this.line = line;
            return this;
        }

        public EventBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Sets firstTimestamp, even though the parameter is named timestamp.
         */
        public EventBuilder setFirstTimestamp(long timestamp) {
            this.firstTimestamp = timestamp;
            return this;
        }
        public EventBuilder setServiceProvider(int serviceProvider) {
            this.serviceProvider = serviceProvider;
            return this;
        }

        public EventBuilder setEventCode(int eventCode) {
            this.eventCode = eventCode;
            return this;
        }

        public EventBuilder setDebitAmount(int debitAmount) {
            this.debitAmount = debitAmount;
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
        public EventBuilder setDevice(int device) {
            this.device = device;
            return this;
        }

        public EventBuilder setBalance(int balance) {
            this.balance = balance;
            return this;
        }

        public EventBuilder setId(int eventId) {
            this.eventId = eventId;
            return this;
        }

        public EventBuilder setPlace(int place) {
            this.place = place;
            return this;
        }

        /**
         * Each call creates a new Event, so one builder can produce several events that differ
         * only in the values changed between calls.
         */
        public Event build() {
            Event e = new Event();
            e.timestamp = timestamp;
            e.firstTimestamp = firstTimestamp;
            e.eventCode = eventCode;
            e.place = place;
            e.serviceProvider = serviceProvider;
            e.device = device;
            e.debitAmount = debitAmount;
            e.balance = balance;
            e.eventId = eventId;
            e.count = count;
            e.flags = flags;
            e.transportMean = transportMean;
            e.fareCode = fareCode;
            e.line = line;
            return e;
        }
    }

    /**
     * Collects contract values through chained setters; no field is required, so build accepts any
     * subset and leaves the rest at 0, false or null.
     */
    public static class Builder {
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
        /**
         * Package-private and set only through setEvents.
         */
        ArrayList<Event> events;

        public Builder setCustomerProfile(int customerProfile) {
            this.customerProfile = customerProfile;
            return this;
        }

        /**
         * Values below 1 throw IllegalArgumentException and leave the previous value in place; for
         * example, 0 throws, while 1 is stored.
         */
        public Builder setEttCodeTens(int ettA) {
            if (ettA < 1)
                throw new IllegalArgumentException("invalid ettA code " + ettA);
            this.ettA = ettA;
            return this;
        }

        public Builder setSaleDate(long saleDate) {
            this.saleDate = saleDate;
            return this;
        }

        public Builder setCounter(int rawCounter) {
            this.rawCounter = rawCounter;
            return this;
        }

        /**
         * Stores the value in shareCode.
         */
        public Builder setPredefined(int shareCode) {
            this.shareCode = shareCode;
            return this;
        }

        /**
         * Takes a short that is widened to the int field, so the provider can only range from
         * -32768 to 32767.
         */
        public Builder setProvider(short provider) {
            this.provider = provider;
            return this;
        }

        /**
         * A boxed Long, so the end can be left null; the value is stored as given, with no
         * conversion.
         */
        public Builder setValidityEndMs(Long endDate) {
            this.endDate = endDate;
            return this;
        }
        /**
         * Accepts 0 and above, unlike setEttCodeTens, which needs at least 1.
         */
        public Builder setEttCodeUnits(int ettB) {
            if (ettB < 0)
                throw new IllegalArgumentException("invalid ettB code " + ettB);
            this.ettB = ettB;
            return this;
        }

        public Builder setValidityStartMs(long startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder setValid(boolean eventValid) {
            this.eventValid = eventValid;
            return this;
        }

        public Builder setStartStation(long contractValidityStartStation) {
            this.contractValidityStartStation = contractValidityStartStation;
            return this;
        }

        public Builder setId(int contractId) {
            this.contractId = contractId;
            return this;
        }

        public Builder setEndStation(long contractValidityEndStation) {
            this.contractValidityEndStation = contractValidityEndStation;
            return this;
        }

        /**
         * Returns void, so it must be called as its own statement rather than in a setter chain;
         * the list object itself is kept.
         */
        public void setEvents(ArrayList<Event> events) {
            this.events = events;
        }

        /**
         * build does no checks of its own: the range checks happen in the ETT setters, so ETT
         * codes that are never set stay 0.
         */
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
            // The built contract shares the list object with the builder, so a later change to
            // that list shows in both.
            t.events = events;
            return t;
        }
    }

    /**
     * Private, so instances come only from Builder.build or from the Parcel constructor through
     * CREATOR.
     */
    private TransferContract() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added to one method
     * must be added at the same position in the other.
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
        // readValue pairs with writeValue and can return null, which keeps an unset end date
        // unset.
        endDate = (Long) in.readValue(Long.class.getClassLoader());
        // The boolean travels as one byte: 1 for true and 0 for false.
        eventValid = in.readByte() != 0;
        contractId = in.readInt();
        // Event's class loader lets the list's Parcelable entries be rebuilt through
        // Event.CREATOR.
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
        // Uses writeValue rather than writeLong because endDate may be null.
        dest.writeValue(endDate);
        dest.writeByte((byte) (eventValid ? 1 : 0));
        dest.writeInt(contractId);
        // writeList writes each Event through its own writeToParcel; a null list is read back as
        // null.
        dest.writeList(events);
        dest.writeLong(contractValidityStartStation);
        dest.writeLong(contractValidityEndStation);
    }
}
