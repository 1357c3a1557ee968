/*
 * Declares a lookup of a CustomerProfile by id and a clear of all profiles.
 */
package co.evmetec.sdk.database.dao;

import co.evmetec.sdk.database.entity.CustomerProfile;

public abstract class CustomerProfileDao {

    public abstract CustomerProfile findById(int id);

    public abstract void clear();
}
