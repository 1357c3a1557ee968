/*
 * Sends a message through onMessage, then blocks and checks the result field every 100 ms until it
 * is non-null or timeoutSeconds pass, making retries extra attempts. The callbacks do nothing
 * here.
 */
package com.symevan;

import com.symevan.enums.CardDetected;

public class SwipeHandler {

	private boolean ready;
	private int retries;
	private int timeoutSeconds;
	private String result;

	public String sendAndWait(String data) {
		// With retries 2 there are three attempts.
		for (int i = retries + 1; i > 0; i--) {
			result = null;
			onMessage(data);
			long beginTime = System.currentTimeMillis();
			int time = 0;
			String received;
			while (true) {
				received = this.result;
				// A null message or a zero timeout stops the wait at once; time counts sleep
				// steps, not the clock.
				if (received != null || data == null || time >= timeoutSeconds * 1000) {
					break;
				}
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e1) {
				}
				time += 100;
			}
			if (received != null) {
				return received;
			}
			System.out.println("Data: " + data + "=>" + result + " Time:" + (System.currentTimeMillis() - beginTime));
			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
			}
		}
		return result;
	}

	public void onResult(String result, String comment) { }

	public boolean isReady() { return ready; }

	public void onCardDetected(CardDetected cardDetected) { }

	public void onMessage(String message) { }

}
