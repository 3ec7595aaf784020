/*
 * Shared by every test class. boot starts the game once and hands every later caller the same
 * canvas, waitFor polls a condition every 2 ms until a deadline, and get, set and call reach
 * private members by name. stageSelect and play drive the running game with key codes to a known
 * screen, so a test can start there whatever state an earlier test left.
 */
package Main;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the MIDlet once per test JVM in MicroEmulator's Headless host, as the host starts it,
 * and waits for the states that MainCanvas's own thread reaches.
 */
final class Host {

	/** TitleCanvas states seen while booting, in order. */
	static final List<Integer> bootStates = new ArrayList<Integer>();

	interface Check {
		boolean holds() throws Exception;
	}

	/**
	 * synchronized so that concurrent callers cannot start a second host; the boot is skipped once
	 * GameMID.canvas exists.
	 */
	static synchronized MainCanvas boot() throws Exception {
		if (GameMID.canvas == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
					"--appclassloader", "system", "Main.GameMID"});
			long end = System.currentTimeMillis() + 30000;
			// Ends when the canvas exists and both the canvas and the title report state 0, or
			// fails after 30 seconds with the states seen.
			while (GameMID.canvas == null || GameMID.canvas.state != 0 || TitleCanvas.state != 0) {
				Integer s = Integer.valueOf(TitleCanvas.state);
				// A state is recorded only when it differs from the last one, so bootStates holds
				// the order of distinct states that StartTest checks.
				if (GameMID.canvas != null && (bootStates.isEmpty() || !bootStates.get(bootStates.size() - 1).equals(s))) {
					bootStates.add(s);
				}
				if (System.currentTimeMillis() > end) {
					fail("no main menu; states seen " + bootStates);
				}
				Thread.sleep(2);
			}
			// The loop exits on the final 0 without recording it, so it is added here.
			bootStates.add(Integer.valueOf(0));
		}
		return GameMID.canvas;
	}

	/**
	 * Fails after 15 seconds; a check that throws ends the wait with its exception.
	 */
	static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(2);
		}
	}

	/** The host's own input path: it records the key state that getKeyStates reads. */
	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(GameMID.instance).getDisplayAccess();
	}

	static void tap(MainCanvas canvas, int x, int y) {
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
	}

	static Object get(Object owner, String name) throws Exception {
		return field(owner, name).get(owner);
	}

	static int getInt(Object owner, String name) throws Exception {
		return ((Number) get(owner, name)).intValue();
	}

	static void set(Object owner, String name, Object value) throws Exception {
		field(owner, name).set(owner, value);
	}

	static Object call(Object owner, String name, Object... args) throws Exception {
		for (Method m : owner.getClass().getDeclaredMethods()) {
			// Takes the first declared method with this name and argument count, so overloads of
			// equal arity are not told apart and superclass methods are not searched; boxed args
			// unbox into primitive parameters.
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(owner, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Object owner, String name) throws Exception {
		// Searches the owner's own class only, not its superclasses.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** From the main menu, or any play state, to the stage select. */
	static BubbleField stageSelect(final MainCanvas canvas) throws Exception {
		if (canvas.state == 0) {
			waitFor("main menu", () -> TitleCanvas.state == 0);
			// From the main menu, -3 steps left to item 1, and fire opens the stage select.
			while (getInt(canvas.menuView, "menuIndex") != 1) {
				canvas.keyPressed(-3);
			}
			canvas.keyPressed(-5);
		} else {
			// Each check peels off one screen, so their order matters: play opens the in-game
			// menu, options returns by left soft and help by right soft, row 3 of the in-game menu
			// quits to the stage select, and the mode select backs out by right soft.
			if (canvas.state == 11 && canvas.level.state == 3) {
				canvas.keyPressed(-6);
			}
			if (canvas.state == 13) {
				canvas.keyPressed(-6);
			}
			if (canvas.state == 14) {
				canvas.keyPressed(-7);
			}
			if (canvas.state == 1) {
				while (getInt(canvas, "menuIndex") != 3) {
					canvas.keyPressed(-2);
				}
				canvas.keyPressed(-5);
			}
			if (canvas.level.state == 2) {
				canvas.keyPressed(-7);
			}
		}
		// The last step may finish on the canvas's own thread, so the stage select is polled for
		// rather than assumed.
		waitFor("stage select", () -> canvas.state == 11 && canvas.level != null && canvas.level.state == 1);
		return canvas.level;
	}

	/** Starts a stage in a scrub mode from the stage select, through its keys. */
	static BubbleField play(MainCanvas canvas, int stage, int mode) throws Exception {
		BubbleField level = stageSelect(canvas);
		while (level.menuPage != stage) {
			// -4 turns the page forward and -3 back until the wanted stage shows.
			canvas.keyPressed(level.menuPage < stage ? -4 : -3);
		}
		canvas.keyPressed(-5);
		// -1 picks scrub mode 1 and -2 mode 2 before the last fire starts the stage.
		canvas.keyPressed(mode == 1 ? -1 : -2);
		canvas.keyPressed(-5);
		return level;
	}
}
