/*
 * Plays mission 0 and then mission 1 through the real running game, key by key, as one long
 * session split into tests that run in name order. The static game set in test a is used by all of
 * them, and each test starts on the screen the previous one left; later tests also rely on the
 * ratings and unlocks earlier ones produce. Progress is read from the private sub-state: 4
 * briefing, 5 dialog, 3 play, 1 pause, 6 result, 7 summary, 8 the play-time prompt and 0 the
 * mission list.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.samsung.util.SMS;

/** Mission 0 played as a user plays it: choose, load, brief, play, pause, win, lose, give up. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionTest {
	static TankGameCanvas game;

	@Test
	public void a_missionZeroLoadsBriefsAndOpensWithADialog() throws Exception {
		game = Phone.toMainMenu();
		// Four confirms from the main menu's first entry end on the mission list with its detail
		// open.
		Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		TankScreen screen = TankGameCanvas.dialog;
		assertTrue(screen.levelDetailOpen);
		Phone.press(Phone.DOWN);
		// Only mission 0 is open, so down leaves the cursor on index 0.
		assertEquals("later missions are locked", 0, screen.pagerIndex(screen.levelCursors[0]));
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(() -> Phone.subState() == 4);
		// Loading is done when every load step has run: loadProgress equals the step count, 100
		// percent.
		assertEquals(100, game.loadProgress * 100 / GameData.loadSteps.length);
		assertEquals(GameData.missionIntros[0], game.briefingText[0]);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(1, game.briefingPage);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(5, Phone.subState());
		assertTrue(((String) game.lines.elementAt(0)).startsWith("将军："));
		// Waits for the second speaker before confirming, then confirms lines until the dialog
		// gives way to play.
		Phone.waitUntil(() -> game.speakerIndex == 1);
		while (Phone.subState() == 5) {
			Phone.press(Phone.FIRE);
		}
		assertEquals(3, Phone.subState());
	}

	@Test
	public void b_theTankMovesFiresAndUsesEachSpecialWeapon() throws Exception {
		Hero player = TankGameCanvas.player;
		// Each arrow moves along a diagonal: right goes down-right on the pixels, left up-left, up
		// up-right and down down-left, so the wait needs both coordinates to change.
		int[] dx = { Phone.RIGHT, Phone.LEFT, Phone.UP, Phone.DOWN };
		int[][] sign = { { 1, 1 }, { -1, -1 }, { 1, -1 }, { -1, 1 } };
		for (int d = 0; d < 4; d++) {
			int x = player.state[1], y = player.state[2];
			game.keyPressed(dx[d]);
			Phone.waitUntil(() -> player.state[1] != x && player.state[2] != y);
			game.keyReleased(dx[d]);
			assertEquals(sign[d][0], Integer.signum(player.state[1] - x));
			assertEquals(sign[d][1], Integer.signum(player.state[2] - y));
		}
		int x = player.state[1];
		game.keyPressed('9');
		Phone.waitUntil(() -> player.state[1] > x);
		game.keyReleased('9');

		player.stats[13] = 1; // shielded, as the code #934934# makes it, so no hit eats a key
		player.effectDuration = -1;
		// The gun only fires once the timer has reached the attack interval; the shot that appears
		// is type 21.
		Phone.waitUntil(() -> player.timer >= player.attackInterval);
		Phone.press('5');
		Phone.waitUntil(() -> TankGameCanvas.projectiles.size() > 0);
		assertEquals(21, ((Projectile) TankGameCanvas.projectiles.elementAt(0)).state[0]);

		// Tries special weapons 0 to 4, each with one charge and half armour, after recording
		// every enemy's health so the effect can be measured.
		for (int skill = 0; skill < 5; skill++) {
			player.stats[11] = skill;
			player.stats[12] = 1;
			// Half armour leaves room for the repair in case 4 to show.
			player.stats[6] = player.stats[7] / 2;
			int[] hp = new int[TankGameCanvas.enemies.size()];
			for (int i = 0; i < hp.length; i++) {
				hp[i] = ((Monster) TankGameCanvas.enemies.elementAt(i)).entity[4];
			}
			Phone.waitUntil(() -> player.timer >= player.attackInterval);
			pressUntilRead('*');
			// Using the weapon spends its one charge.
			assertEquals(0, player.stats[12]);
			switch (skill) {
			case 0:
				Phone.waitUntil(() -> {
					for (int i = 0; i < TankGameCanvas.projectiles.size(); i++) {
						if (((Projectile) TankGameCanvas.projectiles.elementAt(i)).state[0] == 22) {
							return true;
						}
					}
					return false;
				});
				break;
			case 1:
				for (int i = 0; i < hp.length; i++) {
					int mode = ((Monster) TankGameCanvas.enemies.elementAt(i)).state[5];
					assertTrue("stopped", mode != 0 && mode != 5);
				}
				break;
			case 2:
				boolean hit = false;
				for (int i = 0; i < hp.length; i++) {
					// One enemy must have lost two thirds of stats[8]; with stats[8] at 60 that is
					// 40.
					hit |= ((Monster) TankGameCanvas.enemies.elementAt(i)).entity[4] == hp[i] - player.stats[8] * 2 / 3;
				}
				assertTrue(hit);
				break;
			case 3:
				assertEquals(1, player.stats[13]);
				// This weapon shields for 400 ticks; the duration is set back to -1 so the shield
				// stays for the rest of the test.
				assertEquals(400, player.effectDuration);
				player.effectDuration = -1;
				break;
			case 4:
				assertEquals(player.stats[7], player.stats[6]);
				break;
			}
		}
		player.stats[13] = 1; // invulnerable while waiting
		player.effectDuration = -1;
		pressUntilRead('#');
		// The count is taken before the wait, so only a new shot from the # key ends it.
		int shots = TankGameCanvas.projectiles.size();
		Phone.waitUntil(() -> TankGameCanvas.projectiles.size() > shots);
		pressUntilRead('#');
		Phone.press('0');
		// Key 0 hides the HUD and a second press shows it again.
		assertFalse(TankGameCanvas.showHud);
		Phone.press('0');
		assertTrue(TankGameCanvas.showHud);

		// the play-time prompt: paid by this test's own call, play goes on and it never returns
		SMS.setPaid(true);
		// The prompt only comes after enough play time, so this wait allows 40 seconds.
		Phone.waitUntil(() -> Phone.subState() == 8, 40000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(() -> Phone.subState() == 3);
	}

	/** Holds a weapon key until the tank has read it, which clears lastKey, however slow a frame. */
	static void pressUntilRead(char key) throws Exception {
		game.keyPressed(key);
		Phone.waitUntil(() -> TankGameCanvas.lastKey == 0);
		game.keyReleased(key);
	}

	@Test
	public void c_pauseMenuContinuesShowsTheGuideAndTakesCodes() throws Exception {
		Hero player = TankGameCanvas.player;
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, Phone.subState());
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(3, Phone.subState());
		// From pause, two downs reach the guide and the left soft key opens it.
		Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT);
		assertTrue(game.guideOpen);
		int pages = game.lines.size();
		Phone.press(Phone.DOWN);
		// 1 % pages expects index 0 when the guide has a single page.
		assertEquals(1 % pages, game.selectionIndex);
		Phone.press(Phone.UP, Phone.UP);
		// Two ups from index 1 go to 0 and then wrap to the last page.
		assertEquals("wraps", pages - 1, game.selectionIndex);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(game.guideOpen);

		int money = player.stats[2];
		Phone.type("#943649264#");
		assertEquals(0, game.activatedCode);
		assertEquals(money + 100000, player.stats[2]);
		Phone.type("#1");
		assertEquals("", game.inputCode);
		Phone.type("#934934#");
		assertEquals(1, player.stats[13]);
		// Takes the expected rating before the mission ends: armour in quarters of the maximum,
		// rounded up; 90 of 120 gives (360 + 119) / 120 = 3.
		int rating = (player.stats[6] * 4 + player.stats[7] - 1) / player.stats[7];
		Phone.type("#5493#");
		assertTrue(game.particlesActive);
		Phone.type("#589264#");
		// This code ends the mission as passed; the fire press then leaves its message for the
		// result.
		assertEquals(2, game.activatedCode);
		Phone.press(Phone.FIRE);
		assertEquals("passed", 6, Phone.subState());
		assertTrue((Boolean) Phone.get(game, "missionSuccess"));
		assertEquals(rating, GameData.missionRatings[0][0]);
		Phone.leaveResult();
		TankScreen screen = TankGameCanvas.dialog;
		assertTrue(screen.levelDetailOpen);
		// Two columns on the list mean mission 1 has opened.
		assertEquals("mission 1 is open", 2, screen.levelCols);
	}

	@Test
	public void d_destroyingEveryEnemyWinsAndRaisesTheRank() throws Exception {
		GameData.missionRatings[0][0] = 0; // 10 in all: rank 0, and any win raises it
		GameData.missionRatings[4][1] = 4;
		GameData.missionRatings[4][2] = 4;
		GameData.missionRatings[4][3] = 2;
		Phone.playMission(0);
		// stats[1] is the rank, still 0 before this win.
		assertEquals(0, TankGameCanvas.player.stats[1]);
		Hero player = TankGameCanvas.player;
		int money = player.stats[2];
		// Every 100 ms, puts a 10000-damage player shot 10 across and 5 up from each enemy not in
		// mode 3 or 4, until play ends.
		while (Phone.subState() == 3) {
			for (int i = 0; i < TankGameCanvas.enemies.size(); i++) {
				Monster m = (Monster) TankGameCanvas.enemies.elementAt(i);
				if (m.state[5] != 3 && m.state[5] != 4) {
					Projectile shot = new Projectile(); // as the tank's shot arrives
					shot.setState(new int[] { 21, m.state[1] - 10, m.state[2] - 5, m.state[1] - 10, m.state[2] - 5, 0, 1, 0 });
					shot.setStats(new int[] { 0, 0, 10, 5, 10000 });
					TankGameCanvas.projectiles.addElement(shot);
				}
			}
			Thread.sleep(100);
		}
		assertEquals(6, Phone.subState());
		assertTrue((Boolean) Phone.get(game, "missionSuccess"));
		// The kills must equal the mission's enemy total.
		assertEquals((int) GameData.enemyTotals[0], Phone.get(game, "killCount"));
		assertTrue("payouts", player.stats[2] > money);
		assertTrue("rank up", player.getLevelCount() > player.stats[1]);
		Phone.leaveResult();
		assertEquals(1, player.stats[1]);
	}

	@Test
	public void e_losingAllArmourFailsTheMission() throws Exception {
		Phone.playMission(0);
		Hero player = TankGameCanvas.player;
		int money = player.stats[2];
		// The rating is taken now so the test can show that a failure leaves it unchanged.
		byte rating = GameData.missionRatings[0][0];
		// With 1 armour, the 20-damage enemy shot below ends the mission.
		player.stats[6] = 1;
		Projectile shot = new Projectile(); // an enemy shot arriving
		shot.setState(new int[] { 21, player.state[1] - 8, player.state[2] - 4, player.state[1] - 8, player.state[2] - 4, 0, 1, 0 });
		shot.setStats(new int[] { 0, 1, 8, 4, 20 });
		TankGameCanvas.projectiles.addElement(shot);
		Phone.waitUntil(() -> Phone.subState() == 6);
		assertFalse((Boolean) Phone.get(game, "missionSuccess"));
		// A failed mission still pays rewards[0][0].
		assertEquals(money + GameData.rewards[0][0], player.stats[2]);
		assertEquals("a failure keeps the rating", rating, GameData.missionRatings[0][0]);
		Phone.press(Phone.FIRE);
		// The closing dialog after a failure begins with the same first four characters as
		// failureDialog.
		assertEquals(GameData.failureDialog.substring(0, 4), ((String) game.lines.elementAt(0)).substring(0, 4));
		while (Phone.subState() == 5) {
			Phone.press(Phone.FIRE);
		}
		// The first press jumps the count-up to its end and the second leaves the summary for the
		// mission list.
		Phone.press(Phone.FIRE, Phone.FIRE);
		Phone.waitUntil(() -> Phone.subState() == 0);
	}

	@Test
	public void f_givingUpCountsAsAFailedMission() throws Exception {
		Phone.playMission(1);
		Hero player = TankGameCanvas.player;
		int money = player.stats[2];
		// Pause, one down and confirm gives up the mission and goes straight back to the mission
		// list.
		Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals(0, Phone.subState());
		assertEquals(10, TankGameCanvas.dialog.levelMenuState);
		assertEquals(0, GameData.missionRatings[0][1]);
		// Giving up leaves mission 1's rating at 0 and pays the same rewards[0][0] that a failure
		// does.
		assertEquals(money + GameData.rewards[0][0], player.stats[2]);
	}
}
