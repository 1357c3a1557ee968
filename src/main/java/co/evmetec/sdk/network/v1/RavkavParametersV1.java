package co.evmetec.sdk.network.v1;

import com.google.gson.annotations.SerializedName;

/**
 * Server parameters of the student renewal window.
 */
public class RavkavParametersV1 {
    @SerializedName("academic_school_year")
    public String academicSchoolYear;
    /**
     * Both day counts are primitive ints, so a key missing from the response reads as 0.
     */
    @SerializedName("alert_days_to_renew")
    public int alertDaysToRenew;
    @SerializedName("expired_days_to_renew")
    public int expiredDaysToRenew;
}
