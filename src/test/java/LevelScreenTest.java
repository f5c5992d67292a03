/*
 * Plays the level screen through key presses in one long session. The tests run in name order, and
 * each one starts where the one before it left the shared static state. The shop buys and sells,
 * the upgrade screen fits a weapon and adds and removes a slot, a second tank is chosen, and the
 * game is saved. A continue then reloads that record and overwrites the tables changed after the
 * save. Merit, stock and tank rows are checked after each step against the prices in GameData.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game, the level screen's options, save and continue, as a user drives them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelScreenTest {
	/**
	 * 42 is the key code of '*', the key that opens an item's description.
	 */
	static final int STAR = 42;

	static TankScreen screen() {
		return TankGameCanvas.dialog;
	}

	/** Moves the level menu's cursor to an option and confirms it. */
	static void option(int index) throws Exception {
		assertEquals(101, TankScreen.uiState);
		// The level menu has six options. The cursor is moved down at most six times until it
		// reaches the index, then the option is confirmed.
		for (int i = 0; i < 6 && screen().mainCursor[0] != index; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.LEFT_SOFT);
	}

	@Test
	public void a_newGameOpensTheLevelScreen() throws Exception {
		Phone.toMainMenu();
		Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		assertEquals(101, TankScreen.uiState);
		assertEquals(10, screen().levelMenuState);
		assertEquals(6, screen().mainCursor[1]);
		assertArrayEquals(new String[] { GameData.playerLabels[1], GameData.rankNames[0], "30000" },
				TankScreen.playerInfoValues);
	}

	@Test
	public void b_shopBuysFromEachListSellsAndRefusesWithoutMerit() throws Exception {
		option(1);
		assertEquals(102, TankScreen.uiState);
		// Buying main weapon 1 costs 6000 merit: 30000 - 6000 = 24000.
		Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.LEFT_SOFT, Phone.LEFT_SOFT); // main weapon 1
		assertEquals(1, GameData.mainWeaponStats[1][5]);
		assertEquals(24000, TankGameCanvas.player.stats[2]);
		Phone.press(STAR);
		assertTrue(screen().descriptionOpen);
		Phone.press(Phone.DOWN, STAR); // the open description swallows the key
		assertFalse(screen().descriptionOpen);
		assertEquals(1, screen().shopPagers[0][0]);
		Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT); // secondary 0
		Phone.press(Phone.DOWN, Phone.LEFT_SOFT, Phone.LEFT_SOFT); // secondary 1
		assertEquals(1, GameData.secondWeaponStats[0][4]);
		assertEquals(1, GameData.secondWeaponStats[1][4]);
		Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT); // engine 0
		assertEquals(2, GameData.engineStats[0][6]);
		// After secondaries 0 and 1 (5000 and 10000) and a second engine 0 (3000), 24000 - 18000 =
		// 6000 is left, and engine 0's stock is 2.
		assertEquals(6000, TankGameCanvas.player.stats[2]);
		Phone.press(Phone.RIGHT_SOFT, Phone.UP, Phone.UP, Phone.LEFT_SOFT);
		// The list shows three items a page, so page times three plus the row gives the item
		// index. Index 5 costs 32000, more than the 6000 held.
		for (int i = 0; i < 6 && screen().shopPagers[0][1] * 3 + screen().shopPagers[0][0] != 5; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		assertTrue(screen().insufficientFunds);
		assertEquals(0, GameData.mainWeaponStats[5][5]);
		Phone.press(Phone.LEFT_SOFT);
		assertTrue("merit purchase prompt", screen().pauseLocked);
		assertEquals(1, TankGameCanvas.missionIndex);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(screen().pauseLocked);
		// the sell list holds what no tank carries: main weapon 1 (locked tank 1 holds none),
		// both secondary weapons and the second engine 0
		Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertEquals(4, TankScreen.ownedItemNames.length);
		assertEquals("001-85mm炮1", TankScreen.ownedItemNames[0]);
		Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		assertEquals(1, GameData.engineStats[0][6]);
		// Selling the spare engine 0 returns its 1500 sell price, and the list drops to three
		// items.
		assertEquals(6000 + 1500, TankGameCanvas.player.stats[2]);
		assertEquals(3, TankScreen.ownedItemNames.length);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(101, TankScreen.uiState);
	}

	@Test
	public void c_upgradeInstallsRefusesAndChangesSlots() throws Exception {
		option(4);
		assertEquals(103, TankScreen.uiState);
		Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.LEFT_SOFT); // tank 0, secondary weapons
		assertEquals(1, screen().upgradeSubState);
		// Tank 0 weighs 200 + 100 + 100 = 400 with chassis, main weapon and engine. Adding
		// secondary 0 (30) gives 430, and secondary 1 (40) gives 440.
		assertEquals(" 400__ 430", screen().upgradeSecondTexts[0]);
		Phone.press(Phone.DOWN);
		assertEquals(" 400__ 440", screen().upgradeSecondTexts[0]);
		Phone.press(Phone.UP, Phone.LEFT_SOFT);
		assertTrue(screen().upgradeConfirm);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(0, TankGameCanvas.tankData[0][2]);
		assertEquals(1, screen().upgradeOptions[1].length);
		// slots: adding needs 20000 merit, removing needs a slot
		Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		assertEquals(3, screen().upgradeSubState);
		assertTrue(screen().insufficientFunds);
		Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.LEFT_SOFT);
		assertTrue(screen().upgradeNoCap);
		Phone.press(Phone.LEFT_SOFT);
		// With 25000 merit, adding a slot leaves 5000, and removing it brings back the 20000.
		TankGameCanvas.player.stats[2] = 25000;
		Phone.press(Phone.UP, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		assertEquals(1, TankGameCanvas.tankData[0][4]);
		assertEquals(5000, TankGameCanvas.player.stats[2]);
		Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		assertEquals(0, TankGameCanvas.tankData[0][4]);
		assertEquals(25000, TankGameCanvas.player.stats[2]);
		Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
		assertEquals(101, TankScreen.uiState);
	}

	@Test
	public void d_changeTankOffersOnlyOwnedTanks() throws Exception {
		option(3);
		Phone.press(Phone.RIGHT);
		assertEquals("one tank owned", 0, screen().shopTankCursor[0]);
		Phone.press(Phone.RIGHT_SOFT);
		// Tank 1 is made owned directly. It only shows up after a trip to the shop and back.
		TankGameCanvas.tankData[1] = new short[] { 1, 1, -1, 1, 0, 1 }; // as winning mission 5 does
		option(1);
		Phone.press(Phone.RIGHT_SOFT); // shop and back: the level screen counts the tanks again
		option(3);
		Phone.press(Phone.RIGHT, Phone.LEFT_SOFT);
		assertTrue(screen().shopSwapPending);
		assertEquals("001-85mm炮", TankScreen.weaponNameTable[1][0]);
		Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
		// stats[3] now holds tank row 1, and the screen is back on the level menu.
		assertEquals(1, TankGameCanvas.player.stats[3]);
		assertEquals(10, screen().levelMenuState);
	}

	@Test
	public void e_saveWritesTheRecordThatContinueRestores() throws Exception {
		option(2);
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(screen().saveDone);
		Phone.press(Phone.LEFT_SOFT);
		RecordStore store = RecordStore.openRecordStore("tankdata", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		in.readByte();
		in.readByte();
		// The merit at save time is the 25000 left by the upgrade test. The next byte is the
		// current tank row.
		assertEquals(25000, in.readInt());
		assertEquals(1, in.readByte());
		// Six bytes are skipped, the width of one tankData row, to reach tank 1's chassis.
		in.skipBytes(6);
		assertEquals(1, in.readByte()); // tank 1's chassis
		// back to the main menu: cancel, then confirm
		option(5);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(10, screen().levelMenuState);
		option(5);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(100, TankScreen.uiState);
		assertTrue("continue is open", screen().saveExists);
		// These changes are made after saving. Continue has to replace both with the saved values.
		GameData.mainWeaponStats[5][5] = 3;
		TankGameCanvas.tankData[1][5] = 0;
		Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals(101, TankScreen.uiState);
		assertEquals(25000, TankGameCanvas.player.stats[2]);
		assertEquals(1, TankGameCanvas.player.stats[3]);
		assertEquals(1, TankGameCanvas.tankData[1][5]);
		assertEquals(0, GameData.mainWeaponStats[5][5]);
		assertEquals(1, GameData.secondWeaponStats[0][4]);
	}
}
