/*
 * Checks the boot: two logo fades (title states 21 and 22), loading (20), then the main menu, with
 * images, music and 18 best-time records ready, two modes for each of nine stages.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {

	@Test
	public void bootFadesBothLogosThenLoadsIntoTheMainMenu() throws Exception {
		MainCanvas canvas = Host.boot();
		assertEquals(Arrays.asList(21, 22, 20, 0), Host.bootStates);
		assertEquals(0, canvas.state);
		assertNotNull(GameMID.instance);
		assertNotNull(Resources.music);
		assertNotNull(TitleCanvas.backImage);
		assertNotNull(canvas.menuView.cloudImage);
		assertNotNull(canvas.menuView.softKeyImage);
		assertNotNull(MainCanvas.sharedBoard);
		assertEquals(18, MainCanvas.sharedBoard.recordCount());
		// The menu strip (y 205..235) takes taps before any key has moved it.
		Host.tap(canvas, 220, 215);
		// A tap at the strip's right end steps forward one item, to item 2.
		assertEquals(2, Host.getInt(canvas.menuView, "menuIndex"));
	}
}
