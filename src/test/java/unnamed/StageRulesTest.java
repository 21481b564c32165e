/*
 * Checks the stage rules in a freshly started show in mode 1: the layout of the packed sprite
 * file, animation stepping, dance-pattern walking and its energy cost, when an actor may act, the
 * two light cycles, cell visibility and the pool of actors, and drawing of turned frame parts. The
 * cell tests work on SpriteManager's static tables, which startStage fills.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

public class StageRulesTest {

    @Before
    public void startAShow() throws Exception {
        Emulator.start();
        Emulator.game.startStage(1);
    }

    static Actor cell(int i) {
        // null for a cell that currently has no actor.
        return SpriteManager.cellActors[i];
    }

    @Test
    public void theSpriteSheetsReadThePackedFileToItsEnd() throws Exception {
        InputStream is = getClass().getResourceAsStream("/sprites.bin");
        int read = 0, size = is.available();
        SpriteSheet[] sheets = new SpriteSheet[7];
        for (int i = 0; i < 7; i++) {
            sheets[i] = new SpriteSheet();
            // load returns the bytes it consumed; the total matching available() and the following
            // -1 show that the seven sheets account for the whole file.
            read += sheets[i].load(is);
            // The image ids run 26 to 32 in sheet order.
            assertEquals(26 + i, sheets[i].imageId);
        }
        assertEquals(size, read);
        assertEquals(-1, is.read());
        // Sheet 0 has five source rectangles of four bytes and thirteen frames with eight box
        // bytes each.
        assertEquals(5 * 4, sheets[0].sourceRects.length);
        assertEquals(13, sheets[0].frames.length);
        assertEquals(13 * 8, sheets[0].frameBoxes.length);
        assertEquals(5, sheets[0].stepCounts.length);
        assertEquals(9, sheets[1].stepCounts.length);
        assertEquals(4, sheets[6].stepCounts.length);
        assertEquals(2, sheets[0].getFrameIndex(1, 0));
        assertEquals(4, sheets[0].getFrameDuration(1, 1));
        // Sheet 0 has five step counts, so state 5 is out of range and gives -1.
        assertEquals(-1, sheets[0].getFrameIndex(5, 0));
    }

    @Test
    public void anAnimationWrapsOrHoldsItsLastStep() {
        Actor actor = cell(0);
        // Two steps: two advances go from step 1 back to 0 and report the animation finished.
        actor.setState(1, 1);
        actor.advanceFrame(true);
        assertEquals(1, actor.stepIndex);
        actor.advanceFrame(true);
        assertEquals(0, actor.stepIndex);
        assertTrue(actor.isFinished());
        actor.setState(1, 1);
        // After markDone(false) the actor stays on its last step instead of wrapping.
        actor.markDone(false);
        actor.advanceFrame(true);
        actor.advanceFrame(true);
        assertEquals(1, actor.stepIndex);
        assertTrue(actor.isFinished());
    }

    @Test
    public void aPatternWrapsToANewOneAndCostsEnergy() {
        Actor actor = cell(0);
        // With a full streak and the current animation finished, walkDown may take the next
        // pattern step. Row 2 is {3, 1}, so step 1 gives state 1, and being the row's end it wraps
        // to step 0, picks one of the three rows, and costs 2 energy.
        GameMain.actionPhase = 3;
        actor.finished = true;
        actor.patternIndex = 2;
        actor.patternStep = 1;
        actor.walkDown();
        assertEquals(Emulator.game.downPatterns[2][1], actor.state);
        assertEquals(0, actor.patternStep);
        assertTrue(actor.patternIndex >= 0 && actor.patternIndex < 3);
        assertEquals(GameMain.FULL_ENERGY - 2, GameMain.energy);
    }

    @Test
    public void cannotActIdlesWaitsOrLetsThePatternRun() {
        Actor actor = cell(0);
        actor.setState(2, 1);
        // Below a full streak the actor waits and keeps its state; at 3 it may act, and with no
        // energy it cannot and drops to idle state 0.
        GameMain.actionPhase = 2;
        assertTrue(actor.cannotAct());
        assertEquals(2, actor.state);
        GameMain.actionPhase = 3;
        assertFalse(actor.cannotAct());
        GameMain.energy = 0;
        assertTrue(actor.cannotAct());
        assertEquals(0, actor.state);
    }

    @Test
    public void theLightsCycleOnTriggerAndHold() {
        // Cell 6 reacts to triggerPending and cell 7 to holdTimer.
        Actor light = cell(6), other = cell(7);
        GameMain.triggerPending = true;
        // The trigger is consumed and the light enters state 1; once finished it returns to 0.
        light.updateState();
        assertEquals(1, light.state);
        assertFalse(GameMain.triggerPending);
        light.finished = true;
        light.updateState();
        assertEquals(0, light.state);
        // During a hold the other light enters state 3, then 2 once that animation finishes.
        Emulator.game.holdTimer = 1;
        other.updateState();
        assertEquals(3, other.state);
        other.finished = true;
        other.updateState();
        assertEquals(2, other.state);
    }

    @Test
    public void cellsAreVisibleWithinTheirPaddedBoundsAndRemovedWithTheirState() {
        // cell 3 stands at (90, 180): its bounds are -60..240 and 30..330
        assertTrue(Emulator.game.stage.isCellVisible(240, 0, 3));
        assertFalse(Emulator.game.stage.isCellVisible(241, 0, 3));
        assertTrue(Emulator.game.stage.isCellVisible(-300, -290, 3));
        assertFalse(Emulator.game.stage.isCellVisible(-301, 0, 3));
        assertFalse(Emulator.game.stage.isCellVisible(0, 331, 3));
        // The flag is set before removal so that its return shows the saved state.
        cell(3).flags[2] = true;
        Emulator.game.stage.removeCell(3);
        assertNull(cell(3));
        // Removal writes the cell's state into byte 2 of its nineteen-byte record.
        assertEquals(8 + 4 + 1, SpriteManager.currentData[3 * 19 + 2]);
        Emulator.game.stage.updateCells(); // placed again from the pool, with its saved state
        // Pool slot 0 is reused, records its owner as cell 3, and restores the flag.
        assertSame(SpriteManager.actorPool[0], cell(3));
        assertEquals(3, SpriteManager.actorOwners[0]);
        assertTrue(cell(3).flags[2]);
        Emulator.game.stage.removeCell(3);
        // Removing the cell frees its pool slot.
        assertFalse(SpriteManager.inUse[0]);
    }

    @Test
    public void cellsBeyondThePoolWaitAndARestoredSnapshotFreesTheirSlots() {
        // thirteen lights: eleven leave the screen and come back at once, to a pool of ten
        byte[] data = new byte[13 * 19];
        for (int i = 0; i < 13; i++)
            System.arraycopy(Emulator.game.stageData, 6 * 19, data, i * 19, 19);
        Emulator.game.stage.loadData(data, data.length);
        Emulator.game.stage.refreshCells();
        // Moving the camera far away takes every cell off screen; moving it back makes them all
        // want an actor at once.
        SpriteManager.cameraX = 1000;
        Emulator.game.stage.updateCells();
        SpriteManager.cameraX = 0;
        Emulator.game.stage.updateCells();
        // Only ten slots exist: the last one goes to cell 3, and cell 2 stays without an actor.
        assertSame(SpriteManager.actorPool[9], cell(3));
        assertNull(cell(2));
        // Switching back to the stored snapshot clears the placed cells and frees all ten slots.
        SpriteManager.switchSnapshot(false);
        assertNull(cell(12));
        for (int slot = 0; slot < 10; slot++)
            assertFalse(SpriteManager.inUse[slot]);
    }

    @Test
    public void aTurnedPartDrawsItsPixelsTurned() {
        SpriteSheet sheet = new SpriteSheet();
        // A two-pixel image, red then blue, with one source rectangle covering it and two frames
        // that draw it turned.
        sheet.image = Image.createRGBImage(new int[] {0xff0000, 0x0000ff}, 2, 1, false);
        sheet.sourceRects = new byte[] {0, 0, 2, 1};
        sheet.frames = new byte[][] {{0, 4, 0, 0}, {0, 5, 0, 0}};
        sheet.drawFrame(100, 100, false, false, 0); // turned clockwise, left of x
        // Turned, the red and blue pixels stand one above the other in column 99.
        assertEquals(0xff0000, Emulator.pixel(99, 100));
        assertEquals(0x0000ff, Emulator.pixel(99, 101));
        sheet.drawFrame(100, 200, false, false, 1); // mirrored across its diagonal, right of x
        assertEquals(0xff0000, Emulator.pixel(100, 200));
        assertEquals(0x0000ff, Emulator.pixel(100, 201));
    }
}
