/*
 * Gson model of a card: its serial, an environment block, contracts and events. @SerializedName
 * maps each JSON key, sometimes to a different Kotlin name, such as start_date_only to startDate.
 * Only events is var, so that list can be replaced after parsing.
 */
package co.evmetec.profilelibrary.network

import com.google.gson.annotations.SerializedName

/**
 * Raw data structure describing the card: environment, contracts and events.
 */
class EvmeTecCardDesc(
    @SerializedName("card_serial")
    val cardSerial: Long,

    @SerializedName("environment")
    val environment: Environment,

    @SerializedName("contracts")
    val contracts: ArrayList<Contract>,

    @SerializedName("events")
    var events: ArrayList<Event>
) {

    /**
     * Every field has a default, so keys missing from the JSON give null profiles and a holder
     * number of 0.
     */
    class Environment(
        @SerializedName("profile1")
        val profile1: Profile? = null,

        @SerializedName("profile2")
        val profile2: Profile? = null,

        @SerializedName("holder_number")
        val holderNumber: Int = 0,

        @SerializedName("birthDate")
        val birthDate: String? = null,
    )

    /**
     * Unlike the other nested classes, this one has no defaults, so both code and date_only are
     * expected in the JSON.
     */
    class Profile(

        @SerializedName("code")
        var code: Int,

        @SerializedName("date_only")
        var dateOnly: String
    )

    /**
     * This is the optional predefined block of a contract, and both of its keys are expected.
     */
    class Predefined(
        @SerializedName("ett")
        var ett: Int,

        @SerializedName("share_code")
        var shareCode: Int,
    )

    /**
     * The best-contract-priority value comes with a separate validity flag. Absent numbers default
     * to 0, and absent strings or blocks default to null. cardIndex is the only var.
     */
    class Contract(

        @SerializedName("start_date_only")
        val startDate: String? = null,

        @SerializedName("end_date_only")
        val endDate: String? = null,

        @SerializedName("provider")
        val provider: Int = 0,

        @SerializedName("sale_date_only")
        val saleDate: String? = null,

        @SerializedName("sale_device")
        val saleDevice: Int = 0,

        @SerializedName("customer_profile")
        val customerProfile: Int? = null,

        @SerializedName("predefined")
        val predefined: Predefined? = null,

        @SerializedName("card_index")
        var cardIndex: Int = 0,

        @SerializedName("event_best_contract_priority")
        val eventBcp: Int = 0,

        @SerializedName("event_best_contract_priority_valid")
        val eventBcpValid: Boolean = false,

        @SerializedName("counter_value")
        val counterValue: Int = 0
    )

    /**
     * The timestamps are Long, matching their _sec keys. Absent numbers default to 0, and the two
     * text fields default to null.
     */
    class Event(

        @SerializedName("provider")
        val provider: Int = 0,

        @SerializedName("contract_pointer")
        val contractPointer: Int = 0,

        @SerializedName("event_code_circumstances")
        val eventCodeCircumstances: Int = 0,

        @SerializedName("event_code_transport_mean")
        val eventCodeTransportMean: Int = 0,

        @SerializedName("event_code_circumstances_text")
        val eventCodeCircumstancesText: String? = null,

        @SerializedName("event_code_transport_mean_text")
        val eventCodeTransportMeanText: String? = null,

        @SerializedName("time_stamp_sec")
        val timeStampSec: Long = 0L,

        @SerializedName("first_time_stamp_sec")
        val firstTimeStampSec: Long = 0L,

        @SerializedName("card_index")
        val cardIndex: Int = 0
    )
}
