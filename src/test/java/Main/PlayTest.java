/*
 * Plays through the game from the stage select, which every test reaches first with
 * Host.stageSelect. Single presses call the canvas directly, held keys go through the host display
 * so the per-frame polling sees them, and waitFor polls fields the canvas thread updates. The
 * tests cover page and mode choice, aiming, shooting, game over, best times per stage and mode,
 * the in-game menu and the pause taken when the canvas is hidden.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {

	private MainCanvas canvas;
	private BubbleField level;

	@Before
	public void atStageSelect() throws Exception {
		canvas = Host.boot();
		level = Host.stageSelect(canvas);
	}

	private int dy() throws Exception {
		return Host.getInt(level, "dy");
	}

	private void holdUntil(int keyCode, String what, Host.Check check) throws Exception {
		Host.display().keyPressed(keyCode);
		try {
			Host.waitFor(what, check);
			// The extra 150 ms lets more frames run, so the bound checks see whether the angle
			// stops.
			Thread.sleep(150);
		} finally {
			Host.display().keyReleased(keyCode);
		}
	}

	private void waitOutStartDelay() throws Exception {
		Host.waitFor("the start delay", () -> level.startDelayEnd < System.currentTimeMillis());
	}

	/** Scrubs the whole picture, fires straight up and waits for the shot to end. */
	private void winWithAShot() throws Exception {
		// With every half-cell at the cleared state 3, the shot's end brings the win.
		for (byte[] row : (byte[][]) Host.get(level, "bubbleStates")) {
			Arrays.fill(row, (byte) 3);
		}
		waitOutStartDelay();
		canvas.keyPressed(-5);
		Host.waitFor("the win", () -> level.won);
	}

	@Test
	public void stagePagesStayWithinOneToNineAndRightSoftReturnsThroughLoading() throws Exception {
		// Right soft leaves through loading (title state 20), which releases the stage images.
		canvas.keyPressed(-7);
		assertEquals(20, TitleCanvas.state);
		assertEquals(0, canvas.state);
		Host.waitFor("main menu", () -> TitleCanvas.state == 0);
		assertNull(canvas.level);
		assertNull(level.stageSmallImage);
		assertNull(level.bubblesImage);
		assertNull(MainCanvas.numberBarImage);

		// Fire on the main menu goes through loading again to the stage select.
		canvas.keyPressed(-5);
		assertEquals(20, TitleCanvas.state);
		Host.waitFor("stage select", () -> canvas.state == 11 && canvas.level.state == 1);
		level = canvas.level;
		assertEquals(1, level.menuPage);
		// Pages are clamped to 1..9, so left on page 1 stays.
		canvas.keyPressed(-3);
		assertEquals(1, level.menuPage);
		for (int i = 0; i < 10; i++) {
			canvas.keyPressed(54);
		}
		assertEquals(9, level.menuPage);
		canvas.keyPressed(52);
		assertEquals(8, level.menuPage);

		// The stage row lies at y 152..192; a drag past a third of the 200 px stage turns the page.
		Host.waitFor("the page to settle", () -> level.dragX == 0);
		canvas.pointerPressed(120, 170);
		canvas.pointerDragged(40, 170);
		canvas.pointerReleased(40, 170);
		// An 80 px drag is more than a third of 200 and turns the page; 60 px is less and leaves
		// it.
		assertEquals(9, level.menuPage);
		Host.waitFor("the page to settle", () -> level.dragX == 0);
		canvas.pointerPressed(40, 170);
		canvas.pointerDragged(40 + 60, 170);
		canvas.pointerReleased(40 + 60, 170);
		assertEquals(9, level.menuPage);
		Host.waitFor("the page to settle", () -> level.dragX == 0);
		canvas.pointerPressed(40, 170);
		canvas.pointerDragged(40 + 80, 170);
		canvas.pointerReleased(40 + 80, 170);
		assertEquals(8, level.menuPage);
	}

	@Test
	public void modeSelectPicksAScrubTypeAndStartsTheStage() throws Exception {
		int stage = level.menuPage;
		canvas.keyPressed(-5);
		// Fire opens the mode select, level state 2.
		assertEquals(2, level.state);
		canvas.keyPressed(-2);
		assertEquals(2, level.scrubType);
		canvas.keyPressed(50);
		assertEquals(1, level.scrubType);
		// Mode rows are 30 px high from y 130.
		Host.tap(canvas, 120, 175);
		assertEquals(2, level.scrubType);
		// Right soft returns to the page; fire reopens the mode select.
		canvas.keyPressed(-7);
		assertEquals(1, level.state);
		canvas.keyPressed(-5);
		assertEquals(2, level.state);
		// A tap on the row already selected starts the stage, with the page as the level and a
		// start delay still ahead.
		Host.tap(canvas, 120, 175);
		assertEquals(3, level.state);
		assertEquals(stage, level.level);
		assertEquals(2, level.scrubType);
		assertTrue(level.startDelayEnd > System.currentTimeMillis());
	}

	@Test
	public void shotsWaitOutTheDelayAimWithinBoundsPopTheirColourAndTheBottomRowEndsTheGame() throws Exception {
		Host.play(canvas, 1, 1);
		assertEquals(3, level.state);
		// Pushes are held off so the board stays as the test sets it.
		Host.set(level, "nextPushTime", Long.valueOf(Long.MAX_VALUE));
		// During the start delay neither fire nor a held left acts: the shot stays still and the
		// angle stays at 90.
		canvas.keyPressed(-5);
		Host.display().keyPressed(-3);
		Thread.sleep(200);
		Host.display().keyReleased(-3);
		assertEquals(0, dy());
		assertEquals(90, level.angle);

		waitOutStartDelay();
		// Held keys turn the aim to about 20 degrees on the left and 160 on the right, and no
		// further.
		holdUntil(-3, "the left bound", () -> level.angle < 21);
		assertTrue(level.angle >= 19);
		holdUntil(-4, "the right bound", () -> level.angle > 159);
		assertTrue(level.angle <= 161);
		// A drag across the whole width also stops at the low bound, and the release does not
		// fire.
		canvas.pointerPressed(238, 100);
		for (int x = 237; x > 0; x -= 2) {
			canvas.pointerDragged(x, 100);
		}
		assertTrue(level.angle >= 19 && level.angle < 21);
		canvas.pointerReleased(1, 100);
		assertEquals(0, dy());
		// Up does not move the angle off the low bound, so right first.
		holdUntil(-4, "off the bound", () -> level.angle > 21);
		holdUntil(-1, "straight up", () -> level.angle == 90);

		// Row 5 is the picture's last row; its cell 4 lies straight above the shooter.
		int[][] grid = (int[][]) Host.get(level, "grid");
		int color = Host.getInt(level, "currentColor");
		// Column 0 of odd row 5 is padding and is left as -1.
		Arrays.fill(grid[5], 1, grid[5].length, color);
		canvas.keyPressed(-5);
		assertTrue(dy() > 0);
		// The shot rises, turns back off the top wall, and its flight ends when dy is 0.
		Host.waitFor("the bounce off the top", () -> dy() < 0);
		Host.waitFor("the shot's end", () -> dy() == 0);
		// The bubble straight above the shooter is gone or shows a pop value, which starts at 12.
		assertTrue(grid[5][4] == 0 || grid[5][4] >= 12);
		byte[][] scrub = (byte[][]) Host.get(level, "bubbleStates");
		// Odd rows sit 10 px left, so cell 4 starts at x 40 + 80 - 10 = 110, and (110 - 40) / 10 =
		// 7 is its first half-column in picture row 5 - 3 = 2.
		assertTrue(scrub[2][7] >= 3 && scrub[2][8] >= 3);
		assertFalse(level.gameOver);

		// A bubble in the last row ends the game on a later frame, after which fire does nothing.
		grid[grid.length - 1][3] = 1;
		Host.waitFor("game over", () -> level.gameOver);
		canvas.keyPressed(-5);
		assertEquals(0, dy());
	}

	@Test
	public void bestTimesAreKeptPerStageAndModeAndReadBackByAFreshLoadingScreen() throws Exception {
		// -1 clears stage 1, mode 1 so the first win sets it.
		TitleCanvas.bestTimes[0][0] = -1;
		Host.play(canvas, 1, 1);
		winWithAShot();
		int first = Host.getInt(level, "elapsedSeconds");
		assertEquals(first, TitleCanvas.bestTimes[0][0]);
		// Stage s in mode m is record s + 9 * (m - 1), so stage 4 in mode 2 is record 13.
		assertEquals(first, MainCanvas.sharedBoard.readRecord(1));

		Host.play(canvas, 1, 1);
		// Starting 50 s behind makes this win slower, so the kept time stays.
		Host.set(level, "elapsedSeconds", Integer.valueOf(first + 50));
		winWithAShot();
		assertEquals(first, TitleCanvas.bestTimes[0][0]);
		assertEquals(first, MainCanvas.sharedBoard.readRecord(1));

		// A high kept time lets the faster win replace it.
		TitleCanvas.bestTimes[1][3] = 999;
		Host.play(canvas, 4, 2);
		winWithAShot();
		int faster = Host.getInt(level, "elapsedSeconds");
		assertTrue(faster < 999);
		assertEquals(faster, TitleCanvas.bestTimes[1][3]);
		assertEquals(faster, MainCanvas.sharedBoard.readRecord(4 + 9));

		level = Host.stageSelect(canvas);
		for (int[] row : TitleCanvas.bestTimes) {
			Arrays.fill(row, -1);
		}
		// A new TitleCanvas and a cleared table show that loading reads the times back from the
		// store, with -1 where no win was saved.
		canvas.menuView = new TitleCanvas(canvas);
		canvas.keyPressed(-7);
		Host.waitFor("main menu", () -> TitleCanvas.state == 0);
		assertEquals(first, TitleCanvas.bestTimes[0][0]);
		assertEquals(faster, TitleCanvas.bestTimes[1][3]);
		assertEquals(-1, TitleCanvas.bestTimes[1][0]);
	}

	@Test
	public void inGameMenuRowsWrapAndEachRowDoesItsJob() throws Exception {
		Host.play(canvas, 1, 1);
		// Left soft during play opens the in-game menu at row 0; its four rows wrap both ways.
		canvas.keyPressed(-6);
		assertEquals(1, canvas.state);
		assertEquals(0, Host.getInt(canvas, "menuIndex"));
		canvas.keyPressed(-1);
		assertEquals(3, Host.getInt(canvas, "menuIndex"));
		canvas.keyPressed(56);
		assertEquals(0, Host.getInt(canvas, "menuIndex"));

		// Rows are 30 px high from y 100: a tap selects a row, a tap on the selected row fires it.
		Host.tap(canvas, 120, 145);
		assertEquals(1, Host.getInt(canvas, "menuIndex"));
		Host.tap(canvas, 120, 145);
		// Row 1 opens options inside the game, where -4 raises the volume up to 6 and left soft
		// returns.
		assertEquals(13, canvas.state);
		assertEquals(2, TitleCanvas.state);
		int volume = canvas.menuView.volume;
		canvas.keyPressed(-4);
		assertEquals(Math.min(volume + 1, 6), canvas.menuView.volume);
		canvas.keyPressed(-6);
		assertEquals(1, canvas.state);

		// Row 2 opens help, which right soft closes.
		canvas.keyPressed(-2);
		canvas.keyPressed(-5);
		assertEquals(14, canvas.state);
		assertEquals(4, TitleCanvas.state);
		assertEquals(Utils.wrapText(Strings.helpText, TitleCanvas.font, canvas.menuView.wrapWidth, " "), canvas.menuView.textLines);
		canvas.keyPressed(-7);
		assertEquals(1, canvas.state);

		// Keypad 2 twice moves from row 2 to row 0, which resumes with a start delay of over 3
		// seconds.
		canvas.keyPressed(50);
		canvas.keyPressed(50);
		canvas.keyPressed(-5);
		assertEquals(11, canvas.state);
		assertEquals(3, level.state);
		assertTrue(level.startDelayEnd > System.currentTimeMillis() + 3000);

		waitOutStartDelay();
		// While left soft holds the pause lastTickTime stays put; resuming moves it forward by at
		// least the pause, so paused time is not counted.
		canvas.keyPressed(-6);
		Thread.sleep(50);
		long tick = level.lastTickTime;
		Thread.sleep(600);
		assertEquals(tick, level.lastTickTime);
		canvas.keyPressed(-7);
		assertEquals(11, canvas.state);
		assertTrue(level.lastTickTime >= tick + 600);

		// Row 3 quits to the stage select.
		canvas.keyPressed(-6);
		canvas.keyPressed(-1);
		canvas.keyPressed(-5);
		assertEquals(11, canvas.state);
		assertEquals(1, level.state);
	}

	@Test
	public void hidingTheCanvasDuringPlayOpensTheMenuAndShowingItClearsThePause() throws Exception {
		Host.play(canvas, 1, 1);
		Display display = Display.getDisplay(GameMID.instance);
		// Hiding the canvas opens the in-game menu and pauses; showing it again clears the pause
		// but keeps the menu.
		display.setCurrent(new Form("away"));
		Host.waitFor("the auto-pause", () -> canvas.state == 1 && (Boolean) Host.get(canvas, "pendingAutoPause"));
		assertTrue((Boolean) Host.get(canvas, "isPaused"));
		display.setCurrent(canvas);
		Host.waitFor("the resume", () -> !(Boolean) Host.get(canvas, "isPaused"));
		assertFalse((Boolean) Host.get(canvas, "pendingAutoPause"));
		assertSame(canvas, display.getCurrent());
		assertEquals(1, canvas.state);
	}
}
