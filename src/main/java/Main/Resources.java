package Main;

import javax.microedition.lcdui.Font;

/**
 * Shared font and music player, and layout values that fit a 240x320 screen.
 */
final class Resources {
	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static SoundPlayer music;

	// Help and About: text band inside back1.png, below the title, and the scroll per frame.
	static final int textTop = 105, textWidth = 180, textHeight = 150, scrollStep = 4;

	// Cells of the logo fade.
	static final int gridCols = 12, gridRows = 6;

	// Sideways offset of the aiming arrow.
	static final int iconGap = 2;
}
