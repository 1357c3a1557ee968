package co.evmetec.sdk.repo;

/** A profile application as it is sent: the applicant and the name of the uploaded id document. */
public class ApplyProfileRequestInfo {
    public String firstName;
    public String lastName;
    public String personalId;
    public String email;
    public String birthDate;
    public String idDocumentName;
}
