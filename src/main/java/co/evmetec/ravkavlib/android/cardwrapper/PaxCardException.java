/*
 * Checked exception carrying either a message or the PAX device exception behind it.
 */
package co.evmetec.ravkavlib.android.cardwrapper;

public class PaxCardException extends Exception {

	public PaxCardException(String detailMessage) {
		super(detailMessage);
	}

	public PaxCardException(Throwable throwable) {
		super(throwable);
	}
}
