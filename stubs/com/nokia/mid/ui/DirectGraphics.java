package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which MicroEmulator does not serve: only the
 * image manipulations the game passes, drawn through MIDP 2.0 (see DirectUtils). A rotation turns
 * counter-clockwise, after the flip.
 */
public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
