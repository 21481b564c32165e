/*
 * Wraps a string into lines and shows them one page at a time, revealing one more line on each
 * drawPage call. All state is static and shared: drawPage caches the text, width and height, and
 * only when one of them differs does it rewrap and go back to the first page, so drawing the same
 * text every tick keeps advancing the reveal. nextPage, previousPage, showAllLines and reset move
 * page and shown, and drawPage and pageLines read them.
 */
package app.sms;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a text wrapped to a width in Fonts.textFont, a '^' starting a new line, one page of the
 * lines that fit the height at a time; each call shows one more line of the page.
 */
public class TextPager {

    static String text;
    static int width, height;
    static Vector lines = new Vector();
    static int linesPerPage = 1;
    static int page, shown;

    public static void drawPage(Graphics g, String s, int colour, int x, int y, int w, int h)
    {
        // This comparison decides whether to start over: redrawing the same help text each tick
        // keeps the current page and adds a line, while a new text, width or height rewraps it and
        // returns to page 0.
        if(!s.equals(text) || w != width || h != height)
        {
            text = s;
            width = w;
            height = h;
            wrap();
            reset(false);
        }
        // shown grows by one per call until it equals this page's line count, so a three-line page
        // is complete on the third call.
        if(shown < pageLines())
            shown++;
        g.setFont(Fonts.textFont);
        g.setColor(colour);
        for(int i = 0; i < shown; i++)
            g.drawString((String)lines.elementAt(page * linesPerPage + i), x, y + i * Fonts.textFont.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    static void wrap()
    {
        lines.removeAllElements();
        StringBuffer line = new StringBuffer();
        for(int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // The width test applies only to a non-empty line, so a single glyph wider than width
            // still gets its own line. A caret ends the line even when it is empty, so "^^"
            // produces an empty line.
            if(c == '^' || line.length() > 0 && Fonts.textFont.stringWidth(line.toString() + c) > width)
            {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            // The caret breaks the line but is never drawn.
            if(c != '^')
                line.append(c);
        }
        if(line.length() > 0)
            lines.addElement(line.toString());
        // Keeps at least one line per page even when height is smaller than one line.
        linesPerPage = Math.max(1, height / Fonts.textFont.getHeight());
    }

    static int pageLines()
    {
        // The last page can be short: five lines at two per page leave one line on page 2.
        return Math.min(linesPerPage, lines.size() - page * linesPerPage);
    }

    public static boolean isPageShown()
    {
        return shown >= pageLines();
    }

    public static void showAllLines()
    {
        shown = pageLines();
    }

    public static boolean hasNextPage()
    {
        return (page + 1) * linesPerPage < lines.size();
    }

    public static boolean nextPage()
    {
        if(!hasNextPage())
            return false;
        page++;
        shown = 0;
        return true;
    }

    public static void previousPage()
    {
        if(page > 0)
        {
            page--;
            shown = 0;
        }
    }

    /**
     * Back to the first page with nothing shown.
     */
    public static void reset(boolean flag)
    {
        page = 0;
        shown = 0;
    }
}
