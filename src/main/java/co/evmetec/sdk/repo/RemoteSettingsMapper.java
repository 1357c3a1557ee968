/*
 * Copies four server settings into a new RemoteSettingsEntity, one of them through its setter; any
 * other entity fields stay as the constructor leaves them.
 */
package co.evmetec.sdk.repo;

import co.evmetec.sdk.database.entity.RemoteSettingsEntity;
import co.evmetec.sdk.network.v1.responses.SettingsResponseBody;

/** The server's settings as the remote_settings row keeps them. */
class RemoteSettingsMapper {
    /**
     * A null settings argument throws NullPointerException at the first field read, and each call
     * builds a fresh entity.
     */
    static RemoteSettingsEntity toEntity(SettingsResponseBody.Settings settings) {
        RemoteSettingsEntity entity = new RemoteSettingsEntity();
        entity.rkContractCancelDays = settings.rkContractCancelDays;
        entity.setLeoCouponsActivated(settings.leoCouponsActivated);
        entity.kioskCashCodeValidationIntervalMinutes = settings.kioskCashCodeValidationIntervalMinutes;
        entity.kioskMaxCouponTransaction = settings.kioskMaxCouponTransaction;
        return entity;
    }
}
