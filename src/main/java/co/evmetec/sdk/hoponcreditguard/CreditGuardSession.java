/*
 * Gson model of a payment-page session: session_id and credit_company map from snake_case keys,
 * token by its field name.
 */
package co.evmetec.sdk.hoponcreditguard;

import com.google.gson.annotations.SerializedName;

/**
 * A payment-page session (GET session_id).
 */
public class CreditGuardSession {
    @SerializedName("session_id")
    public String sessionId;
    public String token;
    @SerializedName("credit_company")
    public String creditCompany;
}
