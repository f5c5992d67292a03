/*
 * Plays every mission on the running TankGameCanvas, with the game loop left idling on the main
 * menu. Before each test the mission and player data are rebuilt. A helper then loads a mission by
 * setting the level field and a fresh GameMap, calling loadMap and then restartMission, and then
 * forces an outcome: it marks enemies or target towers destroyed, kills the tank, or moves it into
 * an objective area. After each forced change the test calls updateMission and reads the private
 * subState and missionSuccess fields through Phone. The tests rely on subState 3 while a mission
 * is playing, 5 for the mid dialog and 6 once it is over.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Every mission's map and data, and each mission type's rules as updateMission applies them. */
public class CampaignTest {
	/**
	 * One canvas is shared by every test. All state that the tests change lives in static fields
	 * of TankGameCanvas and GameData.
	 */
	static TankGameCanvas game;

	@BeforeClass
	public static void mainMenu() throws Exception {
		game = Phone.toMainMenu(); // the game loop idles on the menu while the tests run missions
	}

	@Before
	public void newGame() {
		// Earlier tests rewrite shared static tables such as tankData and the stock columns, so
		// each test starts from fresh mission and player data.
		game.initMissionData();
		game.initPlayer();
	}

	static void load(int level) throws Exception {
		// The level is set first and a new GameMap is installed before loadMap reads the map for
		// it. restartMission then leaves the mission in play, which is the subState 3 that
		// destroyEnemies waits on.
		Phone.set(game, "level", level);
		Phone.set(game, "mapView", new GameMap());
		game.loadMap(level, 0, 0);
		game.restartMission();
	}

	static int subState() throws Exception {
		return (Integer) Phone.get(game, "subState");
	}

	static boolean success() throws Exception {
		return (Boolean) Phone.get(game, "missionSuccess");
	}

	static Tower target(int level, int i) {
		// Target ids are 10 plus the structure's order on the map. Id 11 is therefore allies
		// element 1.
		return (Tower) TankGameCanvas.allies.elementAt(GameData.targetIds[level][i] - 10);
	}

	/** Destroys every enemy, those still to appear included, one update at a time. */
	static void destroyEnemies() throws Exception {
		// All enemies are forced again on every pass, because enemies from spawnPoints appear
		// during later updates. The 3000-step cap stops a mission that never ends from hanging the
		// test.
		for (int step = 0; step < 3000 && subState() == 3; step++) {
			for (int i = 0; i < TankGameCanvas.enemies.size(); i++) {
				Monster m = (Monster) TankGameCanvas.enemies.elementAt(i);
				// Enemies whose state[5] is already 3 or 4 are left alone.
				if (m.state[5] != 3 && m.state[5] != 4) {
					m.setMode(3);
				}
			}
			game.updateMission(0);
		}
	}

	static void destroyTargets(int level) throws Exception {
		for (int i = 0; i < GameData.targetIds[level].length; i++) {
			// Every watched structure is forced at once, and a single update then lets the mission
			// react.
			target(level, i).setState(3);
		}
		game.updateMission(0);
	}

	static void driveTo(int objective, int level) {
		String area = game.missionObjectives[level][objective];
		// The first two digits of an area are its column and the next two its row. Each is turned
		// into the centre of that 16-pixel cell, so "0512…" gives x = 88 and y = 200.
		int x = Integer.parseInt(area.substring(0, 2)) * 16 + 8, y = Integer.parseInt(area.substring(2, 4)) * 16 + 8;
		TankGameCanvas.player.setBase(x, y);
		TankGameCanvas.player.setPosition(x, y);
	}

