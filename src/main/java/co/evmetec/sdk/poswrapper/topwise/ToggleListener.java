/*
 * Notified with the new boolean value whenever something is toggled.
 */
package co.evmetec.sdk.poswrapper.topwise;

public interface ToggleListener {
    void onToggle(boolean state);
}
