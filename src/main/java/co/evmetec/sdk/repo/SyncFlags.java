/*
 * Holds two flags: whether syncing is enabled and whether data is synced.
 */
package co.evmetec.sdk.repo;

public class SyncFlags {
    public boolean isEnabled;
    public boolean isSynced;
}