	@Test
	public void everyMapLoadsAndEveryTargetIsAPlacedStructureWithItsFlag() throws Exception {
		for (int level = 0; level < 20; level++) {
			load(level);
			int type = GameData.missionTypes[level];
			// Only mission types 2 and 5 define objective areas.
			assertEquals("objective areas only for types 2 and 5", type == 2 || type == 5,
					game.missionObjectives[level].length > 0);
			assertTrue(GameMap.mapCols >= 11 && GameMap.mapRows >= 14);
			assertTrue(TankGameCanvas.enemies.size() <= GameData.enemyTotals[level]);
			assertTrue(TankGameCanvas.allies.size() > 0);
			// Type 0 missions never watch structures, and every other type except 4 always does.
			if (type != 4) { // the timed missions may have targets or not
				assertEquals("targets to defend or destroy", type != 0, GameData.targetIds[level].length > 0);
			}
			for (int i = 0; i < GameData.targetIds[level].length; i++) {
				Tower t = target(level, i);
				assertEquals(GameData.targetIds[level][i], t.info[0]);
				// A target's flag is 2 in type 3 and 4 missions and 1 otherwise, which matches the
				// ours-or-theirs split described for mapMode.
				assertEquals(type == 3 || type == 4 ? 2 : 1, t.info[1]);
				assertTrue(t.stats[0] >= 11 && t.stats[0] <= 17);
			}
			for (int i = 0; i < game.missionObjectives[level].length; i++) {
				String area = game.missionObjectives[level][i];
				// Digits 4 to 8 of an area must also fall inside the map, checked against mapCols
				// and mapRows.
				assertTrue(Integer.parseInt(area.substring(4, 6)) < GameMap.mapCols);
				assertTrue(Integer.parseInt(area.substring(6, 8)) < GameMap.mapRows);
			}
			byte[] spawns = GameData.spawnPoints[level];
			for (int i = 0; i < spawns.length; i += 3) {
				// A spawn triple is row, column, type, so a cell is looked up as
				// buildings[row][col] and must be empty for an enemy to appear there.
				assertEquals("spawn point free", 0, GameMap.buildings[spawns[i]][spawns[i + 1]]);
			}
		}
	}

	@Test
	public void type0WinsOnAllEnemiesAndLosesWithTheTank() throws Exception {
		load(0);
		destroyEnemies();
		assertEquals(6, subState());
		assertTrue(success());
		load(0);
		// Action 3 on the player's tank ends a type 0 mission as a loss after one update.
		TankGameCanvas.player.setAction(3);
		game.updateMission(0);
		assertEquals(6, subState());
		assertFalse(success());
	}

	@Test
	public void type1LosesWhenTheDefendedStructuresFall() throws Exception {
		assertEquals(1, GameData.missionTypes[2]);
		load(2);
		// Losing all the defended structures ends the mission as a failure even while enemies
		// remain.
		destroyTargets(2);
		assertEquals(6, subState());
		assertFalse(success());
		load(2);
		destroyEnemies();
		assertTrue(success());
	}

	@Test
	public void type2RevealsAtTheFirstAreaAndWinsAtTheSecond() throws Exception {
		assertEquals(2, GameData.missionTypes[1]);
		load(1);
		destroyTargets(1);
		assertFalse("targets lost", success());
		load(1);
		driveTo(0, 1);
		game.updateMission(0);
		assertEquals("mid dialog", 5, subState());
		// Reaching the first area clears the first target's flag to 0 and opens the mid dialog.
		assertEquals(0, target(1, 0).info[1]);
		game.exitMessageList();
		assertEquals(3, subState());
		game.updateMission(0);
		// Until the tank reaches the second area, updates keep the mission running.
		assertEquals(3, subState());
		driveTo(1, 1);
		game.updateMission(0);
		assertEquals(6, subState());
		assertTrue(success());
	}

	@Test
	public void type3NeedsEnemiesAndEnemyStructures() throws Exception {
		assertEquals(3, GameData.missionTypes[3]);
		load(3);
		destroyEnemies();
		assertEquals("structures still stand", 3, subState());
		destroyTargets(3);
		assertEquals(6, subState());
		assertTrue(success());
	}

