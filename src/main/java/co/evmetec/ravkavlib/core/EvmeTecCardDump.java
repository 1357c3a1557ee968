/*
 * Gson-serialisable container for a card's records as hex strings. Each multi-record field holds
 * fixed-width records joined end to end. The append methods build these strings up, and the index
 * accessors cut single records back out of them by position. isValid checks that each required
 * field holds at least one full record.
 */
package co.evmetec.ravkavlib.core;

import com.google.gson.annotations.SerializedName;

public class EvmeTecCardDump {
    /**
     * Width of each record slot in hex characters: record n (counting from 1) covers characters
     * (n-1)*58 up to n*58.
     */
    private static final int HEX_RECORD_LENGTH = 58;

    @SerializedName("rk_id")
    public long rkId;
    @SerializedName("environment")
    public String environment;
    @SerializedName("contracts")
    public String contracts;
    @SerializedName("events")
    public String events;
    @SerializedName("special_events")
    public String specialEvents;
    @SerializedName("counters")
    public String counters;
    @SerializedName("contract_list")
    public String contractList;

    /**
     * Each of the five checked fields must be at least one record long, so a 57-character field
     * fails; contractList is not checked.
     */
    public boolean isValid() {
        // Verify that everything that should be present is present
        if (!hasAtLeastOneRecord(this.environment)) {
            return false;
        } else if (!hasAtLeastOneRecord(this.counters)) {
            return false;
        } else if (!hasAtLeastOneRecord(this.contracts)) {
            return false;
        } else if (!hasAtLeastOneRecord(this.events)) {
            return false;
        } else if (!hasAtLeastOneRecord(this.specialEvents)) {
            return false;
        }

        // Otherwise, the card is valid
        return true;
    }

    /**
     * The first append starts the string from null; callers must pass whole records, or later
     * index lookups read across record boundaries.
     */
    public void appendContract(String contract) {
        if (this.contracts != null) {
            this.contracts += contract;
        } else {
            this.contracts = contract;
        }
    }

    public void appendEvent(String event) {
        if (this.events != null) {
            this.events += event;
        } else {
            this.events = event;
        }
    }

    public void appendSpecialEvent(String specialEvent) {
        if (this.specialEvents != null) {
            this.specialEvents += specialEvent;
        } else {
            this.specialEvents = specialEvent;
        }
    }

    public String getContractAt(int index) {
        // For index 2, start is 58 and end is 116. The method returns null if the string is too
        // short, and an index of 0 or less gives a negative start, so substring throws.
        int start = (index - 1) * HEX_RECORD_LENGTH;
        int end = start + HEX_RECORD_LENGTH;
        if (this.contracts.length() < end) {
            return null;
        }
        return this.contracts.substring(start, end);
    }

    public String getEventAt(int index) {
        int start = (index - 1) * HEX_RECORD_LENGTH;
        int end = start + HEX_RECORD_LENGTH;
        if (this.events.length() < end) {
            return null;
        }
        return this.events.substring(start, end);
    }

    public String getSpecialEventAt(int index) {
        int start = (index - 1) * HEX_RECORD_LENGTH;
        int end = start + HEX_RECORD_LENGTH;
        if (this.specialEvents.length() < end) {
            return null;
        }
        return this.specialEvents.substring(start, end);
    }

    /**
     * Checks only the length: the content is not checked for valid hex, and the length need not be
     * a multiple of the record width.
     */
    private static boolean hasAtLeastOneRecord(final String value) {
        if (value == null || value.length() < HEX_RECORD_LENGTH) {
            return false;
        }

        return true;
    }
}
