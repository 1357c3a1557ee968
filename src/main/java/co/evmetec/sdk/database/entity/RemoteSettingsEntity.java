/*
 * Settings fetched from a remote source, including coupon activation, contract cancel days and
 * kiosk limits.
 */
package co.evmetec.sdk.database.entity;

public class RemoteSettingsEntity {
    /**
     * Defaults to 1, so each new instance has id 1 until setId changes it.
     */
    private int id = 1;
    private boolean leoCouponsActivated;
    public Integer rkContractCancelDays;
    public int kioskCashCodeValidationIntervalMinutes;
    public Double kioskMaxCouponTransaction;

    public int getId() {
        return id;
    }

    public long getKioskCashCodeValidationIntervalms() {
        // Converts minutes to milliseconds; 5 minutes gives 300000.
        return kioskCashCodeValidationIntervalMinutes * 60 * 1000;
    }

    public boolean isLeoCouponsActivated() {
        return leoCouponsActivated;
    }

    public void setLeoCouponsActivated(boolean leoCouponsActivated) {
        this.leoCouponsActivated = leoCouponsActivated;
    }

    public void setId(int id) {
        this.id = id;
    }
}
