import org.junit.Test;

/** The right soft key ends the MIDlet (a JVM of its own: the MIDlet runs once in it). */
public class SoftKeyTest {

	@Test
	public void theRightSoftKeyEndsTheMidlet() {
		Phone.start();
		Phone.display().keyPressed(-7);
		Phone.waitFor(Phone::ended);
	}
}
