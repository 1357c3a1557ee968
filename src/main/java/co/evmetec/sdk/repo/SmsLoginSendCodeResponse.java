package co.evmetec.sdk.repo;

/** The answer to a sent SMS code: signed in, or not (errorCode 1: the code was wrong). */
public class SmsLoginSendCodeResponse {
    public boolean isSuccessful;
    public int errorCode;
}
