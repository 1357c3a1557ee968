/*
 * Holds a card's raw files for Gson, each record as a hex string under the JSON names given by
 * SerializedName. Single-record files are set by replacing the list's content, multi-record files
 * grow by appending, and the get methods read records back by 1-based position.
 */
package co.evmetec.ravkavlib.core;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShamashCardDump {

    @SerializedName("SmartCardNumber")
    public String rkId;

    @SerializedName("Environment")
    public ArrayList<String> environment;

    @SerializedName("Counters")
    public ArrayList<String> counters;

    @SerializedName("Contracts")
    public ArrayList<String> contracts;

    @SerializedName("EventsLog")
    public ArrayList<String> events;

    @SerializedName("SpecialEvents")
    public ArrayList<String> specialEvents;

    @SerializedName("ContractList")
    public ArrayList<String> contractList;

    public ShamashCardDump() {
        environment = new ArrayList<>();
        counters = new ArrayList<>();
        contracts = new ArrayList<>();
        events = new ArrayList<>();
        specialEvents = new ArrayList<>();
        contractList = new ArrayList<>();
    }

    /**
     * Appends in call order, so record 1 must be added first for getContractAt(1) to return it.
     */
    public void appendContract(String dataHex) {
        contracts.add(dataHex);
    }

    public void appendEvent(String dataHex) {
        events.add(dataHex);
    }

    public void appendSpecialEvent(String dataHex) {
        specialEvents.add(dataHex);
    }

    /**
     * Clearing first leaves exactly one entry after the call.
     */
    public void setEnvironment(String dataHex) {
        environment.clear();
        environment.add(dataHex);
    }

    public void setContractList(String dataHex) {
        contractList.clear();
        contractList.add(dataHex);
    }

    public void setCounters(String dataHex) {
        counters.clear();
        counters.add(dataHex);
    }

    /**
     * position is 1-based; a position past the end returns null instead of throwing.
     */
    public String getContractAt(int position) {
        if (contracts == null || contracts.size() < position) {
            return null;
        }

        return contracts.get(position - 1);
    }

    public String getEventAt(int position) {
        if (events == null || events.size() < position) {
            return null;
        }

        return events.get(position - 1);
    }

    public String getSpecialEventAt(int position) {
        if (specialEvents == null || specialEvents.size() < position) {
            return null;
        }

        return specialEvents.get(position - 1);
    }

    /**
     * Only checks that five record lists exist; contractList and rkId are not checked, and empty
     * lists pass.
     */
    public boolean isValid() {
        if (environment == null) {
            return false;
        }

        if (counters == null) {
            return false;
        }

        if (contracts == null) {
            return false;
        }

        if (events == null) {
            return false;
        }

        if (specialEvents == null) {
            return false;
        }

        return true;
    }
}
