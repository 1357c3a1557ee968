/*
 * Holds whether retries are enabled and the maximum number of attempts.
 */
package co.evmetec.sdk.repo;

public class RetryPolicy {
    public boolean retryEnabled;
    public int maxAttempts;
}
