import org.junit.Test;

/** The Exit command ends the MIDlet (a JVM of its own: the MIDlet runs once in it). */
public class ExitCommandTest {

	@Test
	public void theExitCommandEndsTheMidlet() {
		Phone.start();
		Phone.display().commandAction(GameEngine.exitCommand, GameEngine.canvas);
		Phone.waitFor(Phone::ended);
	}
}
