/**
 * A sprite kind's entry, handed out by GameEngine.getType: enabled decides whether sprites of the
 * kind spawn visible.
 */
public final class Slot {

	public byte id;

	public boolean enabled = true;

	public Slot(byte id) {
		this.id = id;
	}
}
