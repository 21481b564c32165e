/*
 * Keeps the live state of map cells, each a 19-byte record, and lends them actors from a fixed
 * pool of ten as the camera brings them near the screen. loadData must run first to build the
 * record copies, offsets and bounds. updateCells then places actors for visible cells and saves
 * and frees those that leave, while draw paints them. All state is static and shared by every
 * instance; switchSnapshot and refreshCells move whole record copies between currentData,
 * savedData and baseData.
 */
package unnamed;

public class SpriteManager {
    /**
     * Top-left world position of the screen; isCellVisible and the actors' draw and update calls
     * take it.
     */
    static int cameraX = 0, cameraY = 0;
    /**
     * The slot arrays run in parallel: actorOwners holds the cell a slot was lent to, or -1 when
     * free, and inUse marks taken slots.
     */
    static Actor[] actorPool = new Actor[10];
    static short[] actorOwners = new short[10];
    static boolean[] inUse = new boolean[10];
    static Actor[] cellActors;
    /**
     * Kept out of the pool; updateCells never removes it, and switchSnapshot clears its flags[3],
     * which draw needs before it paints an actor.
     */
    static Actor heroActor = new Actor();
    static int cellCount;
    static SpriteSheet[] sheets;
    /**
     * currentData holds the live records, baseData the records as loaded, and savedData the copy
     * made by switchSnapshot(true).
     */
    static byte[] currentData;
    static byte[] baseData;
    static byte[] savedData;
    static int[] cellOffsets;
    /**
     * Per cell {minX, minY, maxX, maxY}, a 300 by 300 box around the record's position.
     */
    static int[][] cellBounds;
    static int stateFlag;
    static int stateValue;

    /**
     * Fills the static pool, so making another instance replaces the pooled actors that every
     * instance sees.
     */
    public SpriteManager() {
        for (int i = 0; i < 10; ++i) {
            actorPool[i] = new Actor();
            actorOwners[i] = -1;
            inUse[i] = false;
        }
    }

    /**
     * The actor starts from its record in currentData, with the state saved when the cell was
     * removed. Returns null, leaving the cell empty, when the pool has no free slot.
     */
    static Actor placeActor(int cell) {
        Actor actor = allocateActor(cell);
        if (actor == null)
            return null;
        SpriteManager.cellActors[cell] = actor;
        actor.load(SpriteManager.currentData, SpriteManager.cellOffsets[cell]);
        return actor;
    }

    /**
     * Lends the first free slot in index order and records its owner; returns null when all ten
     * slots are taken.
     */
    static Actor allocateActor(int owner) {
        for (int slot = 0; slot < 10; ++slot) {
            if (!inUse[slot]) {
                actorOwners[slot] = (short) owner;
                inUse[slot] = true;
                actorPool[slot].reset();
                return actorPool[slot];
            }
        }
        return null;
    }

    /**
     * Keeps cells 0 and 1 and any actor whose counter is nonzero, then frees every pool slot.
     */
    public void reset() {
        if (SpriteManager.sheets != null) {
            for (int i = 0; i < SpriteManager.sheets.length; ++i) {
                SpriteManager.sheets[i].image = null;
            }
        }
        if (SpriteManager.cellActors != null) {
            for (int i = 0; i < SpriteManager.cellCount; ++i) {
                if (SpriteManager.cellActors[i] != null && i > 1 && SpriteManager.cellActors[i].counter == 0) {
                    SpriteManager.cellActors[i] = null;
                }
            }
        }
        for (int i = 0; i < 10; ++i) {
            actorOwners[i] = -1;
            inUse[i] = false;
        }
    }

    public void refreshCells() {
        for (int i = 0; i < SpriteManager.sheets.length; ++i) {
            SpriteManager.sheets[i].selectImage();
        }
        // Both copies go back to the loaded records before any actor reloads, so the actors and
        // savedData restart from baseData; sheets and cellActors[0] and [1] must exist, because
        // nothing here checks them for null.
        System.arraycopy(SpriteManager.baseData, 0, SpriteManager.currentData, 0, SpriteManager.baseData.length);
        System.arraycopy(SpriteManager.baseData, 0, SpriteManager.savedData, 0, SpriteManager.baseData.length);
        SpriteManager.heroActor.reset();
        SpriteManager.cellActors[0].reset();
        SpriteManager.cellActors[1].reset();
        for (int i = 0; i < SpriteManager.cellCount; ++i) {
            Actor actor = SpriteManager.cellActors[i];
            if (actor != null) {
                actor.load(SpriteManager.currentData, SpriteManager.cellOffsets[i]);
            }
        }
        // Visible cells that have no actor get one from the pool, as updateCells would on its next
        // pass.
        for (int i = 0; i < SpriteManager.cellCount; ++i) {
            if (isCellVisible(SpriteManager.cameraX, SpriteManager.cameraY, i) && SpriteManager.cellActors[i] == null) {
                placeActor(i);
            }
        }
    }

