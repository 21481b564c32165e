/*
 * Checks TextPager against the real font in the headless emulator: wrapping at carets and at the
 * width, the one-line-per-draw reveal, and page turning. Heights are whole multiples of the line
 * height, so every page holds an exact number of lines. setUp resets the shared static page before
 * each test.
 */
package app.sms;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;
import unnamed.Emulator;

public class TextPagerTest {

    Graphics g;
    int lineHeight;

    @Before
    public void setUp() throws Exception {
        Emulator.start();
        g = Image.createImage(240, 320).getGraphics();
        lineHeight = Fonts.textFont.getHeight();
        TextPager.reset(false);
    }

    void draw(String text, int width, int lines) {
        // Draws at the origin in colour 0 with a height of lines * lineHeight, so linesPerPage
        // equals lines.
        TextPager.drawPage(g, text, 0, 0, 0, width, lines * lineHeight);
    }

    @Test
    public void wrapsAtCaretsAndAtTheWidth() {
        // Three glyphs exactly fill this width, so the five glyphs split into lines of 3 and 2,
        // and "^^" yields an empty line.
        int width = Fonts.textFont.stringWidth("\u8FDB\u8FDB\u8FDB");
        draw("ab^^\u8FDB\u8FDB\u8FDB\u8FDB\u8FDB^c", width, 10);
        assertEquals("[ab, , \u8FDB\u8FDB\u8FDB, \u8FDB\u8FDB, c]", TextPager.lines.toString());
    }

    @Test
    public void revealsALineEachCallAndTurnsPages() {
        String text = "1^2^3^4^5";
        // Five lines at two per page make the pages [1, 2], [3, 4] and [5]; the first draw shows
        // one line.
        draw(text, 200, 2);
        assertFalse(TextPager.isPageShown());
        draw(text, 200, 2);
        assertTrue(TextPager.isPageShown());
        assertTrue(TextPager.nextPage());
        draw(text, 200, 2);
        assertFalse(TextPager.isPageShown());
        TextPager.showAllLines();
        assertTrue(TextPager.isPageShown());
        assertTrue(TextPager.nextPage());
        draw(text, 200, 2); // the last page holds one line
        assertTrue(TextPager.isPageShown());
        assertFalse(TextPager.hasNextPage());
        assertFalse(TextPager.nextPage());
        // Going back from the last page lands on page 1 with none of its lines shown.
        TextPager.previousPage();
        assertEquals(1, TextPager.page);
        assertFalse(TextPager.isPageShown());
        TextPager.reset(false);
        assertEquals(0, TextPager.page);
        TextPager.previousPage();
        assertEquals(0, TextPager.page);
    }
}
