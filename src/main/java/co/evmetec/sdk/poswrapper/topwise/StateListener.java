/*
 * Receives the new boolean value each time the watched state changes.
 */
package co.evmetec.sdk.poswrapper.topwise;

public interface StateListener {
    void onStateChanged(boolean state);
}
