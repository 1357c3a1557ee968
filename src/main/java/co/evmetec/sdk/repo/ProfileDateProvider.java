package co.evmetec.sdk.repo;

import co.evmetec.sdk.hravkav.HORKProfileDate;

import java.util.ArrayList;

/**
 * Supplies a profile id, its name and the profile dates for it.
 */
public interface ProfileDateProvider {
    Integer getProfileId();
    String getProfileName();
    ArrayList<HORKProfileDate> getProfileDates();

    /** The pre-order's card serial, while a pre-order is served without a card. */
    String getCardSerial();
}
