package app.sms;

import javax.microedition.lcdui.Font;

/**
 * The font the dialogs measure with and draw in.
 */
public class Fonts {

    public static Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
}
