package co.evmetec.sdk.network.v1.requests;

import com.google.gson.annotations.SerializedName;

/**
 * POST fine/pos: look a fine up.
 */
public class SelectFineRequestBody {
    @SerializedName("fine_id")
    public String fineId;
    public String email;
    @SerializedName("fine_date")
    public String fineDate;
}
