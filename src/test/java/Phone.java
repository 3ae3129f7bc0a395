import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Starts the real MIDlet in MicroEmulator's Headless host, once a test JVM, and reads the phone. */
final class Phone {

	static void start() {
		if (GameEngine.midlet == null)
			Headless.main(new String[] { "--resizableDevice", "360", "640", "--appclassloader",
					"system", "Game_CoD5_1P" });
		// The host shows the canvas later, on its event thread; until then it drops key and touch events.
		waitFor(() -> GameEngine.player != null && !GameEngine.loading && !GameEngine.paused
				&& GameEngine.canvas.isShown());
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(GameEngine.midlet).getDisplayAccess();
	}

	static boolean ended() {
		return !(MIDletBridge.getCurrentMIDlet() instanceof Game_CoD5_1P);
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			GameEngine.sleep(10);
		}
	}

	/** The colour at x, y of an image, or of the phone's screen when image is null. */
	static int pixel(Image image, int x, int y) {
		if (image == null)
			image = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay())
					.getDisplayImage();
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
