/*
 * Reads the passenger found for a phone, with names and profile. The two booleans read as false
 * when their keys are missing, so an absent full_discount cannot be told apart from false.
 */
package co.evmetec.sdk.network.v1.responses;

import com.google.gson.annotations.SerializedName;

import co.evmetec.sdk.network.v1.ResponseBodyV1;

/**
 * GET kiosk/passenger/{phone}.
 */
public class RPPassengerResponseBody extends ResponseBodyV1<RPPassengerResponseBody.Passenger> {

    public static class Passenger {
        @SerializedName("first_name")
        public String firstName;
        @SerializedName("last_name")
        public String lastName;
        @SerializedName("profile_name")
        public String profileName;
        @SerializedName("full_discount")
        public boolean fullDiscount;
        @SerializedName("contract_in_billing_cycle")
        public boolean contractInBillingCycle;
    }
}
