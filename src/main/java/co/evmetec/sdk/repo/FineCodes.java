package co.evmetec.sdk.repo;

/** A selected fine as the fine screens and its receipt show it. */
public class FineCodes {
    public String fineId;
    public String fineNumber;
    public String fineNumberRef;
    public String fineAmount;
    public String fineDate;
    public String fineTime;
    public String posName;
    public String reportId;
    public String firstName;
    public String lastName;
    public String location;
    public String sign;
}
