import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Joins the MIDlet, its canvas, the sprites and the player. Worker jobs run in
 * Game_CoD5_1P.run(): 0 init, 2 platform request and exit, 3 exit, 4 restart, 6 load the level.
 */
public final class GameEngine {

	public static Game_CoD5_1P midlet;

	public static Display midletDisplay;

	static GameCanvas canvas;

	static Command exitCommand;

	public static Thread[] threads = new Thread[7];

	public static int threadCount;

	public static int pendingAction;

	public static boolean paused;

	public static boolean suspended;

	private static boolean started;

	/** Set while a worker job builds the sprites; nothing updates or paints them meanwhile. */
	public static boolean loading = true;

	public static int level;

	public static PlayerState player;

	static Sprite playerSprite;

	static int heldKey;

	static int width = 360;

	static int height = 400;

	/** Two components (logic and paint) for each of Sprite's 200 pooled sprites. */
	public static int slotCount = 400;

	private static Slot[] types = { new Slot((byte) 0), new Slot((byte) 1) };

	/** Side of a sprite's placeholder box, and how far a key moves the player in one frame. */
	static final int SIZE = 24, STEP = 6;

	public static GameCanvas createCanvas() {
		midletDisplay = Display.getDisplay(midlet);
		canvas = new GameCanvas();
		canvas.addCommand(exitCommand = new Command("Exit", Command.EXIT, 1));
		canvas.setCommandListener(canvas);
		return canvas;
	}

	/** The one place that starts worker jobs; the job's number is also its slot in threads. */
	static void startJob(int action) {
		pendingAction = action;
		threads[action] = new Thread(midlet);
		threads[action].start();
	}

	/** The engine suspends itself for an exit job, so the hide that follows changes nothing. */
	private static void exit(int action) {
		suspended = true;
		startJob(action);
	}

	public static void resume() {
		if (!started) {
			started = true;
			startJob(0);
			new Thread(canvas).start();
		}
		setPaused(false);
	}

	public static void setPaused(boolean paused) {
		GameEngine.paused = paused;
	}

	public static void runLoop() {
		while (!suspended) {
			if (!paused && !loading)
				update();
			canvas.repaint();
			sleep(50L);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static void keyChanged(int keyCode, boolean down) {
		if (down)
			heldKey = keyCode;
		else if (keyCode == heldKey)
			heldKey = 0;
		if (down && keyCode == -6)
			exit(2);
		else if (down && keyCode == -7)
			exit(3);
	}

	public static void handleCommand(Command cmd) {
		if (cmd == exitCommand)
			exit(3);
	}

	public static void resize(int w, int h) {
		width = w;
		height = h;
	}

	public static void init() {
		Sprite.initPool();
		restart();
	}

	public static void restart() {
		player = new PlayerState();
		player.lives = 3;
		setLevel(0);
		startLevel();
		loading = false;
	}

	public static void setLevel(int n) {
		level = n;
		Sprite.resetPool();
	}

	public static void startLevel() {
		playerSprite = add(0, (width - SIZE) / 2, height - SIZE - 8, 1);
		int n = level + 3;
		// Targets spread across the top, each one higher up than the last, so they fall in turn.
		for (int i = 0; i < n; i++)
			add(1, i * (width - SIZE) / (n - 1), -i * 100, 0);
	}

	/** Spawns a sprite of that kind with its logic component (its typeId) and paint one. */
	private static Sprite add(int kind, int x, int y, int layer) {
		Sprite sprite = Sprite.spawn(kind, x, y, (byte) kind, (byte) layer);
		sprite.allocSlot(kind);
		sprite.allocSlot(19 + kind);
		sprite.setActive(true);
		return sprite;
	}

	static synchronized void update() {
		int targets = 0;
		for (int i = 0; i < Sprite.usedCount; i++)
			Sprite.pool[i].dispatchEvents(i);
		for (int i = 0; i < Sprite.usedCount; i++)
			if (Sprite.pool[i].isFinished())
				Sprite.release(Sprite.pool[i]);
			else if (Sprite.pool[i].kind == 1)
				targets++;
		if (player.lives <= 0) {
			loading = true;
			startJob(4);
		} else if (targets == 0) {
			loading = true;
			level++;
			startJob(6);
		}
	}

	public static synchronized void render(Graphics g) {
		if (paused)
			return;
		g.clipRect(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(0xFFFFFF);
		if (loading) {
			g.drawString("Loading", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		for (int layer = 0; layer < 2; layer++)
			for (int i = 0; i < Sprite.usedCount; i++)
				if (Sprite.pool[i].layer == layer)
					Sprite.pool[i].paintEntries(g);
		g.setColor(0xFFFFFF);
		g.drawString("Score " + player.score + "  Lives " + player.lives + "  Level " + level, 4,
				4, Graphics.TOP | Graphics.LEFT);
	}

	/** msg 0: an event for a logic component; 2: a component was removed; 3: paint. */
	public static void dispatch(int msg, Sprite sprite, int classId, int slot, int a, int b,
			Graphics g) {
		if (msg == 3) {
			g.setColor(classId == 19 ? 0x00C000 : 0xE00000);
			g.fillRect(sprite.x, sprite.y, SIZE, SIZE);
		} else if (msg == 0 && classId == 0)
			movePlayer(sprite);
		else if (msg == 0 && classId == 1)
			moveTarget(sprite);
		// On removal (2) there is nothing to clear: the engine keeps nothing for a slot.
	}

	private static void movePlayer(Sprite sprite) {
		int dx = 0, dy = 0;
		switch (heldKey) {
		case Canvas.KEY_NUM2:
		case -1:
			dy = -STEP;
			break;
		case Canvas.KEY_NUM8:
		case -2:
			dy = STEP;
			break;
		case Canvas.KEY_NUM4:
		case -3:
			dx = -STEP;
			break;
		case Canvas.KEY_NUM6:
		case -4:
			dx = STEP;
			break;
		}
		sprite.x = Math.max(0, Math.min(width - SIZE, sprite.x + dx));
		sprite.y = Math.max(0, Math.min(height - SIZE, sprite.y + dy));
	}

	private static void moveTarget(Sprite sprite) {
		Sprite p = playerSprite;
		sprite.y += 2 + level;
		if (sprite.x < p.x + SIZE && p.x < sprite.x + SIZE && sprite.y < p.y + SIZE
				&& p.y < sprite.y + SIZE) {
			player.score += 10;
			player.hits++;
			sprite.markFinished();
		} else if (sprite.y >= height) {
			player.lives--;
			sprite.markFinished();
		}
	}

	public static int lookup(int typeId) {
		for (int i = 0; i < slotCount; i++)
			if (Sprite.slotFlags[i] == -32767)
				return i;
		return -1;
	}

	public static Slot getType(int kind) {
		return types[kind];
	}

	/** The slot of the sprite's main component, the one bound to its typeId. */
	public static int indexOf(int spriteIndex) {
		Sprite sprite = Sprite.pool[spriteIndex];
		return sprite.typeId == -1 ? -1 : sprite.getSlotForId(sprite.typeId);
	}

	public static void updateSlot(int slot, int flagMask) {
		Sprite.slotFlags[slot] |= flagMask;
	}
}
