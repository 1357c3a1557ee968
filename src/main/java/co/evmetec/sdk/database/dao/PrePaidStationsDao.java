/*
 * Declares one abstract operation, clearPrePaidStations, for subclasses to implement.
 */
package co.evmetec.sdk.database.dao;

public abstract class PrePaidStationsDao {

    public abstract void clearPrePaidStations();

}
