/*
 * A manipulation not listed below, such as FLIP_VERTICAL with a rotation, draws untransformed
 * here, while Nokia's DirectGraphics applies any flip and rotation combination.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils: a DirectGraphics over a MIDP Graphics that draws
 * each manipulation with Graphics.drawRegion and the matching Sprite transform.
 */
public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                int transform = Sprite.TRANS_NONE;
                if (manipulation == FLIP_HORIZONTAL)
                    transform = Sprite.TRANS_MIRROR;
                else if (manipulation == FLIP_VERTICAL)
                    transform = Sprite.TRANS_MIRROR_ROT180;
                else if (manipulation == ROTATE_180)
                    transform = Sprite.TRANS_ROT180;
                else if (manipulation == ROTATE_90)
                    transform = Sprite.TRANS_ROT270;
                else if (manipulation == ROTATE_270)
                    transform = Sprite.TRANS_ROT90;
                else if (manipulation == (FLIP_HORIZONTAL | ROTATE_90))
                    transform = Sprite.TRANS_MIRROR_ROT270;
                else if (manipulation == (FLIP_HORIZONTAL | ROTATE_270))
                    transform = Sprite.TRANS_MIRROR_ROT90;
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
