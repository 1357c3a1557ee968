/*
 * Subclasses ResponseBodyV1 with a Body that nests a single Kiosk read from the kiosk key.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;
import co.evmetec.sdk.network.v1.models.Kiosk;

import com.google.gson.annotations.SerializedName;

public class KioskResponseBodyV1 extends ResponseBodyV1<KioskResponseBodyV1.Body> {

    public static class Body {

        /**
         * Has no initializer, so it stays null when the key is missing.
         */
        @SerializedName("kiosk")
        public Kiosk kiosk;
    }
}
