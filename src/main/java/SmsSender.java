import com.samsung.util.SM;
import com.samsung.util.SMS;

/**
 * Sends an sms in a separate thread.
 *
 */
public class SmsSender implements Runnable {

	public SM sms; // Samsung SMS utility class: have destination address and message data members
	private String destination, message;
	private Thread sendThread;
	private volatile boolean sent=false, quit=false;
	public Callback sock;
	
	//constructor
	public SmsSender( Callback caller) {
		this.sms = new SM();
		this.sock = caller;
		this.sendThread = new Thread(this);
		// The worker starts at once and polls the flag until quit is set.
		this.sendThread.start();
	}
	
	// worker loop: sends the queued message
	public void run() {
		while(!quit){
			try {
				if(sent) {
					sms.setDestAddress(this.destination);
					sms.setData(this.message);
					SMS.send(sms);
					this.sock.onMessage("OK", true);
					sent=false;
				}
			} catch (Exception e) {
				// The failure is reported once and the message dropped.
				sent=false;
				this.sock.onMessage("Error", false);
		 	}
		}
	}
	
	
	// queues a message; the worker thread sends it
	public void send(String dest, String msg) {
		this.setDestination(dest);
		this.setMessage(msg);
		// Set after both fields so the worker sends this pair.
		this.sent=true;
	}
		
	// Setter functions
	public void setMessage(String msg) {
		this.message = msg;
	}
	
	public void setDestination(String dest) {
		this.destination = dest;
	}
}
