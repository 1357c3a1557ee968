package co.evmetec.sdk.network.v1;

import com.google.gson.annotations.SerializedName;

/**
 * What a student renewal sends about the student: the school year, the profile to extend, the personal details and the names of the uploaded documents.
 */
public class StudentDataV1 {
    @SerializedName("academic_school_year")
    public String academicSchoolYear;
    @SerializedName("profile_id_to_extend_id")
    public Integer profileIdToExtendId;
    @SerializedName("profile_id_to_extend_date")
    public String profileIdToExtendDate;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("birth_date")
    public String birthDate;
    @SerializedName("id_number")
    public String idNumber;
    @SerializedName("write_contract_and_profile")
    public boolean writeContractAndProfile;
    @SerializedName("id_doc_name")
    public String idDocName;
    @SerializedName("academic_doc_name")
    public String academicDocName;
    @SerializedName("student_doc_name")
    public String studentDocName;
    @SerializedName("rav_kav_doc_name")
    public String ravKavDocName;
    public AcademyInfo academy;

    @Override
    public String toString() {
        return "StudentDataV1{" + academicSchoolYear + ", profile " + profileIdToExtendId + " until " + profileIdToExtendDate + "}";
    }
}
