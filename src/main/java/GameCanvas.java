/*
 * Full-screen canvas that turns hardware keys and touch presses into GameEngine.keyChanged calls,
 * and forwards painting, commands, size and visibility changes to GameEngine. Touch layout assumes
 * a 360x640 screen: a 4x3 keypad fills the 240 pixels below bottomBarY, and two soft-key boxes sit
 * in the 30 pixels just above it. pressedKey holds the single touch key currently down. A press
 * records it and sends a down event, and the next release, or the next keypad-area press, sends
 * the matching up event and clears it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

	private static int screenWidth = 360;

	/**
	 * 400, the top of the keypad; declared before buttonRects so its value is ready when the table
	 * is built.
	 */
	private static int bottomBarY = 640 - 240;

	// Touch buttons: left, top, right, bottom, key code. The keypad rows are
	// relative to bottomBarY, the two soft keys are absolute.
	private static int[][] buttonRects = {
			{ 0, 3, screenWidth / 4, 82,
					Canvas.KEY_NUM1 },
			{ screenWidth / 4 + 1, 3, screenWidth / 4 * 2,
					82, Canvas.KEY_NUM2 },
			{ screenWidth / 4 * 2 + 1, 3, screenWidth / 4 * 3,
					82, Canvas.KEY_NUM3 },
			{ screenWidth / 4 * 3 + 1, 3, screenWidth,
					82, Canvas.KEY_STAR },
			{ 0, 83, screenWidth / 4,
					161, Canvas.KEY_NUM4 },
			{ screenWidth / 4 + 1, 83, screenWidth / 4 * 2,
					161, Canvas.KEY_NUM5 },
			{ screenWidth / 4 * 2 + 1, 83, screenWidth / 4 * 3,
					161, Canvas.KEY_NUM6 },
			{ screenWidth / 4 * 3 + 1, 83, screenWidth,
					161, Canvas.KEY_NUM0 },
			{ 0, 162, screenWidth / 4,
					240, Canvas.KEY_NUM7 },
			{ screenWidth / 4 + 1, 162, screenWidth / 4 * 2,
					240, Canvas.KEY_NUM8 },
			{ screenWidth / 4 * 2 + 1, 162, screenWidth / 4 * 3,
					240, Canvas.KEY_NUM9 },
			{ screenWidth / 4 * 3 + 1, 162, screenWidth,
					240, Canvas.KEY_POUND },
			{ 0, bottomBarY - 30, 40, bottomBarY, -6 },
			{ screenWidth - 40, bottomBarY - 30, screenWidth, bottomBarY,
					-7 }, };

	private static int pressedKey = 0;

	private static boolean sizeMismatch = false;

	public GameCanvas() {
		setFullScreenMode(true);
	}

	public final void pointerDragged(int x, int y) {
		if (pressedKey != 0)
			return;

	}

	/**
	 * Hit-tests in two bands. A press strictly between bottomBarY - 30 and bottomBarY tests only
	 * the last two boxes, in screen coordinates. A press below bottomBarY tests the 12 keypad
	 * cells after shifting y into keypad coordinates. Presses higher up, or exactly on bottomBarY,
	 * hit nothing. Example: (100, 450) becomes y 50, inside row 3..82 and x 91..180, so KEY_NUM2
	 * goes down.
	 */
	public final void pointerPressed(int x, int y) {
		if (y > bottomBarY - 30 && y < bottomBarY) {
			for (int i = buttonRects.length - 2; i < buttonRects.length; i++)
				if (x >= buttonRects[i][0] && y >= buttonRects[i][1] && x <= buttonRects[i][2]
						&& y <= buttonRects[i][3]) {
					pressedKey = buttonRects[i][4];
					GameEngine.keyChanged(pressedKey, true);
					return;
				}

		} else if (y > bottomBarY) {
			// A keypad press while a key is held only releases that key and does not start a new
			// one.
			if (pressedKey != 0) {
				GameEngine.keyChanged(pressedKey, false);
				pressedKey = 0;
				return;
			}
			y -= bottomBarY;
			for (int i = 0; i < buttonRects.length - 2; i++)
				if (x >= buttonRects[i][0] && y >= buttonRects[i][1] && x <= buttonRects[i][2]
						&& y <= buttonRects[i][3]) {
					pressedKey = buttonRects[i][4];
					GameEngine.keyChanged(pressedKey, true);
					return;
				}

		}
	}

	public final void pointerReleased(int x, int y) {
		if (pressedKey != 0) {
			GameEngine.keyChanged(pressedKey, false);
			pressedKey = 0;
		}
	}

	public final void hideNotify() {
		if (!GameEngine.suspended)
			GameEngine.setPaused(true);
	}

	public final void showNotify() {
		if (!GameEngine.suspended)
			GameEngine.resume();
	}

	public final void keyPressed(int keyCode) {
		GameEngine.keyChanged(keyCode, true);
	}

	public final void keyReleased(int keyCode) {
		GameEngine.keyChanged(keyCode, false);
	}

	/**
	 * The inner catch lets a failed platformRequest still reach notifyDestroyed; the outer one
	 * swallows a failure of that call too.
	 */
	public static void openUrlAndExit(MIDlet midlet, String url) {
		try {
			try {
				midlet.platformRequest(url);
			} catch (Exception e) {
			}
			midlet.notifyDestroyed();
		} catch (Exception e) {
		}
	}

	public final void run() {
		GameEngine.runLoop();
	}

	public final void paint(Graphics g) {
		// A screen that is not 360x640 is blanked and the game paused. The first paint afterwards
		// without that mismatch resumes it once.
		if (getWidth() != screenWidth || getHeight() != 640) {
			g.setColor(0);
			g.setClip(0, 0, getWidth(), getHeight());
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xFFFFFF);
			sizeMismatch = true;
			hideNotify();
		} else {
			if (sizeMismatch)
				showNotify();
			sizeMismatch = false;
		}
		GameEngine.render(g);
	}

	public final void commandAction(Command cmd, Displayable displayable) {
		GameEngine.handleCommand(cmd);
	}

	public final void sizeChanged(int w, int h) {
		GameEngine.resize(w, bottomBarY);
	}

}
