/*
 * MIDlet lifecycle entry point: startApp creates a GameCanvas on the first call, starts its thread
 * and makes it current on every call, pauseApp stops that thread, and destroyApp ends the
 * application through exitApp.
 */
package common.com.mbounce.game.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class MainMIDlet extends MIDlet {

	public Display display = null;

	private GameCanvas game = null;

	public final void startApp() {
		display = Display.getDisplay(this);
		try {
			// The canvas is kept across pause and resume, so later starts reuse the same game
			// object.
			if (game == null) {
				game = new GameCanvas(this);
			}
			game.startThread();

			display.setCurrent(game);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void pauseApp() {
		if (game != null) {
			game.stopThread();
		}
	}

	public final void destroyApp(boolean unconditional) {
		exitApp();
	}

	public final void exitApp() {

		notifyDestroyed();
	}
}
