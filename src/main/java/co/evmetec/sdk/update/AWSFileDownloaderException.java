/*
 * Checked exception with no message or fields of its own.
 */
package co.evmetec.sdk.update;

public class AWSFileDownloaderException extends Exception {
}
