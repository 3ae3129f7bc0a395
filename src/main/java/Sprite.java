/*
 * Manages a fixed pool of 200 sprites and, for each sprite, a sorted run of type-id-to-slot
 * bindings inside one shared buffer. initPool must run first, once GameEngine.slotCount is set;
 * spawn then hands out free pool entries and release returns them. allocSlot adds bindings, while
 * removeEntry and removeEntries drop them and report each removal to GameEngine.dispatch with code
 * 2. Both shift every later sprite's offsets so the runs stay contiguous. slotFlags marks a slot
 * -32767 when unbound, 0 after allocSlot and 1 after markSlotActive.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Pooled game object. All sprites share one 500-cell buffer of (type key, slot) entries. Each
 * sprite owns the run from listOffset up to but not including listEnd, and runs lie in pool
 * order. Keys inside a run are ascending, and -1 marks free cells after the last run. slotMap
 * caches the slot bound to each of the 22 type ids.
 */
public final class Sprite {

	public static int tileSize = 64;

	public static int maxSprites = 256;

	public static int tileSpan = tileSize << 3;

	private static byte[] zOrderKeys;

	private static short[] zOrderSlots;

	public static int poolSize;

	public static int[] slotFlags;

	public static Sprite[] pool;

	public int x;

	public int y;

	private boolean active;

	private boolean visible;

	private boolean frozen;

	private boolean finished;

	private boolean solid;

	public short typeId;

	private short listOffset;

	private short listEnd;

	public short poolIndex;

	public byte kind;

	public short animFrame;

	public short animTimer;

	public byte layer;

	/**
	 * One past the highest pool index spawn has handed out; resetPool sets it to 0 and release
	 * leaves it unchanged.
	 */
	public static int usedCount;

	/**
	 * Per-sprite cache from type id to bound slot, -1 when unbound, letting allocSlot and the
	 * getters skip the buffer scan.
	 */
	private short[] slotMap = new short[22];

    public static void initPool() {
        poolSize = 200;
        pool = new Sprite[poolSize];
        zOrderKeys = new byte[250 * 2];
        zOrderSlots = new short[250 * 2];
        slotFlags = new int[GameEngine.slotCount];
        resetPool();
    }

    /**
     * Clearing every key empties all runs, matching each reset sprite's listOffset = listEnd = 0.
     */
    public static void resetPool() {
        for (int i = 0; i < GameEngine.slotCount; i++)
            slotFlags[i] = -32767;
        for (int i = 0; i < 250 * 2; i++)
            zOrderKeys[i] = -1;
        for (int i = 0; i < poolSize; i++) {
            if (pool[i] == null)
                pool[i] = new Sprite();
            pool[i].reset();
        }
        usedCount = 0;
    }

    public static final int[] getSlotFlags() {
        return slotFlags;
    }

    public static final int getPoolSize() {
        return poolSize;
    }

    public static final Sprite getSprite(int index) {
        return pool[index];
    }

    /**
     * Takes the first entry whose typeId is -1 and returns null when all 200 are taken. listOffset
     * and listEnd stay untouched so the sprite keeps its place in pool order. Example: with
     * usedCount 3, spawning into index 5 raises it to 6.
     */
    public static final Sprite spawn(int typeId, int x, int y, byte kind,
            byte layer) {
        for (int i = 0; i < poolSize; i++) {
            Sprite obj = pool[i];
            if (obj.typeId != -1)
                continue;
            obj.x = x;
            obj.y = y;
            obj.typeId = (short) typeId;
            obj.poolIndex = (short) i;
            obj.active = false;
            obj.visible = true;
            obj.solid = false;
            obj.kind = kind;
            obj.layer = layer;
            // A sprite with a kind starts visible only if that kind's type is enabled.
            if (kind != -1)
                obj.visible = GameEngine.getType(kind).enabled;
            if (usedCount <= i)
                usedCount = i + 1;
            return obj;
        }
        return null;
    }

    /**
     * Removing the low band and then the high band empties the run, and each dropped binding gets
     * its own code-2 dispatch.
     */
    public static void release(Sprite sprite) {
        sprite.typeId = -1;
        sprite.removeEntries(false);
        sprite.removeEntries(true);
        sprite.active = false;
        sprite.visible = false;
        sprite.frozen = false;
        sprite.finished = false;
        sprite.solid = false;
        sprite.kind = -1;
        sprite.animTimer = 0;
        sprite.animFrame = 0;
    }

    public Sprite() {
        reset();
    }

