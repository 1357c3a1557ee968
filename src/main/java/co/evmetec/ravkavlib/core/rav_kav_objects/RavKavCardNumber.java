package co.evmetec.ravkavlib.core.rav_kav_objects;

/**
 * The card serial from the SELECT APPLICATION reply (up to 8 bytes, big-endian, unsigned).
 */
public class RavKavCardNumber extends RavKavObject {
	private long cardNumber;

	public RavKavCardNumber(int id) {
		super(id);
	}

	public void addBytes(byte[] bytes) {
		for (byte b : bytes) {
			cardNumber = (cardNumber << 8) | (b & 0xFF);
		}
	}

	public Long getCardNumber() {
		return cardNumber;
	}
}
