/*
 * Checks that Board stores and rewrites ints, -1 included, and that a second Board opened on the
 * same name reads what the first wrote.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardTest {

	@Test
	public void timesIncludingMinusOneSurviveAWriteAndARead() throws Exception {
		// Booting first puts the store in the host's in-memory RMS, so it is expected to start
		// empty.
		Host.boot();
		Board board = new Board("boardtest");
		assertFalse(board.hasRecords());
		board.addRecord(-1);
		board.addRecord(754);
		assertTrue(board.hasRecords());
		assertEquals(2, board.recordCount());
		assertEquals(-1, board.readRecord(1));
		assertEquals(754, board.readRecord(2));
		board.setRecord(42, 1);
		board.setRecord(-1, 2);
		assertEquals(42, new Board("boardtest").readRecord(1));
		assertEquals(-1, board.readRecord(2));
		// Record 3 was never added, so the read fails and gives -1, matching record 2's stored -1.
		assertEquals(-1, board.readRecord(3));
	}
}
