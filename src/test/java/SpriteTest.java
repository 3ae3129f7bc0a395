/*
 * Checks Sprite's slot bookkeeping on its own: the class pauses the shared running MIDlet once,
 * and each test calls initPool for an empty pool, so the game's frames neither move nor free the
 * sprites made here. A slot counts as free when its flag equals -32767, the same value
 * GameEngine.lookup searches for.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Sprite's own rules, on a fresh pool while the running game is paused. */
public class SpriteTest {

	@BeforeClass
	public static void pauseTheGame() {
		Phone.start();
		MIDletBridge.getMIDletAccess(GameEngine.midlet).pauseApp();
		// Gives a frame already under way time to finish before the tests rebuild the pool.
		GameEngine.sleep(200);
	}

	@Before
	public void freshPool() {
		Sprite.initPool();
	}

	private static Sprite spawn() {
		return Sprite.spawn(1, 100, 100, (byte) 1, (byte) 0);
	}

	private static boolean free(int slot) {
		return Sprite.slotFlags[slot] == -32767;
	}

	@Test
	public void idsInsertSortedAndLaterRunsMoveUp() {
		Sprite a = spawn(), b = spawn();
		int b20 = b.allocSlot(20);
		int a19 = a.allocSlot(19), a5 = a.allocSlot(5), a1 = a.allocSlot(1);
		// Allocating an id the sprite already holds hands back the same slot.
		assertEquals(a5, a.allocSlot(5));
		// removeEntry stops at the first larger id: it finds 1 only if 1 sorted before 5 and 19.
		a.removeEntry(1);
		assertTrue(free(a1));
		assertEquals(-1, a.getSlotForId(1));
		// b finds its entry only if its run moved up past a's three.
		b.removeEntry(20);
		assertTrue(free(b20));
		assertFalse(free(a5) || free(a19));
	}

	@Test
	public void bandRemovalsFreeTheirBandAndMoveLaterRunsDown() {
		Sprite a = spawn(), b = spawn();
		int a1 = a.allocSlot(1), a3 = a.allocSlot(3), a20 = a.allocSlot(20);
		int b1 = b.allocSlot(1), b21 = b.allocSlot(21);
		// removeHighEntries frees only id 20 here and keeps 1 and 3; removeLowEntries then frees
		// the rest, while b's entries stay findable.
		a.removeHighEntries();
		assertTrue(free(a20));
		assertEquals(-1, a.getSlotForId(20));
		assertEquals(a3, a.getSlotForId(3));
		assertFalse(free(a1) || free(a3));
		a.removeLowEntries();
		assertTrue(free(a1) && free(a3));
		b.removeEntry(1);
		b.removeEntry(21);
		assertTrue(free(b1) && free(b21));
	}

	@Test
	public void releaseFreesBothBandsAndTheSprite() {
		Sprite a = spawn(), b = spawn();
		int a1 = a.allocSlot(1), a20 = a.allocSlot(20), b1 = b.allocSlot(1);
		Sprite.release(a);
		assertTrue(free(a1) && free(a20));
		assertEquals(-1, a.typeId);
		assertFalse(a.isVisible());
		// A released sprite is the next one spawn hands out.
		assertSame(a, spawn());
		b.removeEntry(1);
		assertTrue(free(b1));
	}

	@Test
	public void eventsNeedActiveAndPaintingNeedsVisible() {
		Sprite target = spawn();
		target.allocSlot(1);
		target.allocSlot(20);
		target.dispatchEvents(0);
		// Without setActive, dispatchEvents leaves the kind-1 target where it was.
		assertEquals(100, target.y);
		target.setActive(true);
		target.dispatchEvents(0);
		assertTrue(target.y > 100);
		Image image = Image.createImage(360, 400);
		target.paintEntries(image.getGraphics());
		assertEquals(0xE00000, Phone.pixel(image, target.x + 1, target.y + 1));
		image = Image.createImage(360, 400);
		target.setVisible(false);
		target.paintEntries(image.getGraphics());
		// A new image starts white, so an invisible sprite that paints nothing leaves it white.
		assertEquals(0xFFFFFF, Phone.pixel(image, target.x + 1, target.y + 1));
	}

	@Test
	public void setSpriteFlagOrsIntoTheMainComponentsSlot() {
		Sprite a = spawn();
		int paint = a.allocSlot(20);
		Sprite.setSpriteFlag(a.poolIndex, 4); // its main component (1) is not bound yet
		Sprite.setSpriteFlag(5, 4); // a free sprite
		int main = a.allocSlot(1);
		Sprite.setSpriteFlag(a.poolIndex, 4);
		Sprite.setSpriteFlag(a.poolIndex, 2);
		// Only the two calls made after id 1 is bound count: 4 | 2 = 6, and the paint slot stays
		// 0.
		assertEquals(6, Sprite.slotFlags[main]);
		assertEquals(0, Sprite.slotFlags[paint]);
	}
}
