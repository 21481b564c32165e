/*
 * Drives the game through Emulator by pressing negative key codes and ticking frames, then asserts
 * on GameMain's static fields, SpriteManager's cell actors and screen pixels. Each test begins at
 * the menu with menuIndex 0, set up by startAtMenu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class StageTest {

    /**
     * Indexed by Emulator.game.arrow, so the key pressed follows the arrow the game currently
     * shows.
     */
    static final int[] ARROW_KEYS = {-1, -2, -3, -4};

    /**
     * GameMain's fields are static, so every test is put back at the menu with menuIndex 0 before
     * it runs.
     */
    @Before
    public void startAtMenu() throws Exception {
        Emulator.start();
        Emulator.game.returnToMenu();
        Emulator.game.menuIndex = 0;
    }

    static Actor cell(int i) {
        return SpriteManager.cellActors[i];
    }

    @Test
    public void aShowDancesToTheStrikesAndEndsWithTheTime() {
        Emulator.press(-5);
        assertEquals(GameMain.STAGE, GameMain.gameState);
        assertEquals(1, GameMain.gameMode);
        // Each row is kind, x and y; positions are compared shifted left by 8, so 80 is held as
        // 20480.
        int[][] records = {{0, 80, 260}, {1, 200, 260}, {2, 30, 180}, {3, 90, 180}, {4, 150, 180}, {5, 210, 180}, {6, 50, 60}, {6, 190, 60}};
        for (int i = 0; i < records.length; i++) {
            assertEquals(records[i][0], cell(i).kind);
            assertEquals(records[i][1] << 8, cell(i).posX);
            assertEquals(records[i][2] << 8, cell(i).posY);
            assertTrue(cell(i).flags[3]);
        }
        assertTrue(cell(3).flags[0]);
        Emulator.tick(6);
        assertEquals(1, cell(0).stepIndex); // idle's second step

        // Emulator.game.arrow is re-read on each of the three presses, so each press matches the
        // arrow shown at that moment.
        for (int i = 0; i < 3; i++)
            Emulator.press(ARROW_KEYS[Emulator.game.arrow]);
        assertEquals(3, GameMain.actionPhase);
        assertEquals(1, cell(6).state); // the light took the trigger
        Emulator.tick(40);
        assertTrue(GameMain.energy < GameMain.FULL_ENERGY);
        assertEquals(0x00ffff, Emulator.pixel(235, 312));

        // (arrow + 1) % 4 picks a key other than the shown arrow, for example arrow 3 gives index
        // 0, and actionPhase falls back to 0.
        Emulator.press(ARROW_KEYS[(Emulator.game.arrow + 1) % 4]);
        assertEquals(0, GameMain.actionPhase);
        Emulator.tick(12);
        assertEquals(8, cell(1).state);
        assertEquals(6, cell(2).state);
        assertEquals(0, cell(0).state);

        // With countdown - 1 ticks the stage stays, and the next tick returns to the menu, so the
        // switch happens exactly when countdown runs out.
        Emulator.tick(GameMain.countdown - 1);
        assertEquals(GameMain.STAGE, GameMain.gameState);
        Emulator.tick(1);
        assertEquals(GameMain.MENU, GameMain.gameState);
    }

    @Test
    public void aCompetitionHasOnlyThePlayerThePartnerAndTheLights() {
        PaymentFlow.counts[0] = 0; // an activated game
        Emulator.press(-2);
        Emulator.press(-5);
        Emulator.tick(1);
        assertEquals(2, GameMain.gameMode);
        // In mode 2, cells 2 to 5 are inactive.
        boolean[] active = {true, true, false, false, false, false, true, true};
        for (int i = 0; i < active.length; i++)
            assertEquals(active[i], cell(i).flags[3]);
        assertEquals(140 << 8, cell(1).posX);
        Emulator.press(-2);
        assertEquals(2, cell(1).state); // the player dances kind 1
    }

    @Test
    public void pauseStopsTheStageThenPlaysOnOrQuits() {
        Emulator.press(-5);
        Emulator.press(-7);
        assertTrue(GameMain.overlayActive);
        // Both values are saved before ticking so the asserts can show that no frame advanced
        // while the overlay was up.
        int countdown = GameMain.countdown, subFrame = cell(0).subFrame;
        Emulator.tick(5);
        assertEquals(countdown, GameMain.countdown);
        assertEquals(subFrame, cell(0).subFrame);
        assertEquals(0x410d48, Emulator.pixel(120, 100));
        Emulator.press(-6);
        assertFalse(GameMain.overlayActive);
        Emulator.tick(1);
        // One tick after -6 closes the overlay lowers countdown by exactly one.
        assertEquals(countdown - 1, GameMain.countdown);
        Emulator.press(-7);
        Emulator.press(-7);
        assertEquals(GameMain.MENU, GameMain.gameState);
    }
}
