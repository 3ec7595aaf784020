/*
 * Walks the main menu to its last item and checks that fire only asks, right soft backs out of the
 * question, and left soft then ends the MIDlet through the host.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitAsksFirstThenLeftSoftEndsTheMidletThroughTheHost() throws Exception {
		MainCanvas canvas = Host.boot();
		while (Host.getInt(canvas.menuView, "menuIndex") != 5) {
			// -4 steps right until item 5 is selected.
			canvas.keyPressed(-4);
		}
		canvas.keyPressed(-5);
		assertEquals(5, TitleCanvas.state);
		canvas.keyPressed(-7);
		assertEquals(0, TitleCanvas.state);
		canvas.keyPressed(-5);
		assertEquals(5, TitleCanvas.state);
		assertSame(GameMID.instance, MIDletBridge.getCurrentMIDlet());
		canvas.keyPressed(-6);
		// The end runs on the host's side, so the test waits until the host no longer reports this
		// MIDlet as current.
		Host.waitFor("the host's launcher", () -> MIDletBridge.getCurrentMIDlet() != GameMID.instance);
		assertNull(MIDletBridge.getMIDletContext(GameMID.instance));
	}
}
