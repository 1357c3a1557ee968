/*
 * Plain holder for a maximum fare value and an on/off flag.
 */
package co.evmetec.sdk.repo;

public class FareSettings {
    public int maxFare;
    public boolean enabled;
}
