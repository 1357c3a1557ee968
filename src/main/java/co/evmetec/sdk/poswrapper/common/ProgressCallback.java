/*
 * Single-method callback that receives progress as a float value.
 */
package co.evmetec.sdk.poswrapper.common;

public interface ProgressCallback {
    void onProgress(float progress);
}
