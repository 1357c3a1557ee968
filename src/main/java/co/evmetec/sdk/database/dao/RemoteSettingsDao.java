/*
 * Declares how the single remote settings record is read and stored.
 */
package co.evmetec.sdk.database.dao;

import co.evmetec.sdk.database.entity.RemoteSettingsEntity;

public interface RemoteSettingsDao {

    RemoteSettingsEntity get();

    void insert(RemoteSettingsEntity settingsEntity);

}
