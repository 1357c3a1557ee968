/*
 * Maps a three-level payload in which Body.urls.idDoc holds two link strings, read from the jpg
 * and pdf keys.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;

import com.google.gson.annotations.SerializedName;

public class AwsProfileUploadLinksDocsResponseBody extends ResponseBodyV1<AwsProfileUploadLinksDocsResponseBody.Body> {

    public static class UrlExt {

        /**
         * The JSON key jpg fills the field named jpeg, so lookups must use the key, not the field
         * name.
         */
        @SerializedName("jpg")
        public String jpeg;

        @SerializedName("pdf")
        public String pdf;

    }

    public static class Urls {

        /**
         * Null when idDoc is absent, so reading its links needs a null check.
         */
        @SerializedName("idDoc")
        public UrlExt idDoc;
    }

    public static class Body {

        @SerializedName("urls")
        public Urls urls;
    }
}
