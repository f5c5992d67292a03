/*
 * Drives the game through Phone's key presses and waits to check each paid-SMS prompt, using the
 * SMS stub's paid flag to pick a failed or an accepted send. The tests run in name order, and each
 * starts where the previous one left off. The game field is set only in test a. The record stores
 * written by b and d persist. Test c's final screen is where d and e begin. Every test that turns
 * paid on turns it off again at its end.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.samsung.util.SMS;

/** The paid-SMS prompts, answered unpaid by the stand-in and paid where a test's own call says so. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsPromptTest {
	/**
	 * Assigned only in test a; test b reads waitTicks through it, so b needs a to have run first.
	 */
	static TankGameCanvas game;

	static int records(String store) throws Exception {
		try {
			// With false the store is not created, so a missing store throws and is counted as 0
			// below, as is any other failure to open it.
			RecordStore rs = RecordStore.openRecordStore(store, false);
			int n = rs.getNumRecords();
			rs.closeRecordStore();
			return n;
		} catch (Exception notThere) {
			return 0;
		}
	}

	/** Plays on until the play-time prompt, which comes after 300 ticks of play. */
	static void playUntilPrompt() throws Exception {
		TankGameCanvas.player.stats[13] = 1; // invulnerable while waiting, as the code #934934# makes it
		TankGameCanvas.player.effectDuration = -1;
		// subState 8 is the play-time prompt; the wait is capped at 40000 so a prompt that never
		// comes fails the test.
		Phone.waitUntil(() -> Phone.subState() == 8, 40000);
		// Test b expects missionTitles[2] as the sent text, matching this index.
		assertEquals(2, TankGameCanvas.missionIndex);
	}

	/** Mission 1 with the pass code, its closing dialog and summary: the full-version prompt follows. */
	static void passMissionOneToItsSummary() throws Exception {
		Phone.playMission(1);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.type("#589264#");
		Phone.press(Phone.FIRE, Phone.FIRE);
		// At most 20 FIRE presses while subState stays 5, so a dialog that never closes cannot
		// loop forever.
		for (int i = 0; i < 20 && Phone.subState() == 5; i++) {
			Phone.press(Phone.FIRE);
		}
		Phone.press(Phone.FIRE, Phone.FIRE);
		assertEquals(9, Phone.subState());
	}

	@Test
	public void a_playTimePromptCancelledOrUnpaidEndsTheMission() throws Exception {
		game = Phone.toMainMenu();
		Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		Phone.playMission(0);
		GameData.missionRatings[0][0] = 3; // rated in an earlier try
		playUntilPrompt();
		Phone.press(Phone.DOWN);
		// One DOWN scrolls the prompt text by 10, and the UP after it returns it to 0.
		assertEquals(10, TankGameCanvas.scrollPixel);
		Phone.press(Phone.UP);
		assertEquals(0, TankGameCanvas.scrollPixel);
		// RIGHT_SOFT cancels the prompt without any send attempt.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, Phone.subState());
		// Because the rating was set to 3 just before, reading 0 here shows the cancel cleared it.
		assertEquals(0, GameData.missionRatings[0][0]);
		assertTrue(TankGameCanvas.dialog.levelDetailOpen);

		Phone.playMission(0);
		GameData.missionRatings[0][0] = 3;
		playUntilPrompt();
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(() -> Phone.subState() == 0);
		assertEquals(0, GameData.missionRatings[0][0]);
		// Holds only because no earlier test sent a paid message, since lastSent is static and
		// never reset.
		assertNull("nothing went out", SMS.getLastSent());
		assertEquals(0, records("messagedata_1"));
	}

	@Test
	public void b_playTimePromptPaidResumesForGood() throws Exception {
		Phone.playMission(0);
		SMS.setPaid(true);
		playUntilPrompt();
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(() -> Phone.subState() == 3);
		assertEquals("10660000", SMS.getLastSent().getDestAddress());
		assertEquals(TankGameCanvas.missionTitles[2], SMS.getLastSent().getData());
		assertEquals(1, records("messagedata_1"));
		// Reset so that reaching 310, more than the 300 ticks that first raised the prompt, shows
		// it does not come back once paid.
		game.waitTicks = 0;
		Phone.waitUntil(() -> game.waitTicks == 310, 40000);
		assertEquals(3, Phone.subState());
		// Cleared so that loadMessageState must restore it from the record written above.
		Phone.set(TankGameCanvas.class, "messageSeen", (byte) 0);
		game.loadMessageState(); // as the game starts again
		assertEquals((byte) 1, Phone.get(TankGameCanvas.class, "messageSeen"));
		SMS.setPaid(false);
		Phone.press(Phone.RIGHT_SOFT);
		// The same pass code as in passMissionOneToItsSummary ends this mission before test c
		// starts.
		Phone.type("#589264#");
		Phone.press(Phone.FIRE);
		Phone.leaveResult();
	}

	@Test
	public void c_fullVersionPromptAfterMissionOneUnpaidClearsItsRating() throws Exception {
		passMissionOneToItsSummary();
		assertEquals(0, TankGameCanvas.missionIndex);
		// Checked as non-zero first, so the 0 after refusing proves the prompt cleared it.
		assertTrue(GameData.missionRatings[0][1] > 0);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(() -> Phone.subState() == 0);
		assertEquals(0, GameData.missionRatings[0][1]);
		// Unpaid leaves this store empty; test d expects exactly one record in it.
		assertEquals(0, records("11111111111"));
	}

	@Test
	public void d_fullVersionPromptPaidKeepsTheRatingAndNeverReturns() throws Exception {
		SMS.setPaid(true);
		passMissionOneToItsSummary();
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(() -> Phone.subState() == 0);
		// The text is missionTitles[0], matching the missionIndex of 0 seen in test c.
		assertEquals(TankGameCanvas.missionTitles[0], SMS.getLastSent().getData());
		assertEquals(1, records("11111111111"));
		assertTrue(GameData.missionRatings[0][1] > 0);
		SMS.setPaid(false);
	}

	@Test
	public void e_meritPurchaseUnpaidClosesAndPaidAddsMeritOnce() throws Exception {
		TankScreen screen = TankGameCanvas.dialog;
		Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT); // from the mission list to the level menu
		// Up to 6 DOWN presses to bring mainCursor[0] to 1; the bound stops the loop if it is
		// never reached.
		for (int i = 0; i < 6 && screen.mainCursor[0] != 1; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(102, TankScreen.uiState);
		// A known baseline, so the unpaid case must leave 1000 and the paid case must give 1000 +
		// 100000.
		TankGameCanvas.player.stats[2] = 1000;
		Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		assertTrue(screen.pauseLocked);
		assertEquals(1, TankGameCanvas.missionIndex);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(() -> !screen.pauseLocked);
		assertEquals(1000, TankGameCanvas.player.stats[2]);

		SMS.setPaid(true);
		Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		assertTrue(screen.pauseLocked);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(() -> !screen.pauseLocked);
		assertEquals(101000, TankGameCanvas.player.stats[2]);
		assertEquals(TankGameCanvas.missionTitles[1], SMS.getLastSent().getData());
		// Waits, then checks that the value is unchanged, showing the merit was added only once.
		Thread.sleep(300);
		assertEquals("once", 101000, TankGameCanvas.player.stats[2]);
		SMS.setPaid(false);
	}

	@Test
	public void f_aMessageQueuedWhileTheLastOneGoesOutIsSentNext() throws Exception {
		SMS.setPaid(true);
		Vector<String> answers = new Vector<>();
		// A one-element array lets the callback reach the sender before the constructor has
		// returned.
		SmsSender[] sender = new SmsSender[1];
		sender[0] = new SmsSender((result, ok) -> {
			answers.addElement(result);
			if (answers.size() == 1) {
				// Sends from inside the first answer, while the first send is still finishing, so
				// the second is queued behind it.
				sender[0].send("10660000", "second");
			}
		});
		sender[0].send("10660000", "first");
		Phone.waitUntil(() -> answers.size() == 2, 3000);
		assertEquals("second", SMS.getLastSent().getData());
		SMS.setPaid(false);
		// Stops this sender, which was created only for this test.
		sender[0].stop();
	}
}
