package com.pax.dal.entity;

/**
 * Stand-in for the Pax terminal SDK (NeptuneLite DAL): a magnetic swipe. The result code has bit 0
 * set when track 1 was read and bit 1 when track 2 was.
 */
public class TrackData {
    private final String track1;
    private final String track2;

    public TrackData(String track1, String track2) {
        this.track1 = track1;
        this.track2 = track2;
    }

    public int getResultCode() {
        return (track1.isEmpty() ? 0 : 1) | (track2.isEmpty() ? 0 : 2);
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }
}
