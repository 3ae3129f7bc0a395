/**
 * Holds one player's score, lives and status values; a new instance starts active and visible with
 * timer and delay at zero.
 */
public final class PlayerState {

    Slot state = new Slot((byte) 0);

	public int score;

	public int lives;

	int timer;

	int delay;

	public boolean visible;

	boolean active;

	int cooldown = 0;

	int hits = 0;

    public PlayerState() {
    	timer = 0;
    	delay = 0;
    	active = true;
    	visible = true;
    }
}
