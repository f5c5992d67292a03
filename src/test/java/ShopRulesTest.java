/*
 * Calls TankScreen's upgrade, money, pager and save rules directly, on a new TankScreen holding
 * the player the game has just reset. Because these rules work on static tables shared with the
 * other tests, each test first resets the mission data and the player through the running game's
 * canvas. The tests then check return codes, money and table entries, and the order in which
 * refusals are checked.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The rules behind the shop, upgrade and save screens, on TankScreen as the level screen sets it up. */
public class ShopRulesTest {
	TankScreen screen;
	Hero hero;

	@Before
	public void newGame() throws Exception {
		TankGameCanvas game = Phone.start();
		// The reset comes before each test, so bought items and changed tank rows from one test
		// never reach the next.
		game.initMissionData();
		game.initPlayer();
		hero = TankGameCanvas.player;
		screen = new TankScreen();
		screen.setTanks(new Hero[] { hero });
	}

	@Test
	public void checkUpgradeRefusesInItsOrder() {
		// Results: 1 fits, 0 the chassis refuses, -1 overweight, -2 too little money, -3 slots
		// full, -4 rank too low and -6 nothing to remove.
		assertEquals("fits", 1, screen.checkUpgrade(0, 1, 1));
		assertEquals("overweight on engine 0", -1, screen.checkUpgrade(0, 1, 4));
		assertEquals("rank too low", -4, screen.checkUpgrade(0, 1, 3));
		assertEquals("chassis 0 cannot take it", 0, screen.checkUpgrade(0, 1, 2));
		assertEquals("rank is checked before the chassis", -4, screen.checkUpgrade(0, 2, 4));
		assertEquals("engine with a higher limit fits", 1, screen.checkUpgrade(0, 3, 1));
		// Rank 1 opens item 3, yet chassis 0 still refuses item 2.
		hero.stats[1] = 1;
		assertEquals(0, screen.checkUpgrade(0, 1, 2));
		assertEquals(1, screen.checkUpgrade(0, 1, 3));
		// special slots
		assertEquals("no slot to remove", -6, screen.checkUpgrade(0, 4, -1));
		hero.stats[2] = 19999;
		// A special slot costs 20000, so 19999 is refused.
		assertEquals("no merit", -2, screen.checkUpgrade(0, 4, 1));
		hero.stats[2] = 20000;
		assertEquals(1, screen.checkUpgrade(0, 4, 1));
		// Four taken slots fill them all; removing one is still allowed.
		TankGameCanvas.tankData[0][4] = 4;
		assertEquals("slots full", -3, screen.checkUpgrade(0, 4, 1));
		assertEquals(1, screen.checkUpgrade(0, 4, -1));
	}

	@Test
	public void adaptValueReadsOneDigitPerTank() {
		// With 101, tanks 0, 1 and 2 read 1, 0 and 1, ones digit first; tank 5 with value 0 reads
		// 1.
		assertEquals(1, screen.adaptValue(0, 101));
		assertEquals(0, screen.adaptValue(1, 101));
		assertEquals(1, screen.adaptValue(2, 101));
		assertEquals(0, screen.adaptValue(0, 110));
		assertEquals(1, screen.adaptValue(5, 0));
	}

	@Test
	public void buyingNeedsTheFullPriceAndMeritIsCappedByRank() {
		hero.stats[2] = 31999;
		// 31999 is one short of the 32000 price, so nothing changes; 32000 buys it and leaves 0.
		assertFalse(screen.buyItem(0, 5));
		assertEquals(0, GameData.mainWeaponStats[5][5]);
		assertEquals(31999, hero.stats[2]);
		hero.stats[2] = 32000;
		assertTrue(screen.buyItem(0, 5));
		assertEquals(1, GameData.mainWeaponStats[5][5]);
		assertEquals(0, hero.stats[2]);
		hero.stats[2] = 299000;
		// At rank 0 the sale is capped at 299999; at rank 2 the cap is 499999, and money never
		// drops below 0.
		screen.sellItem(0, 5);
		assertEquals(299999, hero.stats[2]);
		hero.stats[1] = 2;
		hero.addMoney(300000);
		assertEquals(499999, hero.stats[2]);
		hero.addMoney(-600000);
		assertEquals(0, hero.stats[2]);
	}

