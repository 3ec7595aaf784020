/*
 * Checks main-menu input on a booted game: item choice by arrow keys, keypad digits and taps, and
 * the Options, Help and About screens. Each test returns by a soft key, so the next one starts
 * again at the main menu.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

	private MainCanvas canvas;
	private TitleCanvas menu;

	@Before
	public void atMainMenu() throws Exception {
		canvas = Host.boot();
		menu = canvas.menuView;
		assertEquals(0, TitleCanvas.state);
	}

	private int item() throws Exception {
		return Host.getInt(menu, "menuIndex");
	}

	private void open(int item) throws Exception {
		while (item() != item) {
			// Steps right until the item is selected; open then asserts that item n opens title
			// state n.
			canvas.keyPressed(-4);
		}
		canvas.keyPressed(-5);
		assertEquals(item, TitleCanvas.state);
	}

	@Test
	public void keysAndTapsCycleTheFiveItemsAndFireOpensOne() throws Exception {
		while (item() != 1) {
			canvas.keyPressed(-3);
		}
		// One more left step from item 1 wraps to item 5, and right wraps back.
		canvas.keyPressed(-3);
		assertEquals(5, item());
		canvas.keyPressed(-4);
		assertEquals(1, item());
		// Keypad 6 (54) and 4 (52) move like right and left.
		canvas.keyPressed(54);
		assertEquals(2, item());
		canvas.keyPressed(52);
		assertEquals(1, item());

		// Taps are tried only after the strip has stopped sliding and has a position.
		Host.waitFor("the strip's place", () -> Host.getInt(menu, "slideOffset") == 0 && Host.getInt(menu, "menuY") > 0);
		int y = Host.getInt(menu, "menuY") + 10;
		// A tap near the left edge steps back one item and near the right edge forward one; a tap
		// in the middle opens the selected item.
		Host.tap(canvas, 20, y);
		assertEquals(5, item());
		Host.tap(canvas, 220, y);
		assertEquals(1, item());
		Host.tap(canvas, 220, y);
		assertEquals(2, item());
		Host.tap(canvas, 120, y);
		assertEquals(2, TitleCanvas.state);
		canvas.keyPressed(-6);
		assertEquals(0, TitleCanvas.state);
	}

	@Test
	public void optionsVolumeStaysWithinZeroToSixByKeysAndTaps() throws Exception {
		open(2);
		// Eight presses are more than the range needs, so the volume must hold at its bound.
		for (int i = 0; i < 8; i++) {
			canvas.keyPressed(-3);
		}
		assertEquals(0, menu.volume);
		for (int i = 0; i < 8; i++) {
			canvas.keyPressed(54);
		}
		assertEquals(6, menu.volume);
		// Six 16 px bars from x 72 at y 150..170.
		Host.tap(canvas, 72 + 2 * 16 + 8, 160);
		// x 112 falls in the third bar, index 2, which gives volume 3.
		assertEquals(3, menu.volume);
		// Taps left or right of the bars step the volume down or up by one.
		Host.tap(canvas, 40, 160);
		assertEquals(2, menu.volume);
		Host.tap(canvas, 200, 160);
		assertEquals(3, menu.volume);
		canvas.keyPressed(-6);
		assertEquals(0, TitleCanvas.state);
	}

	@Test
	public void helpAndAboutWrapTheirTextAndScrollWithinIt() throws Exception {
		open(3);
		assertTrue(menu.textLines.size() > 1);
		for (int i = 0; i < menu.textLines.size(); i++) {
			assertTrue(TitleCanvas.font.stringWidth((String) menu.textLines.elementAt(i)) <= menu.wrapWidth);
		}
		// end is the furthest scroll: the text's full height less the 150 px band.
		final int end = menu.textLines.size() * TitleCanvas.font.getHeight() - Resources.textHeight;
		assertTrue(end > 0);

		// A held key goes through the host's display so the game's per-frame key polling sees it;
		// the extra 200 ms checks that the scroll stops at end.
		Host.display().keyPressed(-2);
		Host.waitFor("the end of the help", () -> menu.scrollOffset == end);
		Thread.sleep(200);
		Host.display().keyReleased(-2);
		assertEquals(end, menu.scrollOffset);
		Host.display().keyPressed(-1);
		Host.waitFor("the top of the help", () -> menu.scrollOffset == 0);
		Host.display().keyReleased(-1);

		// A drag scrolls by the finger's travel, 200 - 150 = 50, and longer drags are clamped to
		// 0..end.
		canvas.pointerPressed(120, 200);
		canvas.pointerDragged(120, 150);
		assertEquals(50, menu.scrollOffset);
		canvas.pointerDragged(120, 150 - 2 * end);
		assertEquals(end, menu.scrollOffset);
		canvas.pointerDragged(120, 300);
		assertEquals(0, menu.scrollOffset);
		canvas.pointerReleased(120, 300);
		canvas.keyPressed(-7);
		assertEquals(0, TitleCanvas.state);

		open(4);
		assertEquals(Utils.wrapText(Strings.aboutText, TitleCanvas.font, menu.wrapWidth, " "), menu.textLines);
		canvas.pointerPressed(120, 200);
		canvas.pointerDragged(120, 100);
		// The About text fits the band, so a drag leaves it at 0.
		assertEquals(0, menu.scrollOffset);
		canvas.keyPressed(-7);
		assertEquals(0, TitleCanvas.state);
	}
}
