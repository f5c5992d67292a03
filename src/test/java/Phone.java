/*
 * Starts the game once through start and keeps its canvas in a static field, so every test class
 * in the JVM drives the same running game, in whatever state the last test left it. Keys go to
 * that canvas with sleeps in between so the game loop sees each press, while waitUntil polls the
 * game's own progress. get and set reach private and static fields by reflection, and the
 * remaining helpers string presses and waits into the paths a user takes.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator's headless device, in the test's own
 * class loader, and works the phone's keys on the game's canvas.
 */
public class Phone {
	/**
	 * The phone's soft, arrow and fire keys use negative codes; digit, * and # keys are passed as
	 * their character codes.
	 */
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	static TankGameCanvas canvas;

	interface Condition {
		boolean holds() throws Exception;
	}

	public static TankGameCanvas start() throws Exception {
		if (canvas == null) {
			// The arguments keep record stores in memory and load the MIDlet with the system class
			// loader, so the tests see the game's own static fields.
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Midlet" });
			waitUntil(() -> Midlet.instance != null && Display.getDisplay(Midlet.instance).getCurrent() instanceof TankGameCanvas);
			canvas = (TankGameCanvas) Display.getDisplay(Midlet.instance).getCurrent();
		}
		return canvas;
	}

	/** Starts the game and goes through the start screens to TankScreen's main menu. */
	public static TankGameCanvas toMainMenu() throws Exception {
		start();
		waitUntil(() -> (Integer) get(canvas, "screen") == 1);
		press(LEFT_SOFT);
		press(LEFT_SOFT);
		// Waits for the same screen 3 and uiState 100 that MainMenuTest checks.
		waitUntil(() -> (Integer) get(canvas, "screen") == 3 && TankScreen.uiState == 100);
		return canvas;
	}

	/** Presses and releases each key as a thumb does, held for about a game tick. */
	public static void press(int... keys) throws Exception {
		for (int key : keys) {
			canvas.keyPressed(key);
			// Each press is held 60 ms and followed by a 60 ms pause, so one press spans about two
			// ticks of the loop.
			Thread.sleep(60);
			canvas.keyReleased(key);
			Thread.sleep(60);
		}
	}

	public static void waitUntil(Condition condition) throws Exception {
		waitUntil(condition, 15000);
	}

	public static void waitUntil(Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			// Throwing an AssertionError turns a stuck game into a failed test instead of a hang.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the game");
			}
			Thread.sleep(20);
		}
	}

	/** Reads a field, private or static, of the game's objects. */
	public static Object get(Object target, String name) throws Exception {
		// A Class target reads a static field; getDeclaredField only searches that class, not its
		// superclasses.
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target instanceof Class ? null : target);
	}

	public static void set(Object target, String name, Object value) throws Exception {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target instanceof Class ? null : target, value);
	}

	public static int subState() throws Exception {
		return (Integer) get(canvas, "subState");
	}

	public static void type(String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++) {
			press(keys.charAt(i));
		}
	}

	/** From the mission list: choose a mission, page through the briefing and the opening dialog. */
	public static void playMission(int mission) throws Exception {
		TankScreen screen = TankGameCanvas.dialog;
		// At most four downs: stops as soon as the cursor's index equals the mission.
		for (int i = 0; i < 4 && screen.pagerIndex(screen.levelCursors[0]) != mission; i++) {
			press(DOWN);
		}
		press(LEFT_SOFT);
		waitUntil(() -> subState() == 4);
		// The first confirm turns the briefing page and the second starts the opening dialog.
		press(LEFT_SOFT, LEFT_SOFT);
		assertEquals(5, subState());
		while (subState() == 5) {
			press(FIRE);
		}
		assertEquals(3, subState());
	}

	/** After the result: the closing dialog, the summary, then back to the mission list. */
	public static void leaveResult() throws Exception {
		press(FIRE);
		assertEquals(5, subState());
		while (subState() == 5) {
			press(FIRE);
		}
		assertEquals(7, subState());
		press(FIRE); // the count-up jumps to its end
		// The second press leaves the summary for the mission list.
		press(FIRE);
		waitUntil(() -> subState() == 0);
	}
}
