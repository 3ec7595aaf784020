package Main;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final class Utils {

	private static final Random random = new Random();

	/** A random int from min to max, both included. */
	static int randomInt(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/** The image at path, or null (printed) when it can't be loaded. */
	static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("Error happens: image not loaded "+path);
			return null;
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Splits text at delimiter into lines no wider than width in font. A word wider than width
	 * stands on a line of its own.
	 */
	static Vector wrapText(String text, Font font, int width, String delimiter) {
		Vector lines = new Vector();
		String line = "";
		int start = 0;
		while(start <= text.length()) {
			int end = text.indexOf(delimiter, start);
			if(end < 0) {
				end = text.length();
			}
			String word = text.substring(start, end);
			start = end + delimiter.length();
			if(word.length() == 0) {
				continue;
			}
			String joined = line.length() == 0 ? word : line + delimiter + word;
			if(line.length() == 0 || font.stringWidth(joined) <= width) {
				line = joined;
			} else {
				lines.addElement(line);
				line = word;
			}
		}
		if(line.length() > 0) {
			lines.addElement(line);
		}
		return lines;
	}
}
