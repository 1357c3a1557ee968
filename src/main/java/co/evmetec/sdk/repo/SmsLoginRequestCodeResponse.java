package co.evmetec.sdk.repo;

/** The answer to a request for an SMS code: sent, or not (error 1: too many attempts). */
public class SmsLoginRequestCodeResponse {
    public boolean isSuccessful;
    public int error;
}
