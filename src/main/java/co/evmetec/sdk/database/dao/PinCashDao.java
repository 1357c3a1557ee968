/*
 * Declares insert and get of one TimestampedLabel record; get takes no key.
 */
package co.evmetec.sdk.database.dao;

import co.evmetec.sdk.database.entity.TimestampedLabel;

public interface PinCashDao {

    void insert(TimestampedLabel pinCash);

    TimestampedLabel get();

}
