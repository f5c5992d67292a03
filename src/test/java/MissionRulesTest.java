/*
 * Runs the mission rules directly on a 160 by 128 pixel map with an 8 by 10 grid of building
 * cells, calling the methods a frame would instead of letting the game loop drive them. Before
 * each test the static enemy, ally and shot lists and the tank rows are replaced, and a fresh hero
 * is placed at (94, 72) with 1000 money. The helpers add monsters and shots and move the hero,
 * keeping the cell marks in GameData in step with positions, because collisions are found through
 * those marks. Each test then checks positions, marks, stats and money.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Moves, shots, pick-ups, ratings and codes on a small map, as updateMission runs them. */
public class MissionRulesTest {
	Hero hero;

	@Before
	public void smallMap() throws Exception {
		Phone.start();
		// Cells are 16 pixels square, as the enemy test's division shows: 10 columns by 8 rows
		// make 160 by 128 pixels.
		GameMap.buildings = new byte[8][10];
		GameMap.pixelW = 160;
		GameMap.pixelH = 128;
		TankGameCanvas.enemies = new Vector();
		TankGameCanvas.allies = new Vector();
		TankGameCanvas.projectiles = new Vector();
		TankGameCanvas.tankData = new short[][] { { 0, 0, -1, 0, 2, 1 }, { 1, 1, -1, 1, 0, 0 }, { 2, 2, -1, 2, 0, 0 } };
		// Structures with an id below baseId count as placed with the map; the pick-up test raises
		// it to make id 13 one of them.
		Tower.baseId = 10;
		hero = new Hero();
		hero.setState(new int[] { 1, 94, 72, 94, 72, 1, 0, 0 });
		hero.setStats(new int[] { 0, 0, 1000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		hero.init();
		TankGameCanvas.player = hero;
		// The hero's cell carries the mark -1, which the move tests check to follow the hero.
		GameData.setCell(94, 72, (byte) -1);
	}

	/**
	 * Gives each enemy the next id from 70 up and marks its cell with that id: the first monster
	 * gets id 70, the list grows to 1, and the mark is 69 + 1 = 70.
	 */
	private Monster monster(int x, int y) {
		new GameMap().spawnEnemy(4, 70 + TankGameCanvas.enemies.size(), x, y, 0);
		GameData.setCell(x, y, (byte) (69 + TankGameCanvas.enemies.size()));
		return (Monster) TankGameCanvas.enemies.lastElement();
	}

	/**
	 * Builds a type 21 shot at (x, y); targets 0 is a player shot that hits enemies and
	 * structures, and 1 an enemy shot that hits the hero and defended structures.
	 */
	private Projectile shot(int x, int y, int direction, int targets, int damage) {
		Projectile p = new Projectile();
		p.setState(new int[] { 21, x, y, x, y, 0, direction, 0 });
		p.setStats(new int[] { 0, targets, 10, 5, damage });
		return p;
	}

	private void placeHero(int x, int y) {
		// Clears the old -1 mark first, or the hero's stale cell would still block moves.
		GameData.setCell(hero.state[1], hero.state[2], (byte) 0);
		hero.setBase(x, y);
		hero.setPosition(x, y);
		GameData.setCell(x, y, (byte) -1);
	}

	private void assertAt(int x, int y) {
		assertArrayEquals(new int[] { x, y }, new int[] { hero.state[1], hero.state[2] });
	}

	@Test
	public void heroMovesDiagonallyAndStopsAtBuildingsAndEdges() {
		// Each move is 6 pixels across and 3 down, so down-right from (94, 72) lands on (100, 75)
		// and the mark moves with it.
		assertEquals(6, hero.stats[4]);
		assertEquals(3, hero.stats[5]);
		hero.placeOnMap(1); // down-right
		assertAt(100, 75);
		assertEquals(-1, GameData.getTile(100, 75));
		assertEquals(0, GameData.getTile(94, 72));
		// Row 5, column 6 covers x 96 to 111 and y 80 to 95; the move from (94, 78) to (100, 81)
		// ends inside it.
		GameMap.buildings[5][6] = 1;
		placeHero(94, 78);
		hero.placeOnMap(1); // the down step runs into the wall: the right step is undone too
		assertAt(94, 78);
		// Row 4, column 6 covers y 64 to 79: the right step to (100, 72) enters it, while (94, 75)
		// stays in free column 5.
		GameMap.buildings[4][6] = 1;
		placeHero(94, 72);
		hero.placeOnMap(1); // the right step is undone, the down step stands
		assertAt(94, 75);
		placeHero(22, 19);
		hero.placeOnMap(0); // up-left in the corner: no room on either axis
		assertAt(22, 19);
		// One more step would give (162, 129), past the 160 by 128 edge.
		placeHero(156, 126);
		hero.placeOnMap(1);
		assertAt(156, 126);
		Monster other = monster(56, 56);
		placeHero(46, 46);
		hero.placeOnMap(1); // into the enemy's cell
		assertAt(46, 46);
		// The enemy's cell still carries its mark 70, so the hero never took it over.
		assertEquals(70, GameData.getTile(other.state[1], other.state[2]));
	}

	@Test
	public void enemyStaysPutWhenBlockedAndStopsAtTheMapEdge() {
		// Walls fill the eight cells around cell (2, 2), the one holding the monster at (40, 40).
		Monster m = monster(40, 40);
		for (int r = 1; r <= 3; r++) {
			for (int c = 1; c <= 3; c++) {
				if (r != 2 || c != 2) {
					GameMap.buildings[r][c] = 1;
				}
			}
		}
		for (int i = 0; i < 40; i++) {
			m.move();
			assertArrayEquals("in its walled cell", new int[] { 2, 2 }, new int[] { m.state[1] / 16, m.state[2] / 16 });
		}
		assertEquals(70, GameData.getTile(m.state[1], m.state[2]));
		// state[3] and state[4] hold the target; a target on the last pixel inside the map is
		// unchanged by moveDown and moveRight.
		m.setTarget(158, 127);
		m.moveDown();
		m.moveRight();
		assertArrayEquals(new int[] { 158, 127 }, new int[] { m.state[3], m.state[4] });
		m.setTarget(100, 100);
		m.steer(0);
		// Here steer(0) moves the target from (100, 100) to (98, 99).
		assertArrayEquals(new int[] { 98, 99 }, new int[] { m.state[3], m.state[4] });
	}

	@Test
	public void playerShotsHurtEnemiesAndStructuresButPassPickUps() {
		Monster m = monster(120, 40);
		// The shot starts 10 across and 5 up from the monster, the same offsets its stats hold, so
		// the first update hits.
		Projectile p = shot(110, 35, 1, 0, 20);
		assertEquals(1, p.update(0));
		assertEquals(10, m.entity[4]);
		// 20 damage leaves 10 health, so the monster started with 30, and puts it in mode 2; after
		// resetting the mode, a second hit takes it to mode 3.
		assertEquals(2, m.state[5]);
		m.setMode(0);
		assertEquals(1, shot(110, 35, 1, 0, 20).update(0));
		assertEquals(3, m.state[5]);

		new GameMap().placeBuilding(11, 10, 24, 104, 0);
		GameData.setCell(24, 104, (byte) 10);
		Tower t = (Tower) TankGameCanvas.allies.elementAt(0);
		assertEquals(1, shot(34, 109, 0, 0, 20).update(0));
		// The tower drops from 150 to 130 health and goes into mode 2.
		assertEquals(130, t.info[2]);
		assertEquals(2, t.stats[5]);

		m.createBuilding(19, 11, 136, 104);
		GameData.setCell(136, 104, (byte) 11);
		// Pick-up type 19 returns 0 from update, so the shot flies on.
		assertEquals("a pick-up lets the shot pass", 0, shot(126, 99, 1, 0, 20).update(0));
	}

	@Test
	public void enemyShotsHurtThePlayerAndDefendedStructuresUnlessShielded() {
		// With vibration set to 2, a hit on the hero sets shakeAmount to 2 as well as taking
		// armour.
		TankGameCanvas.vibrateOn = 2;
		int armour = hero.stats[6];
		assertEquals(1, shot(84, 67, 1, 1, 30).update(0));
		assertEquals(armour - 30, hero.stats[6]);
		assertEquals(2, hero.state[5]);
		assertEquals(2, TankGameCanvas.shakeAmount);
		hero.setAction(1);
		hero.stats[13] = 1;
		// Action 1 together with shield flag stats[13] makes the shot return 0 and leaves the
		// armour untouched.
		assertEquals(0, shot(84, 67, 1, 1, 30).update(0));
		assertEquals(armour - 30, hero.stats[6]);
		hero.stats[13] = 0;
		hero.stats[6] = 30;
		shot(84, 67, 1, 1, 30).update(0);
		// 30 damage on exactly 30 armour empties it and sets mode 3.
		assertEquals("armour gone", 3, hero.state[5]);

		int defends = 0; // a mission that defends structure 11
		// Looks for the first mission in map mode 1, 2 or 5 whose first special structure is 11,
		// so that placing with it marks tower 11 as defended.
		while (!(GameData.mapMode[defends] == 1 || GameData.mapMode[defends] == 2 || GameData.mapMode[defends] == 5)
				|| GameData.specialStructures[defends][0] != 11) {
			defends++;
		}
		GameMap map = new GameMap();
		map.placeBuilding(12, 10, 24, 104, 0);
		map.placeBuilding(12, 11, 72, 104, defends);
		GameData.setCell(24, 104, (byte) 10);
		GameData.setCell(72, 104, (byte) 11);
		Tower neutral = (Tower) TankGameCanvas.allies.elementAt(0);
		Tower defended = (Tower) TankGameCanvas.allies.elementAt(1);
		assertEquals(0, neutral.info[1]);
		assertEquals(1, defended.info[1]);
		assertEquals(200, defended.info[2]);
		assertEquals(0, shot(14, 99, 1, 1, 30).update(0));
		assertEquals(200, neutral.info[2]);
		assertEquals(1, shot(62, 99, 1, 1, 30).update(0));
		// Enemy shots pass the neutral tower (info[1] is 0) and its 200 health stays, while the
		// defended one drops from 200 to 170.
		assertEquals(170, defended.info[2]);
	}

	@Test
	public void pickUpsHealAddAmmoAndPayWhenDrivenOver() {
		Monster m = monster(120, 40);
		m.createBuilding(18, 10, 104, 72);
		GameData.setCell(104, 72, (byte) 10);
		Tower heal = (Tower) TankGameCanvas.allies.elementAt(0);
		// info[4] is the amount the pick-up gives; 100 against a 60 shortfall shows the heal stops
		// at the maximum.
		heal.info[4] = 100;
		hero.stats[6] = hero.stats[7] - 60;
		hero.placeOnMap(1);
		// The pick-up goes to mode 3 when collected, yet the hero stays at x 94 on that move.
		assertEquals(3, heal.stats[5]);
		assertEquals("heals up to the maximum", hero.stats[7], hero.stats[6]);
		assertEquals("the pick-up blocks until it clears", 94, hero.state[1]);

		m.createBuilding(19, 11, 88, 88);
		GameData.setCell(88, 88, (byte) 11);
		hero.stats[12] = 1;
		placeHero(94, 78);
		hero.placeOnMap(3);
		// From (94, 78), direction 3 drives over the ammo at (88, 88), raising 1 charge to 2.
		assertEquals("ammo while below the slots", 2, hero.stats[12]);

		m.createBuilding(20, 12, 104, 56);
		GameData.setCell(104, 56, (byte) 12);
		((Tower) TankGameCanvas.allies.elementAt(2)).info[4] = 250;
		placeHero(100, 66);
		hero.placeOnMap(2);
		// Collecting the money pick-up adds its 250 to the 1000.
		assertEquals(1250, hero.stats[2]);

		m.createBuilding(20, 13, 88, 56);
		GameData.setCell(88, 56, (byte) 13);
		Tower.baseId = 14; // as if placed with the map: not a pick-up
		placeHero(90, 66);
		hero.placeOnMap(0);
		// With id 13 now below baseId it counts as placed with the map, so driving into it leaves
		// it in mode 1.
		assertEquals(1, ((Tower) TankGameCanvas.allies.elementAt(3)).stats[5]);
	}

	@Test
	public void finishMissionRatesByArmourKeepsTheBestAndPays() throws Exception {
		TankGameCanvas game = Phone.canvas;
		// Ratings are reset, and the level, difficulty and success flag are set, so the row and
		// column this test reads are fixed.
		GameData.missionRatings = new byte[5][4];
		TankGameCanvas.difficulty = 2;
		Phone.set(game, "level", 6);
		Phone.set(game, "missionSuccess", true);
		hero.stats[7] = 120;
		hero.stats[6] = 50;
		// The rating rounds armour up to quarters of the maximum: (50 * 4 + 119) / 120 = 2, and
		// the pass pays 4000.
		game.finishMission();
		assertEquals(2, GameData.missionRatings[1][2]);
		assertEquals(1000 + 4000, hero.stats[2]);
		hero.stats[6] = 1;
		// 1 armour rates (4 + 119) / 120 = 1, below the kept 2, and pays 2000.
		game.finishMission();
		assertEquals("only a better rating is kept", 2, GameData.missionRatings[1][2]);
		assertEquals(5000 + 2000, hero.stats[2]);
		Phone.set(game, "missionSuccess", false);
		hero.stats[6] = 120;
		// A failed mission keeps the rating and takes 2000.
		game.finishMission();
		assertEquals(2, GameData.missionRatings[1][2]);
		assertEquals(7000 - 2000, hero.stats[2]);
		TankGameCanvas.difficulty = 1;
	}

	@Test
	public void codesAreTypedAfterHashAndAWrongKeyClearsThem() throws Exception {
		TankGameCanvas game = Phone.canvas;
		// Code keys are read through the pause menu's key handler, so the pause menu is entered
		// first.
		game.enterPauseMenu();
		type(game, "#94");
		assertEquals("355752", game.inputCode);
		// A key that no code continues with, here 1, empties the code typed so far.
		type(game, "1");
		assertEquals("", game.inputCode);
		type(game, "#943649264#");
		assertEquals(0, game.activatedCode);
		// Code 0 adds 100000 to the 1000 the hero started with.
		assertEquals(101000, hero.stats[2]);
		game.handlePauseMenuKey(Phone.DOWN); // dismisses the message
		type(game, "#934934#");
		assertEquals(1, hero.stats[13]);
		// The shield code sets the shield flag with duration -1, the value the mission tests also
		// use for a shield that stays.
		assertEquals(-1, hero.effectDuration);
		game.handlePauseMenuKey(Phone.DOWN);
		type(game, "#5493#");
		assertTrue(game.particlesActive);
		assertEquals(2, hero.stats[5]);
		// Besides the particles, this code lowers the steps from 6 and 3 to 4 and 2.
		assertEquals(4, hero.stats[4]);
	}

	/**
	 * Passes each character straight to the pause handler with no delay, because no game loop
	 * needs to see these keys.
	 */
	private static void type(TankGameCanvas game, String keys) {
		for (int i = 0; i < keys.length(); i++) {
			game.handlePauseMenuKey(keys.charAt(i));
		}
	}
}