    private final void reset() {
        x = 0;
        y = 0;
        active = false;
        visible = false;
        frozen = false;
        finished = false;
        solid = false;
        typeId = -1;
        listEnd = listOffset = 0;
        poolIndex = -1;
        for (int i = 0; i < 22; i++)
            slotMap[i] = -1;
        kind = -1;
        animTimer = 0;
        animFrame = 0;
        layer = 0;
    }

    public final int getTypeId() {
        return typeId;
    }

    public final void setTypeId(int typeId) {
        this.typeId = (short) typeId;
    }

    public final int getPoolIndex() {
        return poolIndex;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final byte getKind() {
        return kind;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final boolean isFrozen() {
        return frozen;
    }

    public final void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void markFinished() {
        finished = true;
    }

    public final boolean isSolid() {
        return solid;
    }

    public final void setSolid(boolean solid) {
        this.solid = solid;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final int getSlotForId(int typeId) {
        return slotMap[typeId];
    }

    public final int findSlot(int typeId) {
        return allocSlot(typeId);
    }

    public final void unbind(int typeId) {
        removeEntry(typeId);
    }

    public final void removeHighEntries() {
        removeEntries(true);
    }

    public final int peekSlot(int typeId) {
        return slotMap[typeId];
    }

    /**
     * Returns the slot bound to typeId, adding the binding if needed, and sets its flag to 0. The
     * scan passes smaller or equal keys. A free cell ends it at the tail; a larger key or the next
     * run's start shifts every cell up to the first free one up by one. Example: keys 2,5,20 in
     * cells 10..12, next run 13..14, free from 15; allocSlot(7) stops at 12, moves 12..14 to
     * 13..15 and writes 7 at 12.
     */
    public final int allocSlot(int typeId) {
        short slot;
        if ((slot = slotMap[typeId]) != -1) {
            slotFlags[slot] = 0;
            return slot;
        }
        int i = listOffset;
        int insertAt;
        while (true) {
            byte key = zOrderKeys[i];
            if (typeId == key && i < listEnd) {
                slot = zOrderSlots[i];
                slotFlags[slot] = 0;
                return slot;
            }
            if (key == -1) {
                insertAt = i;
                break;
            }
            // Skip smaller or equal keys to keep the run sorted. Reaching the next sprite's run (i
            // == listEnd) ends the scan.
            if (typeId >= key && listEnd != i) {
                i++;
                continue;
            }
            // open a gap at the insertion point by shifting the rest up
            insertAt = i;
            do {
                i++;
            } while (zOrderKeys[i] != -1);
            for (int m = i; m > insertAt; m--) {
                zOrderKeys[m] = zOrderKeys[m - 1];
                zOrderSlots[m] = zOrderSlots[m - 1];
            }
            zOrderKeys[insertAt] = -1;
            break;
        }
        zOrderKeys[insertAt] = (byte) typeId;
        zOrderSlots[insertAt] = (short) GameEngine.lookup(typeId);
        if (zOrderSlots[insertAt] == -1)
            System.out.println("Error");
        // The run grew, so listEnd rises and each later sprite's run moves up one cell with the
        // shifted buffer; in the example the next run becomes 14..15.
        if (i >= listEnd) {
            listEnd++;
            for (int m = poolIndex + 1; m < poolSize; m++) {
                Sprite obj = pool[m];
                obj.listEnd++;
                obj.listOffset++;
            }
        }
        slot = zOrderSlots[insertAt];
        slotFlags[slot] = 0;
        slotMap[typeId] = slot;
        return slot;
    }

    /**
     * Does nothing unless the id is cached. The search stops early at a larger key because the run
     * is sorted. Removal pulls each following cell down one, through the first free cell, and
     * every later run's offsets drop by one.
     */
    public final void removeEntry(int typeId) {
        short key = -1;
        int cell = -1;
        if (slotMap[typeId] == -1)
            return;
        slotMap[typeId] = -1;
        for (int i = listOffset; i < listEnd; i++)
            if ((key = zOrderKeys[i]) == typeId) {
                cell = i;
                break;
            } else if (key > typeId)
                return;
        if (cell == -1)
            return;
        byte classId = zOrderKeys[cell];
        short slot = zOrderSlots[cell];
        for (; cell < 499; cell++) {
            if (zOrderKeys[cell] == -1)
                break;
            zOrderKeys[cell] = zOrderKeys[cell + 1];
            zOrderSlots[cell] = zOrderSlots[cell + 1];
        }

        zOrderKeys[499] = -1;
        listEnd--;
        for (int i = poolIndex + 1; i < poolSize; i++) {
            Sprite obj = pool[i];
            obj.listEnd--;
            obj.listOffset--;
        }
        // The slot returns to the unbound flag before GameEngine is told of the removal.
        slotFlags[slot] = -32767;
        GameEngine.dispatch(2, this, classId, slot, 0, 0, null);
    }

    public final void markSlotActive(int typeId) {
        int slot = -1;
        if ((slot = slotMap[typeId]) != -1)
            slotFlags[slot] = 1;
    }

    public final void removeLowEntries() {
        removeEntries(false);
    }

    public final void dispatchEvents(int index) {
        dispatchEntries(index, null, false);
    }

    public final void paintEntries(Graphics g) {
        dispatchEntries(0, g, true);
    }

    public static final void setSpriteFlag(int spriteIndex, int flagMask) {
        int slot;
        if ((slot = GameEngine.indexOf(spriteIndex)) != -1)
            GameEngine.updateSlot(slot, flagMask);
    }

    /**
     * Ids 0..18 form the low band and 19..21 the high band. Because the run is sorted, low entries
     * lead it and high ones end it, so the high ones start at listEnd - j.
     */
    private void removeEntries(boolean highBand) {
        int k = listOffset;
        int j = 0;
        int m = listEnd;
        int min = highBand ? 19 : 0;
        int max = highBand ? 22 : 19;
        for (; min < max; min++)
            slotMap[min] = -1;
        // For the low band counting stops at the first high key; for the high band it walks the
        // whole run, counting keys of 19 and up.
        for (int i = k; i < m; i++) {
            int keyVal = zOrderKeys[i];
            if (highBand && keyVal >= 19 || !highBand
                    && keyVal < 19)
                j++;
            else if (keyVal >= 19)
                break;
        }
        if (highBand)
            k = m - j;
        if (j == 0)
            return;
        // park the removed entries at the end of the buffer
        int n = 499;
        // Entries go into cells 499 downward, so afterwards n is the lowest parked cell, holding
        // the last removed entry.
        for (int i = 0; i < j; i++) {
            zOrderSlots[n] = zOrderSlots[k + i];
            zOrderKeys[n] = zOrderKeys[k + i];
            n--;
        }
        n++;

        // Moves the rest of the buffer down by j. The copy runs past the used cells, pulling -1
        // cells over the j stale ones, and stops once the destination already holds -1. Example:
        // low keys 1,2 in cells 0..1, next run's key 3 in cell 2: cell 0 gets 3, cells 1 and 2 get
        // -1, cell 3 stops it.
        for (int i = k + j; i < n; i++) {
            if (zOrderKeys[k] == -1)
                break;
            zOrderKeys[k] = zOrderKeys[i];
            zOrderSlots[k] = zOrderSlots[i];
            k++;
        }

        listEnd -= j;
        for (int i = poolIndex + 1; i < poolSize; i++) {
            Sprite obj = pool[i];
            obj.listEnd -= j;
            obj.listOffset -= j;
        }
        // Parked cells are read upward, so removals reach GameEngine from the highest key down,
        // each cell freed after its dispatch.
        for (int i = 0; i < j; i++) {
            short slot = zOrderSlots[n + i];
            slotFlags[slot] = -32767;
            GameEngine.dispatch(2, this, zOrderKeys[n + i], slot, 0, 0, null);
            zOrderKeys[n + i] = -1;
        }

    }

    /**
     * Walks the run from its last cell to its first, stopping at a free cell. The event pass sends
     * code 0 with actionCode for ids below 19, and the paint pass sends code 3 with g for ids 19
     * and up. Example: keys 2,5,20 give events for 5 then 2, and a paint call for 20.
     */
    private void dispatchEntries(int actionCode, Graphics g,
            boolean paintPass) {
        // The paint pass runs only for visible sprites, and the event pass only for those with
        // active set.
        boolean enabled = paintPass ? visible
                : active;
        if (enabled) {
            int delta = 1;
            int j = listOffset;
            for (int i = listEnd - delta; i >= j;) {
                byte classId = zOrderKeys[i];
                if (classId == -1)
                    break;
                if (paintPass && classId >= 19)
                    GameEngine.dispatch(3, this, classId, zOrderSlots[i], 0, 0,
                            g);
                else if (!paintPass && classId < 19)
                    GameEngine.dispatch(0, this, classId, zOrderSlots[i],
                            actionCode, 0, null);
                // Positions are recomputed from the current listEnd and listOffset after each
                // entry, counting delta cells back from the end, so a run changed or moved during
                // a dispatch is read where it now is.
                delta++;
                j = listOffset;
                i = listEnd - delta;
            }

        }
    }
}
