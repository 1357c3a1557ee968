/*
 * Single-method callback reporting whether an operation succeeded, as a boolean.
 */
package co.evmetec.sdk.poswrapper.common;

public interface BooleanCallback {
    void onResult(boolean success);
}
