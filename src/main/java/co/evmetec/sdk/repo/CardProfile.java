/*
 * Plain holder pairing a profile's display name with its numeric id.
 */
package co.evmetec.sdk.repo;

public class CardProfile {
    public String profileName;
    public int profileId;
}