	@Test
	public void pagersCountPagesMoveAndWrap() {
		byte[] pager = new byte[5];
		// 7 items in pages of 3 give 3 in entry 2 and 1 in entry 4; 6 items give 2 and 3. Entry 2
		// counts pages and entry 4 is the size of the last page.
		screen.initPager(pager, 7, 3);
		assertArrayEquals(new byte[] { 0, 0, 3, 3, 1 }, pager);
		screen.initPager(pager, 6, 3);
		assertArrayEquals(new byte[] { 0, 0, 2, 3, 3 }, pager);
		screen.initPager(pager, 0, 3);
		assertArrayEquals(new byte[] { 0, 0, 0, 3, 0 }, pager);
		// On an empty pager down returns 0, while the soft keys return -1 and -2.
		assertEquals(0, screen.handlePagerKey(pager, Phone.DOWN));
		assertEquals(-1, screen.handlePagerKey(pager, Phone.LEFT_SOFT));
		assertEquals(-2, screen.handlePagerKey(pager, Phone.RIGHT_SOFT));
		screen.updatePager(pager, 7);
		assertArrayEquals(new byte[] { 0, 0, 3, 3, 1 }, pager);
		screen.handlePagerKey(pager, Phone.UP);
		assertEquals("up from the first wraps to the last", 6, screen.pagerIndex(pager));
		screen.updatePager(pager, 6);
		// Shrinking the list from 7 to 6 pulls the cursor from 6 to 5 and makes the page count 2.
		assertEquals("the cursor follows a shrinking list", 5, screen.pagerIndex(pager));
		assertEquals(2, pager[2]);
		screen.handlePagerKey(pager, Phone.DOWN);
		assertEquals("down from the last wraps to the first", 0, screen.pagerIndex(pager));
		screen.handlePagerKey(pager, Phone.DOWN);
		screen.handlePagerKey(pager, Phone.DOWN);
		screen.handlePagerKey(pager, Phone.DOWN);
		assertEquals(3, screen.pagerIndex(pager));
		// Index 3 opens the second page of three, so entry 1 becomes 1.
		assertEquals(1, pager[1]);
	}

	@Test
	public void saveThenLoadGivesTheSameState() throws Exception {
		hero.stats[2] = 123456;
		hero.stats[3] = 2;
		TankGameCanvas.tankData[2] = new short[] { 2, 2, 4, 3, 3, 1 };
		GameData.mainWeaponStats[3][5] = 2;
		GameData.secondWeaponStats[4][4] = 1;
		GameData.engineStats[3][6] = 1;
		GameData.missionRatings[2][1] = 4;
		TankGameCanvas.saveGameData();
		// Resetting the tables between save and load means the checks below can only pass if the
		// load restored them.
		Phone.canvas.initMissionData();
		Phone.canvas.loadGameData();
		assertArrayEquals(new int[] { 0, 0, 123456, 2 }, TankGameCanvas.heroData);
		assertArrayEquals(new short[] { 2, 2, 4, 3, 3, 1 }, TankGameCanvas.tankData[2]);
		// Tank row 0 was never changed, so it comes back with the same row the reset gives.
		assertArrayEquals(new short[] { 0, 0, -1, 0, 0, 1 }, TankGameCanvas.tankData[0]);
		assertEquals(2, GameData.mainWeaponStats[3][5]);
		assertEquals(1, GameData.secondWeaponStats[4][4]);
		assertEquals(1, GameData.engineStats[3][6]);
		assertEquals(4, GameData.missionRatings[2][1]);
	}
}
