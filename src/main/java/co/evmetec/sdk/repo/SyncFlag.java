/*
 * Mutable holder for a single public enabled flag.
 */
package co.evmetec.sdk.repo;

public class SyncFlag {
    public boolean enabled;
}
