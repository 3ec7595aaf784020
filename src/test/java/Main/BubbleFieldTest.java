/*
 * Drives BubbleField directly, without the canvas: each test restarts at stage 1 and then reads,
 * writes and calls its private members by name through Host. The grid holds colours, with -1 for
 * padding and 0 for empty, and bubbleStates holds the scrub level of each picture half-cell. Timed
 * pushes stay off unless a test asks for one, so the grid changes only through the calls being
 * tested.
 */
package Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of one field of 8 columns and 16 rows on 240x320: cells 20 px, rows 17 px apart, the
 * board from x 40, picture rows 3..5, odd rows offset with padding in column 0.
 */
public class BubbleFieldTest {

	private BubbleField field;

	@Before
	public void newField() throws Exception {
		Host.boot();
		field = new BubbleField();
		start(1);
	}

	private void start(int level) throws Exception {
		field.level = level;
		field.startLevel();
		// Long.MAX_VALUE keeps update from reaching the timed push while a test edits the grid.
		Host.set(field, "nextPushTime", Long.valueOf(Long.MAX_VALUE));
	}

	private int[][] grid() throws Exception {
		return (int[][]) Host.get(field, "grid");
	}

	private byte[][] scrub() throws Exception {
		return (byte[][]) Host.get(field, "bubbleStates");
	}

	private int[][] copy(int[][] grid) {
		int[][] copy = new int[grid.length][];
		for (int r = 0; r < grid.length; r++) {
			copy[r] = grid[r].clone();
		}
		return copy;
	}

	/** Every cell but the padding gets a colour from 1 to 7. */
	private int[][] fillBoard() throws Exception {
		int[][] grid = grid();
		for (int r = 0; r < grid.length; r++) {
			for (int c = 0; c < grid[r].length; c++) {
				if (grid[r][c] != -1) {
					// (r + c) % 7 + 1 cycles through 1..7 and leaves no cell empty; row 4, column
					// 0 gets 5.
					grid[r][c] = (r + c) % 7 + 1;
				}
			}
		}
		return grid;
	}

	@Test
	public void stagesUseThreeToSevenColoursAndOnlyThePictureRowsStartFull() throws Exception {
		// Expected colour counts, indexed by level - 1.
		int[] colours = {3, 4, 5, 4, 5, 6, 5, 6, 7};
		for (int level = 1; level <= 9; level++) {
			start(level);
			assertEquals(colours[level - 1], Host.getInt(field, "colorCount"));
			int[][] grid = grid();
			assertEquals(16, grid.length);
			for (int r = 0; r < grid.length; r++) {
				for (int c = 0; c < grid[r].length; c++) {
					if (c == 0 && r % 2 == 1) {
						assertEquals(-1, grid[r][c]);
					} else if (r >= 3 && r <= 5) {
						assertTrue(grid[r][c] >= 1 && grid[r][c] <= colours[level - 1]);
					} else {
						assertEquals(0, grid[r][c]);
					}
				}
			}
		}
	}

	@Test
	public void aHalfCellClearsInOneTwoOrThreeHitsByStageGroup() throws Exception {
		int[] levels = {1, 4, 7};
		for (int i = 0; i < levels.length; i++) {
			start(levels[i]);
			int hits = 0;
			// 3 is the cleared scrub state: the loop counts hits until half-cell 0,0 reaches it,
			// and one more hit must not change it.
			while (scrub()[0][0] < 3) {
				Host.call(field, "applyScrub", 0, 0);
				hits++;
			}
			assertEquals(i + 1, hits);
			byte cleared = scrub()[0][0];
			Host.call(field, "applyScrub", 0, 0);
			assertEquals(cleared, scrub()[0][0]);
		}
	}

