/*
 * Holds the two texts behind Help and About. Neither has a line break, so screen layout depends
 * entirely on splitting at single spaces to the text band's width.
 */
package Main;

/**
 * Text of the Help and About screens, wrapped on spaces.
 */
final class Strings {

	/**
	 * Digits in parentheses are keypad keys, which arrive as key codes 52, 53 and 54 for 4, 5 and
	 * 6, and 50 and 56 for 2 and 8.
	 */
	static final String helpText = "Menu: left and right (4 and 6) pick an item, fire (5) opens it. "
		+ "Stage select: left and right turn the page, fire opens the stage. "
		+ "Mode select: up and down (2 and 8) pick the scrub mode, fire starts. "
		+ "Play: left and right aim, fire (5) shoots; or drag to aim and tap to shoot. "
		+ "The left soft key opens the game menu. "
		+ "A shot pops every bubble of its colour that it touches, and each pop scrubs the picture under it. "
		+ "Stages 1 to 3 take one hit a spot, 4 to 6 two and 7 to 9 three. "
		+ "New bubbles are pushed in every second; a bubble in the bottom row ends the game. "
		+ "Scrub the whole picture to win. Your best time of each stage and mode is kept.";

	static final String aboutText = "A bubble shooter: every pop scrubs part of a picture clean. "
		+ "Nine stages, two scrub modes, best times kept. For MIDP 2.0 phones.";
}
