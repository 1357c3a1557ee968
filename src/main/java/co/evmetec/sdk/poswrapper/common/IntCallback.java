/*
 * Single-method callback delivering an integer result to its listener.
 */
package co.evmetec.sdk.poswrapper.common;

public interface IntCallback {
    void onResult(int value);
}
