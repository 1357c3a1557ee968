/*
 * Gson model of one academic institution. The @SerializedName keys map the server's snake_case
 * names onto camelCase fields, and Serializable lets an instance go through Java serialization.
 */
package co.evmetec.sdk.network.v1;

import com.google.gson.annotations.SerializedName;

/**
 * An academic institution (GET universities), or the one a student chose with the documents for the renewal.
 */
public class AcademyInfo implements java.io.Serializable {
    public int id;
    public String name;
    public String code;
    @SerializedName("academic_school_year")
    public String academicSchoolYear;
    /**
     * This is an Integer, so a missing key stays null, unlike the primitive id and
     * writeContractAndProfile, which read as 0 and false.
     */
    @SerializedName("profile_id_to_extend_id")
    public Integer profileIdToExtendId;
    @SerializedName("profile_id_to_extend_date")
    public String profileIdToExtendDate;
    @SerializedName("id_doc_name")
    public String idDocName;
    @SerializedName("academic_doc_name")
    public String academicDocName;
    @SerializedName("student_doc_name")
    public String studentDocName;
    @SerializedName("rav_kav_doc_name")
    public String ravKavDocName;
    @SerializedName("write_contract_and_profile")
    public boolean writeContractAndProfile;
}