	@Test
	public void aPopOfTheShotsColourScrubsTheHalfCellsUnderIt() throws Exception {
		int[][] grid = grid();
		int colour = Host.getInt(field, "currentColor");
		// Gives a different colour within stage 1's three: colour 1 gives 2, colour 3 gives 1.
		int other = colour % 3 + 1;
		// Normal row 4, cell 2 (x 80): half-columns 4 and 5 of picture row 1.
		grid[4][2] = other;
		// Arguments are row, column and the shot's pixel x and y; row 4 lies at y 4 * 17 = 68 and
		// cell 2 at x 40 + 2 * 20 = 80.
		assertFalse((Boolean) Host.call(field, "hitsBubble", 4, 2, 80, 68));
		assertEquals(other, grid[4][2]);
		grid[4][2] = colour;
		// 21 px to the right is past the 20 px cell, so even the shot's own colour is not hit.
		assertFalse((Boolean) Host.call(field, "hitsBubble", 4, 2, 80 + 21, 68));
		assertTrue((Boolean) Host.call(field, "hitsBubble", 4, 2, 80, 68));
		// A popped bubble takes 12 + (colour - 1) * 5, which lies above every colour; colour 2
		// gives 17.
		assertEquals(12 + (colour - 1) * 5, grid[4][2]);
		// Picture row 1 is grid row 4 less the first picture row 3, and (80 - 40) / 10 = 4 is the
		// first half-column; one stage 1 hit clears both.
		assertArrayEquals(new byte[] {0, 0, 0, 0, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, scrub()[1]);
		// Offset row 3, edge cell 1 (centre x 60) also takes the outer half-column 0.
		grid[3][1] = colour;
		assertTrue((Boolean) Host.call(field, "hitsBubble", 3, 1, 50, 51));
		assertArrayEquals(new byte[] {3, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, scrub()[0]);
	}

	@Test
	public void insertBubbleShiftsTheWayToTheNearestHole() throws Exception {
		int[][] grid = fillBoard();
		int[][] full = copy(grid);
		// A full board leaves nowhere to shift into, so the insert changes nothing.
		Host.call(field, "insertBubble", 4, 0, (byte) 1);
		assertArrayEquals(full, grid);

		// The hole in row 4, column 6 is nearer the target at row 4, column 0 than the one in row
		// 8.
		grid[4][6] = 0;
		grid[8][0] = 0;
		Host.call(field, "insertBubble", 4, 0, (byte) 1);
		for (int c = 1; c <= 6; c++) {
			assertEquals(full[4][c - 1], grid[4][c]);
		}
		assertEquals(full[4][7], grid[4][7]);
		assertEquals(0, grid[8][0]);
		byte[][] dirs = (byte[][]) Host.get(field, "animDirs");
		// Only cells 0 to 6, the ones that moved, are marked 1.
		assertArrayEquals(new byte[] {1, 1, 1, 1, 1, 1, 1, -1}, dirs[4]);

		// From the right the hole in row 6 is one row away, nearer than row 8's: its upper-right
		// neighbour drops in and row 5 slides left to the target.
		int[][] before = copy(grid);
		grid[6][4] = 0;
		Host.call(field, "insertBubble", 5, 7, (byte) 4);
		assertEquals(before[5][5], grid[6][4]);
		assertEquals(before[5][4], grid[5][4]);
		assertEquals(before[5][6], grid[5][5]);
		assertEquals(before[5][7], grid[5][6]);
		// The new bubble is one of stage 1's three colours.
		assertTrue(grid[5][7] >= 1 && grid[5][7] <= 3);
		assertEquals(0, grid[8][0]);

		// The timed push targets picture rows only: its target row alone takes directions 1 and 4.
		for (int i = 0; i < 60; i++) {
			start(1);
			// A push time of 0 makes this update push; repeating on 60 fresh stages checks many
			// pushes.
			Host.set(field, "nextPushTime", Long.valueOf(0));
			field.update();
			dirs = (byte[][]) Host.get(field, "animDirs");
			for (int r = 0; r < dirs.length; r++) {
				for (int c = 0; c < dirs[r].length; c++) {
					assertTrue(r >= 3 && r <= 5 || dirs[r][c] != 1 && dirs[r][c] != 4);
				}
			}
		}
	}

	@Test
	public void distanceCostCountsHexStepsWithFreeDrift() throws Exception {
		// Same row, columns 1 to 5: four steps.
		assertEquals(4, Host.call(field, "distanceCost", 4, 1, 4, 5));
		// Normal row 2, column 3 to row 4, column 5: 5 - 3 - 1 + 2.
		assertEquals(3, Host.call(field, "distanceCost", 2, 3, 4, 5));
		assertEquals(2, Host.call(field, "distanceCost", 2, 3, 4, 4));
		// Offset row 3 drifts left for free: column 3 to row 5, column 2 is two rows.
		assertEquals(2, Host.call(field, "distanceCost", 3, 3, 5, 2));
		// Column 1 lies past where the free drift reaches, so side steps are added to the two
		// rows.
		assertEquals(4, Host.call(field, "distanceCost", 3, 4, 5, 1));
	}

	@Test
	public void theShotMirrorsOffTheWallsAndPausesThere() throws Exception {
		// Positions are in thousandths of a pixel: x 40.5 px sits just right of the left wall at
		// 40000, and dx moves 3 px a frame.
		Host.set(field, "shooterY", Integer.valueOf(200000));
		Host.set(field, "shooterX", Integer.valueOf(40500));
		Host.set(field, "dx", Integer.valueOf(-3000));
		Host.set(field, "dy", Integer.valueOf(1));
		field.update();
		// 40500 - 3000 = 37500 is 2500 past the wall and mirrors to 42500 with dx reversed;
		// hitSide 2 marks the left wall.
		assertEquals(2 * 40000 - 37500, Host.getInt(field, "shooterX"));
		assertEquals(3000, Host.getInt(field, "dx"));
		assertEquals(2, Host.getInt(field, "hitSide"));
		field.update();
		// The bounce pause holds the shot, so the second update leaves x where it was.
		assertEquals(42500, Host.getInt(field, "shooterX"));

		// -1 ends the pause, so the next step runs at once.
		Host.set(field, "bounceUntil", Long.valueOf(-1));
		Host.set(field, "shooterX", Integer.valueOf(179500));
		field.update();
		// The right wall is at 180000: 179500 + 3000 = 182500 mirrors to 177500.
		assertEquals(2 * 180000 - 182500, Host.getInt(field, "shooterX"));
		assertEquals(-3000, Host.getInt(field, "dx"));
		assertEquals(1, Host.getInt(field, "hitSide"));

		Host.set(field, "bounceUntil", Long.valueOf(-1));
		Host.set(field, "dx", Integer.valueOf(0));
		Host.set(field, "shooterY", Integer.valueOf(1500));
		// A positive dy moves the shot up: 1500 - 5000 = -3500, above the top at 0.
		Host.set(field, "dy", Integer.valueOf(5000));
		field.update();
		// -3500 is -3 whole pixels: -3500 + 6000.
		assertEquals(2500, Host.getInt(field, "shooterY"));
		assertEquals(-5000, Host.getInt(field, "dy"));
		assertEquals(3, Host.getInt(field, "hitSide"));
	}

	@Test
	public void aBubbleInTheBottomRowEndsTheGameBetweenSlides() throws Exception {
		int[][] grid = grid();
		grid[14][2] = 1;
		field.update();
		assertFalse(field.gameOver);
		grid[15][2] = 1;
		// With animTimer at 2 the first update does not end the game but the second does, so the
		// bottom-row check waits until the timer has run down.
		Host.set(field, "animTimer", Byte.valueOf((byte) 2));
		field.update();
		assertFalse(field.gameOver);
		field.update();
		assertTrue(field.gameOver);
		Host.set(field, "dy", Integer.valueOf(5000));
		int y = Host.getInt(field, "shooterY");
		// Once the game is over the shot does not move, even with dy set.
		field.update();
		assertEquals(y, Host.getInt(field, "shooterY"));
	}

	@Test
	public void theClockCountsWholeSecondsAndStopsOnAWin() throws Exception {
		// The clock is five seconds behind, yet one update adds one second and moves lastTickTime
		// by 1000, so it catches up a second a frame.
		long behind = System.currentTimeMillis() - 5000;
		field.lastTickTime = behind;
		field.update();
		assertEquals(1, Host.getInt(field, "elapsedSeconds"));
		assertEquals(behind + 1000, field.lastTickTime);
		field.won = true;
		// After a win neither the count nor the tick time moves.
		field.update();
		assertEquals(1, Host.getInt(field, "elapsedSeconds"));
		assertEquals(behind + 1000, field.lastTickTime);
	}
}
