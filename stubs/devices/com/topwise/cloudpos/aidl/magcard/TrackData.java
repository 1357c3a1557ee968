// Stand-in for the Topwise device service's swiped-card data.
package com.topwise.cloudpos.aidl.magcard;

public class TrackData {
    private String firstTrackData;
    private String secondTrackData;
    private String cardno;
    private String expiryDate;

    public String getFirstTrackData() {
        return firstTrackData;
    }

    public String getSecondTrackData() {
        return secondTrackData;
    }

    public String getCardno() {
        return cardno;
    }

    /** YYMM, as on the track. */
    public String getExpiryDate() {
        return expiryDate;
    }
}
