/*
 * Gathers a profile request, with the holder's identity and the card's data, into one JSON body
 * with each field under its annotated key. ApplyRefundForProfilePersonalizationRequestBody extends
 * it with refund fields. Apart from requestedProfileId, callers assign the fields directly after
 * construction.
 */
package co.evmetec.sdk.network.v1.requests;

import co.evmetec.sdk.network.v1.models.SimpleCardContract;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * POST createPredefinedTopup: a request for a discount profile, with the card's data.
 */
public class ApplyForProfileRequestBody {
    @SerializedName("requested_profile_id")
    public int requestedProfileId;
    @SerializedName("refund_requested")
    public boolean refundRequested;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("personal_id")
    public String personalId;
    public String email;
    @SerializedName("id_document_name")
    public String idDocumentName;
    @SerializedName("valid_card_contracts")
    public ArrayList<SimpleCardContract> validCardContracts;
    /**
     * The field is typed Object, so Gson writes whatever is assigned according to its runtime
     * class.
     */
    @SerializedName("user_info")
    public Object userInfo;
    @SerializedName("card_tag_id")
    public String cardTagId;
    @SerializedName("card_expire_date")
    public String cardExpireDate;
    @SerializedName("holder_number")
    public String holderNumber;
    @SerializedName("birth_date")
    public String birthDate;
    @SerializedName("holder_profile1_code")
    public String holderProfile1Code;
    @SerializedName("holder_profile2_code")
    public String holderProfile2Code;
    @SerializedName("holder_profile1_date")
    public String holderProfile1Date;
    @SerializedName("holder_profile2_date")
    public String holderProfile2Date;

    /**
     * Sets only the profile id; refundRequested stays false and every other field stays null until
     * the caller assigns it.
     */
    public ApplyForProfileRequestBody(int requestedProfileId) {
        this.requestedProfileId = requestedProfileId;
    }
}
