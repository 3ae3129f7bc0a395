/*
 * Runs the game's jobs end to end against one MIDlet that start() launches once for the whole
 * class, so level, score, lives and sprites carry over from test to test. Each test therefore
 * reads the values it compares against before acting, changes sprites or sends input through
 * MicroEmulator, and waits with Phone.waitFor, which fails after five seconds, for the engine's 50
 * ms loop to react.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/** The game's jobs, through the MIDlet running in MicroEmulator. */
public class GameTest {

	@BeforeClass
	public static void start() {
		Phone.start();
	}

	/** Lifts the targets far above the screen, so only the one a test moves reaches the bottom. */
	@Before
	public void liftTargets() {
		// The sprites are rebuilt while loading is set, so lifting them before the load ends would
		// be undone.
		Phone.waitFor(() -> !GameEngine.loading);
		for (Sprite target : targets())
			target.y = -100000;
	}

	private static Sprite[] targets() {
		Vector found = new Vector();
		for (int i = 0; i < Sprite.usedCount; i++)
			if (Sprite.pool[i].kind == 1)
				found.addElement(Sprite.pool[i]);
		Sprite[] targets = new Sprite[found.size()];
		found.copyInto(targets);
		return targets;
	}

	/** Puts a target where the next frame takes it past the bottom, away from the player. */
	private static void dropPastThePlayer(Sprite target) {
		// With width 360 and SIZE 24, a player left of 180 ends before 204, so a target at 330
		// misses it; otherwise the player starts at 180 or more and a target at 0 ends at 24. From
		// height − 1, one frame's fall of 2 + level reaches height, which costs a life.
		target.x = GameEngine.playerSprite.x < 180 ? 330 : 0;
		target.y = GameEngine.height - 1;
	}

	@Test
	public void keysAndTheTouchKeypadMoveThePlayer() {
		DisplayAccess display = Phone.display();
		Sprite player = GameEngine.playerSprite;
		int x = player.x, y = player.y;
		display.keyPressed(-4);
		Phone.waitFor(() -> player.x > x);
		display.keyReleased(-4);
		int right = player.x;
		display.pointerPressed(45, 400 + 120); // the keypad's 4
		Phone.waitFor(() -> player.x < right);
		display.pointerReleased(45, 400 + 120);
		display.keyPressed(Canvas.KEY_NUM2);
		Phone.waitFor(() -> player.y < y);
		display.keyReleased(Canvas.KEY_NUM2);
		assertStill(player);
	}

	@Test
	public void aTouchedTargetScoresAndCountsAHit() {
		PlayerState state = GameEngine.player;
		int score = state.score, hits = state.hits, lives = state.lives;
		Sprite target = targets()[0];
		target.x = GameEngine.playerSprite.x;
		// Ten pixels above the player, the 24-pixel boxes still overlap after the 2 + level fall,
		// so the next frame counts a hit.
		target.y = GameEngine.playerSprite.y - 10;
		Phone.waitFor(() -> state.score == score + 10);
		assertEquals(hits + 1, state.hits);
		assertEquals(lives, state.lives);
	}

	@Test
	public void aMissedTargetCostsALife() {
		PlayerState state = GameEngine.player;
		int score = state.score, lives = state.lives;
		dropPastThePlayer(targets()[0]);
		Phone.waitFor(() -> state.lives == lives - 1);
		assertEquals(score, state.score);
	}

	@Test
	public void clearingALevelLoadsTheNext() {
		int level = GameEngine.level, score = GameEngine.player.score;
		Sprite[] targets = targets();
		for (Sprite target : targets) {
			target.x = GameEngine.playerSprite.x;
			target.y = GameEngine.playerSprite.y - 10;
		}
		// update raises level and sets loading before job 6 rebuilds the sprites, so both
		// conditions are needed to see the new targets.
		Phone.waitFor(() -> GameEngine.level == level + 1 && !GameEngine.loading);
		assertEquals(score + 10 * targets.length, GameEngine.player.score);
		// startLevel spawns level + 3 targets: clearing level 0 leaves 4 at level 1.
		assertEquals(level + 1 + 3, targets().length);
	}

	@Test
	public void losingTheLastLifeRestartsAtLevelZero() {
		PlayerState old = GameEngine.player;
		// With one life left, a single miss drops lives to 0 and update starts job 4, whose
		// restart makes a new PlayerState; hence the wait for a different object.
		old.lives = 1;
		old.score = 50;
		dropPastThePlayer(targets()[0]);
		Phone.waitFor(() -> GameEngine.player != old && !GameEngine.loading);
		assertEquals(0, GameEngine.level);
		assertEquals(3, GameEngine.player.lives);
		assertEquals(0, GameEngine.player.score);
		assertEquals(3, targets().length);
	}

	private static void assertStill(Sprite target) {
		// The first sleep lets a frame already under way finish; the next 200 ms span about four
		// 50 ms frames, in which y must not change.
		GameEngine.sleep(100);
		int y = target.y;
		GameEngine.sleep(200);
		assertEquals(y, target.y);
	}

	@Test
	public void hidingTheCanvasOrPausingTheMidletStopsTheGame() throws Exception {
		Sprite target = targets()[0];
		target.y = 0;
		GameEngine.midletDisplay.setCurrent(new Form("Other screen"));
		Phone.waitFor(() -> GameEngine.paused);
		assertStill(target);
		GameEngine.midletDisplay.setCurrent(GameEngine.canvas);
		Phone.waitFor(() -> !GameEngine.paused);
		MIDletAccess midlet = MIDletBridge.getMIDletAccess(GameEngine.midlet);
		midlet.pauseApp();
		assertStill(target);
		midlet.startApp();
		int y = target.y;
		Phone.waitFor(() -> target.y > y);
	}

	private static void resizeScreen(int w, int h) {
		DeviceDisplayImpl screen = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
		screen.setDisplayRectangle(new Rectangle(0, 0, w, h));
		Phone.display().sizeChanged();
		screen.repaint(0, 0, w, h);
	}

	@Test
	public void aScreenNot360x640IsBlankedAndPausesTheGame() {
		// The centre of the player's 24-pixel box, which its paint component 19 fills with
		// 0x00C000.
		int x = GameEngine.playerSprite.x + 12, y = GameEngine.playerSprite.y + 12;
		Phone.waitFor(() -> Phone.pixel(null, x, y) == 0x00C000);
		resizeScreen(360, 600);
		Phone.waitFor(() -> GameEngine.paused && Phone.pixel(null, x, y) == 0);
		resizeScreen(360, 640);
		Phone.waitFor(() -> !GameEngine.paused && Phone.pixel(null, x, y) == 0x00C000);
		// A wrong screen size only pauses: the loop must not be suspended.
		assertTrue(!GameEngine.suspended);
	}
}
