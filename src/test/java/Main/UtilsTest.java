/*
 * Checks that wrapping text to a three-word width keeps every word in order and lets only a single
 * over-wide word exceed the width.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void wrapTextKeepsEveryWordInOrderAndNoLineWiderThanWordsAllow() throws Exception {
		Host.boot();
		Font font = TitleCanvas.font;
		int width = font.stringWidth("scrub the whole");
		// The double space must vanish and the over-wide word must stand alone.
		String text = "Scrub the whole  picture to win; unbreakablewordwiderthanthewidth ends it";
		Vector lines = Utils.wrapText(text, font, width, " ");
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			// Only a one-word line may exceed the width.
			assertTrue(line, line.indexOf(' ') < 0 || font.stringWidth(line) <= width);
			if (i + 1 < lines.size()) {
				String next = (String) lines.elementAt(i + 1);
				// Each break is greedy: the next line's first word would overflow this one.
				assertTrue(font.stringWidth(line + " " + next.substring(0, (next + " ").indexOf(' '))) > width);
			}
			joined.append(i == 0 ? "" : " ").append(line);
		}
		assertEquals(text.replaceAll(" +", " "), joined.toString());
		assertTrue(lines.contains("unbreakablewordwiderthanthewidth"));
	}
}
