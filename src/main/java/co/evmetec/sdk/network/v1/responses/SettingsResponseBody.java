/*
 * Reads the remote settings. rkContractCancelDays and kioskMaxCouponTransaction are boxed and stay
 * null when absent, so a missing value can be told apart from 0.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;

import com.google.gson.annotations.SerializedName;

/**
 * GET settings: the remote settings the app keeps in the remote_settings row.
 */
public class SettingsResponseBody extends ResponseBodyV1<SettingsResponseBody.Settings> {

    public static class Settings {
        @SerializedName("rk_contract_cancel_days")
        public Integer rkContractCancelDays;
        @SerializedName("leo_coupons_activated")
        public boolean leoCouponsActivated;
        /**
         * This field is a primitive int, so a missing key reads as 0 minutes, just as a missing
         * leoCouponsActivated reads as false.
         */
        @SerializedName("kiosk_cash_code_validation_interval_minutes")
        public int kioskCashCodeValidationIntervalMinutes;
        @SerializedName("kiosk_max_coupon_transaction")
        public Double kioskMaxCouponTransaction;
    }
}
