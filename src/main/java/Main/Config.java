package Main;

/**
 * The screen size the layout is worked out for.
 */
final class Config {
	static final int screenWidth = 240, screenHeight = 320;
}
