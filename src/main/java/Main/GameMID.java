package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It makes the one MainCanvas and shows it.
 */
public final class GameMID extends MIDlet {

	static GameMID instance;
	static MainCanvas canvas;

	public GameMID() {
		instance = this;
	}

	protected void startApp() {
		if(canvas == null) {
			canvas = new MainCanvas(false);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
