/*
 * Mutable holder pairing a count with an active flag.
 */
package co.evmetec.sdk.repo;

public class CountState {
    public int count;
    public boolean active;
}
