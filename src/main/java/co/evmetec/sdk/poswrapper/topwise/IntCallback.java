/*
 * Delivers a single int result to its caller.
 */
package co.evmetec.sdk.poswrapper.topwise;

public interface IntCallback {

    void onResult(int value);
}
