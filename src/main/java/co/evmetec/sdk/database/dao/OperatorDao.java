/*
 * Declares a bulk insert of CodeEntry rows and a lookup of one entry by integer code.
 */
package co.evmetec.sdk.database.dao;

import co.evmetec.sdk.database.entity.CodeEntry;

import java.util.List;

public abstract class OperatorDao {

    public abstract void insertAll(List<CodeEntry> operator);

    public abstract CodeEntry findByCode(int agencyCode);
}
