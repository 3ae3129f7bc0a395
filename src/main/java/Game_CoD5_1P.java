/*
 * MIDlet entry point. The constructor registers the MIDlet with GameEngine and builds the canvas.
 * startApp makes it current and resumes the game, and pauseApp pauses it. run works as a worker
 * thread body that carries out the action selected by GameEngine.pendingAction.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Game_CoD5_1P extends MIDlet implements Runnable {
    private static GameCanvas canvas;

    private static Displayable display;

    public Game_CoD5_1P() {
        GameEngine.midlet = this;
        display = canvas = GameEngine.createCanvas();
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
        GameEngine.setPaused(true);
    }

    public void startApp() {
        if (display != null) {
            if (GameEngine.midletDisplay.getCurrent() != display)
                GameEngine.midletDisplay.setCurrent(display);
        }
        if (display == canvas)
            GameEngine.resume();
    }

    /**
     * Exceptions are swallowed so the thread count still drops and the threads entry for
     * pendingAction is cleared; codes other than 0, 2, 3, 4 and 6 do nothing.
     */
    public void run() {
        GameEngine.threadCount++;
        try {
            switch (GameEngine.pendingAction) {
            case 0:
                GameEngine.init();
                break;

            case 3:
                notifyDestroyed();
                break;

            case 4:
                GameEngine.restart();
                break;

            case 2:
                platformRequest(null);
                GameEngine.sleep(100L);
                notifyDestroyed();
                break;

            case 6:
                GameEngine.setLevel(GameEngine.level);
                GameEngine.startLevel();
                GameEngine.loading = false;
                break;
            }
        } catch (Exception e) {
        }
        GameEngine.threadCount--;
        GameEngine.threads[GameEngine.pendingAction] = null;
    }

    /**
     * Returns the trimmed application property, or def when it is absent.
     */
    public final String getProperty(String key, String def) {
        String value;
        if ((value = getAppProperty(key)) == null)
            return def;
        return value.trim();
    }
}
