/*
 * Checks the cell addressing and the animation counter from GameData on a small hand-built map and
 * blank images. The tests change GameMap's static fields directly.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The map and animation rules that moves, shots and every animated object rest on. */
public class GameDataTest {

	/**
	 * A 4-column, 3-row map whose pixel size is taken from the tile size, so every edge case below
	 * lies just inside or just outside those bounds.
	 */
	private static void smallMap() {
		GameMap.buildings = new byte[3][4];
		GameMap.pixelW = 4 * GameMap.tileW;
		GameMap.pixelH = 3 * GameMap.tileH;
	}

	@Test
	public void cellsAreAddressedByPixelAndTheMapEdgeIsSolid() {
		smallMap();
		// 17 / 16 = 1 and 33 / 16 = 2 select buildings[2][1]. (31, 47) falls in the same cell, and
		// x = 32 is already column 2.
		GameData.setCell(17, 33, (byte) 5);
		assertEquals(5, GameMap.buildings[2][1]);
		assertEquals(5, GameData.getTile(31, 47));
		assertEquals(0, GameData.getTile(32, 47));
		assertTrue(GameData.isOccupied(20, 40));
		assertFalse(GameData.isOccupied(0, 0));
		assertEquals(-128, GameData.getTile(-1, 0));
		assertEquals(-128, GameData.getTile(64, 0));
		assertEquals(-128, GameData.getTile(0, 48));
		assertTrue(GameData.isOccupied(0, -1));
		// 64 equals pixelW, so this write lands nowhere, and the map stays unchanged.
		GameData.setCell(64, 0, (byte) 9); // off the map: ignored
		assertTrue(GameData.inRect(10, 20, 10, 20, 30, 40));
		assertTrue(GameData.inRect(30, 40, 10, 20, 30, 40));
		assertFalse(GameData.inRect(31, 30, 10, 20, 30, 40));
	}

	@Test
	public void drawAnimationShowsEachFrameForTwoCountsThenReturnsToZero() throws Exception {
		// The emulated phone has to be running before images can be created.
		Phone.start();
		TankGameCanvas.mapTiles = new Image[16];
		for (int i = 0; i < 16; i++) {
			TankGameCanvas.mapTiles[i] = Image.createImage(40, 40);
		}
		Graphics g = Image.createImage(176, 220).getGraphics();
		int walk = GameData.getAnimation(1, 0, 2, 0);
		assertEquals(2, Midlet.animations[0][walk].length);
		int counter = 0;
		int[] seen = new int[5];
		for (int i = 0; i < 5; i++) {
			counter = GameData.drawAnimation(g, 0, walk, 88, 110, counter);
			seen[i] = counter;
		}
		// The two-frame walk returns 1, 2, 3, then wraps to 0. Each frame is therefore drawn for
		// two calls.
		assertArrayEquals(new int[] { 1, 2, 3, 0, 1 }, seen);
		int stand = GameData.getAnimation(1, 1, 2, 0);
		assertEquals(1, GameData.drawAnimation(g, 0, stand, 88, 110, 0));
		assertEquals(0, GameData.drawAnimation(g, 0, stand, 88, 110, 1));
		// a counter left over from a longer animation starts this one again
		assertEquals(1, GameData.drawAnimation(g, 0, stand, 88, 110, 3));
	}
}
