/*
 * Declares a single abstract clear operation, clearNfcSupport, for subclasses to implement.
 */
package co.evmetec.sdk.database.dao;

public abstract class NfcSupportDao {

    public abstract void clearNfcSupport();
}
