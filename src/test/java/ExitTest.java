/*
 * Drives the main menu's exit through key presses. The first right soft key asks for confirmation
 * and a second one cancels it. Confirming with the left soft key stops the game loop, ends the
 * MIDlet and lets the SMS sender thread finish.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitAsksAndEndsTheMidletOnlyWhenConfirmed() throws Exception {
		TankGameCanvas game = Phone.toMainMenu();
		TankScreen menu = TankGameCanvas.dialog;
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(menu.exitConfirm);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(menu.exitConfirm);
		assertTrue((Boolean) Phone.get(game, "running"));
		Phone.press(Phone.RIGHT_SOFT, Phone.LEFT_SOFT);
		assertFalse((Boolean) Phone.get(game, "running"));
		// The current MIDlet changes once the exit has gone through. The sender thread is then
		// given two seconds to stop.
		Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != Midlet.instance);
		Thread sender = (Thread) Phone.get(TankGameCanvas.recordSaver, "sendThread");
		sender.join(2000);
		assertFalse("the SMS worker ends with the MIDlet", sender.isAlive());
	}
}
