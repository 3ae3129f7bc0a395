import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * The left soft key, tapped in the band above the keypad, makes the platform request and ends the
 * MIDlet (a JVM of its own: the MIDlet runs once in it).
 */
public class PlatformRequestTest {

	private static String message = "";

	@Test
	public void theLeftSoftKeyMakesThePlatformRequestAndEndsTheMidlet() {
		Message.addListener((level, title, text, error) -> message += text);
		Phone.start();
		Phone.display().pointerPressed(20, 385);
		Phone.waitFor(Phone::ended);
		assertTrue(message, message.indexOf("URL") >= 0);
	}
}
