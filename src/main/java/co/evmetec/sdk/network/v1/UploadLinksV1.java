/*
 * Gson model holding one upload address string per renewal document, keyed by the server's
 * snake_case names. Any link the server leaves out stays null.
 */
package co.evmetec.sdk.network.v1;

import com.google.gson.annotations.SerializedName;

/**
 * Pre-signed upload addresses for the student renewal documents.
 */
public class UploadLinksV1 {
    @SerializedName("id_doc")
    public String idDoc;
    @SerializedName("academic_doc")
    public String academicDoc;
    @SerializedName("student_card")
    public String studentCard;
    @SerializedName("ravkav_doc")
    public String ravkavDoc;
}
