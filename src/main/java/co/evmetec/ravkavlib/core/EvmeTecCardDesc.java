/*
 * Gson-annotated data model for a card in readable form: a card serial, an environment with two
 * profiles and a birth date, and lists of contracts and events. The SerializedName annotations set
 * the JSON keys, which differ from the Java field names. The classes hold no logic, and the
 * constructor assigns its arguments directly.
 */
package co.evmetec.ravkavlib.core;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EvmeTecCardDesc {
    @SerializedName("card_serial")
    public Long cardSerial;
    @SerializedName("environment")
    public Environment environment;
    @SerializedName("contracts")
    public ArrayList<Contract> contracts;
    @SerializedName("events")
    public ArrayList<Event> events;

    public EvmeTecCardDesc(Long card_serial, Environment environment, ArrayList<Contract> contracts, ArrayList<Event> events) {
        this.environment = environment;
        this.contracts = contracts;
        this.events = events;
        this.cardSerial = card_serial;
    }

    /**
     * One contract record; customerProfile is an Integer rather than an int, so it can be null,
     * and by default Gson leaves null fields out of its JSON output.
     */
    public static final class Contract {
        @SerializedName("card_index")
        public int cardIndex;
        @SerializedName("event_best_contract_priority")
        public int eventBcp;
        @SerializedName("event_best_contract_priority_valid")
        public boolean eventBcpValid;
        @SerializedName("counter_value")
        public int counterValue;
        /**
         * The dates are kept as strings, so their format is whatever the code that fills them
         * uses.
         */
        @SerializedName("sale_date_only")
        public String saleDate;
        @SerializedName("sale_device")
        public int saleDevice;
        @SerializedName("provider")
        public int provider;
        @SerializedName("customer_profile")
        public Integer customerProfile;
        @SerializedName("start_date_only")
        public String startDate;
        @SerializedName("end_date_only")
        public String endDate;
        @SerializedName("predefined")
        public Predefined predefined;
    }

    /**
     * Package-private, so only code in this package can build it; both fields are set only through
     * the constructor.
     */
    final static class Predefined {
        @SerializedName("ett")
        int ett;
        @SerializedName("share_code")
        int shareCode;

        public Predefined(int ett, int shareCode) {
            this.ett = ett;
            this.shareCode = shareCode;
        }
    }

    /**
     * Package-private event record, so its fields can be set only from within this package. The
     * transport mean and the circumstances each appear twice, once as a numeric code and once as
     * text.
     */
    static final class Event {
        @SerializedName("contract_pointer")
        int contractPointer;
        @SerializedName("event_code_transport_mean")
        int eventCodeTransportMean;
        @SerializedName("event_code_transport_mean_text")
        String eventCodeTransportMeanText;
        @SerializedName("event_code_circumstances")
        int eventCodeCircumstances;
        @SerializedName("event_code_circumstances_text")
        String eventCodeCircumstancesText;
        @SerializedName("first_time_stamp_sec")
        long firstTimeStampSec;
        @SerializedName("time_stamp_sec")
        long timeStampSec;
        @SerializedName("provider")
        int provider;
        @SerializedName("card_index")
        int cardIndex;
    }

    /**
     * Holds the holder number, two profiles and a birth date string.
     */
    public final static class Environment {
        @SerializedName("holder_number")
        public int holderNumber;
        @SerializedName("profile1")
        public Profile profile1;
        @SerializedName("profile2")
        public Profile profile2;
        @SerializedName("birthDate")
        public String birthDate;
    }

    /**
     * Pairs a numeric code with a date string; both are set only through the constructor.
     */
    public final static class Profile {
        @SerializedName("code")
        public int code;
        @SerializedName("date_only")
        public String dateOnly;

        public Profile(int code, String dateOnly) {
            this.code = code;
            this.dateOnly = dateOnly;
        }
    }
}
