/**
 * Receives the answer to a message that SmsSender sent: ok is true when it went out.
 */
public interface Callback {
	void onMessage(String result, boolean ok);
}
