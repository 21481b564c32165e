/*
 * Checks through the emulator that the canvas shows the menu, that help and about open, page and
 * close, and how key codes map to bits and what the mask clears. Each test starts at the menu on
 * entry 0.
 */
package unnamed;

import static org.junit.Assert.*;

import app.sms.TextPager;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

public class GameMainTest {

    @Before
    public void startAtMenu() throws Exception {
        Emulator.start();
        Emulator.game.returnToMenu();
        Emulator.game.menuIndex = 0;
    }

    @Test
    public void startShowsTheMenuOnTheCanvas() {
        // The loop thread exists even though Emulator stopped it.
        assertNotNull(GameMain.thread);
        assertEquals(240, Emulator.game.getWidth());
        assertEquals(320, Emulator.game.getHeight());
        Emulator.tick(1);
        assertEquals(GameMain.MENU, GameMain.gameState);
        Image shown = Image.createImage(240, 320);
        // paint only copies the off-screen image, so its corner carries the menu background
        // colour.
        Emulator.game.paint(shown.getGraphics());
        int[] rgb = new int[1];
        shown.getRGB(rgb, 0, 1, 2, 2, 1, 1);
        assertEquals(0x410d48, rgb[0] & 0xffffff);
    }

    @Test
    public void helpPagesOnAndBackThenReturnsToTheMenu() {
        Emulator.press(-2);
        Emulator.press('8');
        Emulator.press(-5);
        assertEquals(GameMain.TEXT, GameMain.gameState);
        assertEquals(GameConstants.helpText, Emulator.game.dialogText);
        Emulator.tick(1); // its first line
        assertFalse(TextPager.isPageShown());
        Emulator.press(-6); // the whole first page
        assertTrue(TextPager.isPageShown());
        assertTrue(TextPager.hasNextPage());
        Emulator.press('5'); // on to the second page
        assertFalse(TextPager.hasNextPage());
        Emulator.press('2'); // back to the first
        assertTrue(TextPager.isPageShown());
        Emulator.press(-1);
        assertTrue(TextPager.hasNextPage());
        // Three fire presses page through the help while it stays open; the fourth passes the last
        // page and returns to the menu.
        for (int i = 0; i < 3; i++)
            Emulator.press(-5);
        assertEquals(GameMain.TEXT, GameMain.gameState);
        Emulator.press(-5); // past the last page
        assertEquals(GameMain.MENU, GameMain.gameState);
    }

    @Test
    public void aboutClosesAfterItsPageOrOnTheRightSoftKey() {
        // Two ups from 0 give 4 and then 3, the about entry, which the left soft key opens.
        Emulator.press(-1);
        Emulator.press(-1);
        Emulator.press(-6);
        assertEquals(GameConstants.aboutText, Emulator.game.dialogText);
        // The first fire completes the page and the second passes it, closing the dialog.
        Emulator.press(-5);
        Emulator.press(-5);
        assertEquals(GameMain.MENU, GameMain.gameState);
        Emulator.press(-6);
        assertTrue(GameMain.dialogActive);
        // The right soft key closes the dialog while it is still open.
        Emulator.press(-7);
        assertEquals(GameMain.MENU, GameMain.gameState);
        assertFalse(GameMain.dialogActive);
    }

    @Test
    public void keysSetTheirBitsAndTheMaskClearsThem() {
        // The game-key codes -1..-5 are up, down, left, right and fire, and -6 and -7 are the soft
        // keys.
        int[] codes = {'0', '9', -1, -2, -3, -4, -5, -6, -7, '*', '#'};
        int[] bits = {1, 0x200, 0x400, 0x800, 0x1000, 0x2000, 0x4000, 0x8000, 0x10000, 0x40000, 0x80000};
        for (int i = 0; i < codes.length; i++)
            assertEquals(bits[i], Emulator.game.keyBit(codes[i]));
        // '3' and fire stay held and left is tapped, so keyState is 0x4008 while keysPressed also
        // carries the tap, 0x1000.
        Emulator.game.keyPressed('3');
        Emulator.game.keyPressed(-3);
        Emulator.game.keyReleased(-3);
        Emulator.game.keyPressed(-5);
        Emulator.game.tick();
        assertEquals(0x4008, GameMain.keyState);
        assertEquals(0x5008, GameMain.keysPressed); // the tap counts once
        // 0x83048 includes the bits of '3' and left but not fire, so only 0x4000 is left.
        GameMain.applyKeyMask(0x83048);
        assertEquals(0x4000, GameMain.keyState);
        assertEquals(0x4000, GameMain.keysPressed);
        // A tick with no new presses empties keysPressed even though fire is still held.
        Emulator.game.tick();
        assertEquals(0, GameMain.keysPressed);
        Emulator.game.keyReleased(-5);
    }
}
