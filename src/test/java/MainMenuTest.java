/*
 * Drives the start screens and the main menu through real key presses on the one running game,
 * checking private and static fields after each step. The tests run in name order and share the
 * static dialog that test a reaches, so each one starts where the last left the menu cursor. Test
 * a puts the cursor back on its starting entry, b goes down two entries to settings, and c and d
 * each go down one more, to help and then to about. Every test ends by backing out to menu state
 * 10.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start screens and the main menu's settings, help and about, as a user drives them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

	@Test
	public void a_startGoesFromSplashThroughTitleAndMenuToTheMainMenu() throws Exception {
		TankGameCanvas game = Phone.start();
		// The splash moves on by itself, so the first soft key only counts once the private screen
		// field reads 1.
		Phone.waitUntil(() -> (Integer) Phone.get(game, "screen") == 1);
		assertEquals(6, game.titles.length);
		assertNotNull(Phone.get(game, "background1"));
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(2, Phone.get(game, "screen"));
		assertNotNull("menu picture", Phone.get(game, "background3"));
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(3, Phone.get(game, "screen"));
		assertEquals(100, TankScreen.uiState);
		TankScreen menu = TankGameCanvas.dialog;
		assertEquals(10, menu.menuState);
		// Saving nothing beforehand keeps saveExists false, which is why the continue entry below
		// leaves both states unchanged.
		assertEquals(5, menu.menuCursor[1]);
		// "continue" without a save does nothing
		assertFalse(menu.saveExists);
		Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals(100, TankScreen.uiState);
		assertEquals(10, menu.menuState);
		// Moves the cursor back to the first entry, which test b's two downs count from.
		Phone.press(Phone.UP);
	}

	@Test
	public void b_settingsChangeDifficultyAndVibration() throws Exception {
		TankScreen menu = TankGameCanvas.dialog;
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals(2, menu.subState);
		// Two rights move from the first difficulty option to the third; confirming sets
		// difficulty 3, sets flag index 2 and clears flag index 0.
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.LEFT_SOFT);
		assertEquals(3, TankGameCanvas.difficulty);
		assertTrue(menu.difficultyFlags[2]);
		assertFalse(menu.difficultyFlags[0]);
		Phone.press(Phone.DOWN, Phone.RIGHT, Phone.LEFT_SOFT);
		assertEquals(2, TankGameCanvas.vibrateOn);
		Phone.press(Phone.LEFT, Phone.LEFT_SOFT);
		assertEquals(1, TankGameCanvas.vibrateOn);
		// Goes back up to the difficulty row and returns difficulty to 1, because it is static and
		// the other test classes running in this JVM see it.
		Phone.press(Phone.UP, Phone.LEFT, Phone.LEFT, Phone.LEFT_SOFT);
		assertEquals(1, TankGameCanvas.difficulty);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(10, menu.menuState);
	}

	@Test
	public void c_helpPagesDownAndUpAndGoesBack() throws Exception {
		TankScreen menu = TankGameCanvas.dialog;
		// The cursor is still on settings after test b, so one down reaches help, sub-state 3.
		Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals(3, menu.subState);
		// The help pages are laid out while the game runs, so paging waits until there is more
		// than one page.
		Phone.waitUntil(() -> menu.pageCount > 1);
		assertEquals(0, menu.pageIndex);
		Phone.press(Phone.DOWN);
		// A page turn scrolls over several frames; pageIndex is read only after the scroll flag
		// clears.
		Phone.waitUntil(() -> !menu.helpScrollDown);
		assertEquals(1, menu.pageIndex);
		Phone.press(Phone.UP);
		Phone.waitUntil(() -> !menu.helpScroll);
		assertEquals(0, menu.pageIndex);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(10, menu.menuState);
	}

	@Test
	public void d_aboutShowsTheAboutTextAndGoesBack() throws Exception {
		TankScreen menu = TankGameCanvas.dialog;
		Phone.press(Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals(4, menu.subState);
		// The about page is filled in by the game, so the test waits until it has shown
		// missionTexts[3] before checking the page count.
		Phone.waitUntil(() -> TankGameCanvas.missionTexts[3].equals(menu.lastText));
		assertTrue(menu.pageCount >= 1);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(10, menu.menuState);
	}
}
