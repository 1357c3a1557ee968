/*
 * Subclasses ResponseBodyV1 with a Body holding one FineDetails object read from the fineDetails
 * key.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;
import co.evmetec.sdk.network.v1.models.FineDetails;

import com.google.gson.annotations.SerializedName;

public class SelectFineResponseBodyV1 extends ResponseBodyV1<SelectFineResponseBodyV1.Body> {

    public static class Body {
        /**
         * The key fills selectFine, which stays null when the key is absent.
         */
        @SerializedName("fineDetails")
        public FineDetails selectFine;
    }
}