	@Test
	public void type4RunsAgainstTheClock() throws Exception {
		assertEquals(4, GameData.missionTypes[4]);
		load(4);
		// One update from tick 2999 ends the timed mission as a loss.
		TankGameCanvas.tick = 2999;
		game.updateMission(0);
		assertEquals(6, subState());
		assertFalse("time is up", success());
		assertEquals(4, GameData.missionTypes[9]);
		load(9);
		// In mission 9, the targets falling brings the mid dialog. exitMessageList resumes play,
		// and the mission is won only once the enemies are gone as well.
		destroyTargets(9);
		assertEquals("mid dialog", 5, subState());
		game.exitMessageList();
		destroyEnemies();
		assertEquals(6, subState());
		assertTrue(success());
	}

	@Test
	public void type5ClearsTheTargetsAtTheAreaThenNeedsAllEnemies() throws Exception {
		assertEquals(5, GameData.missionTypes[5]);
		load(5);
		destroyTargets(5);
		assertFalse(success());
		load(5);
		Tower t = target(5, 0);
		driveTo(0, 5);
		game.updateMission(0);
		assertEquals("mid dialog", 5, subState());
		// Reaching the area removes the first target from the map, leaving its cell empty.
		assertEquals(0, GameData.getTile(t.stats[1], t.stats[2]));
		game.exitMessageList();
		destroyEnemies();
		assertEquals(6, subState());
		assertTrue(success());
		assertEquals(5, GameData.missionTypes[13]);
	}

	@Test
	public void missions5And13UnlockTheirTanksOnce() throws Exception {
		load(5);
		Phone.set(game, "missionSuccess", true);
		game.finishMission();
		// Winning mission 5 gives tank 1 main weapon 1 and engine 1 and marks it owned. The stock
		// of both items is set to 1.
		assertArrayEquals(new short[] { 1, 1, -1, 1, 0, 1 }, TankGameCanvas.tankData[1]);
		assertEquals(1, GameData.mainWeaponStats[1][5]);
		assertEquals(1, GameData.engineStats[1][6]);
		game.finishMission();
		// A second finishMission does not add the stock again.
		assertEquals("not again", 1, GameData.mainWeaponStats[1][5]);
		load(13);
		Phone.set(game, "missionSuccess", true);
		game.finishMission();
		assertEquals(1, TankGameCanvas.tankData[2][5]);
		assertEquals(1, GameData.engineStats[2][6]);
	}

	@Test
	public void weatherCodeShowsTheMissionsWeatherAndSlowsTheTank() throws Exception {
		for (int level : new int[] { 4, 16 }) {
			load(level);
			int speed = TankGameCanvas.player.stats[5];
			game.enterPauseMenu();
			// The code is typed on the pause menu. Its first entry turns weather particles on,
			// with four images for rain and three for blood, and lowers the tank's speed by one.
			for (char key : "#5493#".toCharArray()) {
				game.handlePauseMenuKey(key);
			}
			assertTrue(game.particlesActive);
			assertEquals(GameData.weatherTypes[level] == 1 ? 4 : 3, game.particleImages.length);
			assertEquals(speed - 1, TankGameCanvas.player.stats[5]);
			// After moving down once, the same code switches the weather off again and gives the
			// speed back.
			game.handlePauseMenuKey(Phone.DOWN);
			for (char key : "#5493#".toCharArray()) {
				game.handlePauseMenuKey(key);
			}
			assertFalse(game.particlesActive);
			assertEquals(speed, TankGameCanvas.player.stats[5]);
		}
	}

	@Test
	public void missionNineteenEndsWithTheScrollingEnding() throws Exception {
		load(19);
		game.enterSecretScreen();
		assertEquals(GameData.endingText, game.briefingText[0]);
		// tick and lastKey are set before the key is handled. The first FIRE keeps the ending on
		// screen, and the second returns to the level screen with subState 0.
		TankGameCanvas.tick = 101;
		TankGameCanvas.lastKey = Phone.FIRE;
		game.handleSecretKey(Phone.FIRE);
		assertTrue(game.showingSecret);
		game.handleSecretKey(Phone.FIRE);
		assertEquals(0, subState());
		assertEquals(101, TankScreen.uiState);
	}
}
