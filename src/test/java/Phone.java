import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator's headless device, in the test's own
 * class loader, and works the phone's keys on the game's canvas.
 */
public class Phone {
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	static TankGameCanvas canvas;

	interface Condition {
		boolean holds() throws Exception;
	}

	public static TankGameCanvas start() throws Exception {
		if (canvas == null) {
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
		waitUntil(() -> (Integer) get(canvas, "screen") == 3 && TankScreen.uiState == 100);
		return canvas;
	}

	/** Presses and releases each key as a thumb does, held for about a game tick. */
	public static void press(int... keys) throws Exception {
		for (int key : keys) {
			canvas.keyPressed(key);
			Thread.sleep(60);
			canvas.keyReleased(key);
			Thread.sleep(60);
		}
	}

	/** Holds a key down for a number of game ticks. */
	public static void hold(int key, int ticks) throws Exception {
		canvas.keyPressed(key);
		Thread.sleep(50L * ticks);
		canvas.keyReleased(key);
	}

	public static void waitUntil(Condition condition) throws Exception {
		waitUntil(condition, 15000);
	}

	public static void waitUntil(Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the game");
			}
			Thread.sleep(20);
		}
	}

	/** Reads a field, private or static, of the game's objects. */
	public static Object get(Object target, String name) throws Exception {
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
}
