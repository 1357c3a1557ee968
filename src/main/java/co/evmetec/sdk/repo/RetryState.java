/*
 * Mutable holder pairing an active flag with an attempt count.
 */
package co.evmetec.sdk.repo;

public class RetryState {
    public boolean active;
    public int attempts;
}
