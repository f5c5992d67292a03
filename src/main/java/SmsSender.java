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
		// The worker starts at once and waits for a message until stop() sets quit.
		this.sendThread.start();
	}
	
	// worker loop: sends the queued message
	public void run() {
		while(!quit){
			try {
				synchronized (this) {
					while (!sent && !quit)
						wait();
					if (!sent)
						return;
					// The pair is taken and the flag cleared before sending, so a message queued
					// while this one goes out is sent next.
					sms.setDestAddress(this.destination);
					sms.setData(this.message);
					sent=false;
				}
				SMS.send(sms);
				this.sock.onMessage("OK", true);
			} catch (Exception e) {
				// The failure is reported once and the message dropped.
				this.sock.onMessage("Error", false);
		 	}
		}
	}
	
	
	// queues a message; the worker thread sends it
	public synchronized void send(String dest, String msg) {
		this.setDestination(dest);
		this.setMessage(msg);
		this.sent=true;
		notify();
	}

	// ends the worker thread (the MIDlet is destroyed)
	public synchronized void stop() {
		this.quit=true;
		notify();
	}
		
	// Setter functions
	public void setMessage(String msg) {
		this.message = msg;
	}
	
	public void setDestination(String dest) {
		this.destination = dest;
	}
}
