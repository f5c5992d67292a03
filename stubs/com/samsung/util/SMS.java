/*
 * Stand-in for the phone maker's SMS API (com.samsung.util.SMS). The game sells through paid SMS,
 * so this is its billing path: with no phone and no operator here, every send fails (unpaid).
 * Only a test's own call to setPaid lets a message go out; the last one sent is kept in lastSent.
 */
package com.samsung.util;

import java.io.IOException;

public class SMS {
	private static boolean paid = false;
	private static SM lastSent;

	public static void send(SM message) throws IOException {
		if (!paid) {
			throw new IOException("SMS not sent: unpaid");
		}
		if (message.getDestAddress() == null || message.getDestAddress().length() == 0) {
			throw new IOException("SMS not sent: no destination");
		}
		SM copy = new SM();
		copy.setDestAddress(message.getDestAddress());
		copy.setData(message.getData());
		lastSent = copy;
	}

	/** For tests only: whether the operator accepts (pays for) the messages sent. */
	public static void setPaid(boolean accept) {
		paid = accept;
	}

	public static SM getLastSent() {
		return lastSent;
	}
}
