/*
 * Tells whether an upload succeeded, together with the upload concerned.
 */
package co.evmetec.sdk.repo;

public class UploadResult {
    public boolean success;
    public UploadDocument upload;
}