    public int loadData(byte[] data, int length) {
        SpriteManager.baseData = new byte[length];
        SpriteManager.savedData = new byte[length];
        SpriteManager.currentData = new byte[length];
        // data must hold at least length bytes; a tail shorter than one record is copied but
        // belongs to no cell.
        System.arraycopy(data, 0, SpriteManager.currentData, 0, length);
        System.arraycopy(SpriteManager.currentData, 0, SpriteManager.baseData, 0, length);
        // each cell record is 19 bytes long
        SpriteManager.cellCount = length / 19;
        SpriteManager.cellOffsets = new int[SpriteManager.cellCount];
        SpriteManager.cellActors = new Actor[SpriteManager.cellCount];
        SpriteManager.cellBounds = new int[SpriteManager.cellCount][];
        int offset = 0;
        for (int i = 0; i < SpriteManager.cellCount; ++i) {
            SpriteManager.cellOffsets[i] = offset;
            if (i < 2) {
                SpriteManager.cellActors[i] = new Actor();
            } else {
                SpriteManager.cellActors[i] = new Actor();
                cellActors[i].counter = 1;
            }
            SpriteManager.cellBounds[i] = new int[4];
            // A record whose position reads (500, 400) gets the bounds {350, 250, 650, 550}.
            SpriteManager.cellBounds[i][0] = GameMain.readShort(SpriteManager.currentData, offset + 7) - 150;
            SpriteManager.cellBounds[i][1] = GameMain.readShort(SpriteManager.currentData, offset + 9) - 150;
            SpriteManager.cellBounds[i][2] = GameMain.readShort(SpriteManager.currentData, offset + 7) + 150;
            SpriteManager.cellBounds[i][3] = GameMain.readShort(SpriteManager.currentData, offset + 9) + 150;
            offset += 19;
        }
        return 0;
    }

    public void draw() {
        if (GameMain.overlayActive) {
            GameMain.drawOverlay(0);
            return;
        }
        // Cells paint in index order, so a higher cell covers a lower one where they overlap.
        for (int i = 0; i < SpriteManager.cellCount; ++i) {
            Actor actor = SpriteManager.cellActors[i];
            if (actor != null && actor.flags[3]) {
                actor.draw(SpriteManager.cameraX, SpriteManager.cameraY);
            }
        }
        GameMain.graphics.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
    }

    public boolean isCellVisible(int x, int y, int cell) {
        // Rectangle overlap between the screen at (x, y) and the cell's box: with minX 350, a
        // camera at x 110 reaches 350 and counts, while x 100 stops at 340 and does not.
        if (x <= SpriteManager.cellBounds[cell][2] && y <= SpriteManager.cellBounds[cell][3] && x + GameConstants.SCREEN_WIDTH >= SpriteManager.cellBounds[cell][0] && y + GameConstants.SCREEN_HEIGHT >= SpriteManager.cellBounds[cell][1]) {
            return true;
        }
        return false;
    }

    public void updateCells() {
        // Runs from the last cell down; an actor placed here is updated in the same pass, and if
        // the pool is full the cell stays empty and is tried again on the next call.
        for (int i = SpriteManager.cellCount - 1; i >= 0; --i) {
            Actor actor = SpriteManager.cellActors[i];
            if (isCellVisible(SpriteManager.cameraX, SpriteManager.cameraY, i)) {
                if (actor == null) {
                    actor = placeActor(i);
                }
            } else if (actor != null && i > 1 && !actor.flags[2] && !actor.equals(SpriteManager.heroActor)) {
                removeCell(i);
                continue;
            }
            if (actor != null) {
                actor.update(SpriteManager.cameraX, SpriteManager.cameraY);
            }
        }
    }

    public void removeCell(int cell) {
        // The actor's state is written back to its record before the reference is dropped, so
        // placeActor later restores it.
        SpriteManager.cellActors[cell].save(SpriteManager.currentData, SpriteManager.cellOffsets[cell]);
        SpriteManager.cellActors[cell] = null;
        releaseActor(cell);
    }

    static void releaseActor(int cell) {
        for (int slot = 0; slot < 10; ++slot) {
            // Frees only the first slot owned by the cell; an actor that never came from the pool
            // matches no slot, and nothing changes.
            if (actorOwners[slot] == cell) {
                inUse[slot] = false;
                actorPool[slot].reset();
                return;
            }
        }
    }

    static void switchSnapshot(boolean restore) {
        // true writes every actor's state into currentData and copies it to savedData; false
        // copies savedData back and drops non-hero actors beyond cell 1 whose counter is 0,
        // freeing their slots. Either way the hero's flags[3] is cleared.
        if (restore) {
            if (SpriteManager.heroActor != null) {
                SpriteManager.heroActor.flags[3] = false;
            }
            for (int i = 0; i < SpriteManager.cellCount; ++i) {
                if (SpriteManager.cellActors[i] != null) {
                    SpriteManager.cellActors[i].save(SpriteManager.currentData, SpriteManager.cellOffsets[i]);
                }
            }
            System.arraycopy(SpriteManager.currentData, 0, SpriteManager.savedData, 0, SpriteManager.currentData.length);

        } else {
            System.arraycopy(SpriteManager.savedData, 0, SpriteManager.currentData, 0, SpriteManager.currentData.length);
            for (int i = 0; i < SpriteManager.cellCount; ++i) {
                if (SpriteManager.cellActors[i] != null && !SpriteManager.cellActors[i].equals(SpriteManager.heroActor) && i > 1 && SpriteManager.cellActors[i].counter == 0) {
                    SpriteManager.cellActors[i] = null;
                    releaseActor(i);
                }
            }
            if (SpriteManager.heroActor != null) {
                SpriteManager.heroActor.flags[3] = false;
            }
        }
    }

    static void advanceState(int value) {
        // Both fields end up as value doubled, so 3 gives 6, or as 0 when value is 0.
        if (value != 0) {
            value <<= 1;
        } else {
            SpriteManager.stateValue %= 2;
            SpriteManager.stateFlag %= 2;
        }
        SpriteManager.stateValue = value;
        SpriteManager.stateFlag = value;
    }
}
