/*
 * Parses a sprite resource and draws its frames. load reads source rectangles cut from one image,
 * frames built from placed pieces with an 8-byte box record each, and states made of frame and
 * duration steps with up to four motion shorts; Actor reads these arrays directly. selectImage
 * binds the image for imageId, which drawFrame needs. drawFrame clips to each piece's screen
 * rectangle and draws the whole image offset, using DirectGraphics for flipped or rotated pieces.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {

    int imageId;
    /**
     * Four unsigned bytes per piece: x, y, width and height in the image.
     */
    byte sourceRects[];
    Image image;
    byte frameBoxes[];
    /**
     * Per frame, four bytes per placed piece: piece index, transform bits, and signed x and y
     * offsets.
     */
    byte frames[][];
    /**
     * Per state, pairs of frame index and duration.
     */
    byte stateSteps[][];
    byte stepCounts[];
    byte frameExtra[];
    short stateMotion[];

    public SpriteSheet()
    {
        imageId = -1;
    }

    /**
     * Returns the number of bytes consumed. Each state record begins with its own length; what
     * remains after the steps and the extra byte is read as shorts. For example, length 12 with 3
     * steps gives (12 - 1 - 6 - 1) / 2 = 2 shorts. Only four slots per state exist in
     * stateMotion.
     */
    public int load(InputStream is)
        throws Exception
    {
        int read = 0;
        imageId = GameMain.readShort(is);
        read += 2;
        int count = GameMain.readShort(is);
        read += 2;
        sourceRects = new byte[count * 4];
        read += GameMain.readBytes(is, sourceRects, 0, count * 4);
        count = GameMain.readShort(is);
        read += 2;
        frameBoxes = new byte[count * 8];
        frames = new byte[count][];
        for(int j = 0; j < count; j++)
        {
            // The first byte of each frame header is read and discarded but still counted.
            GameMain.readByte(is);
            int parts = GameMain.readByte(is);
            read += 2;
            frames[j] = new byte[parts * 4];
            read += GameMain.readBytes(is, frames[j], 0, parts * 4);
            // Each frame's 8 bytes land at j * 8 in frameBoxes, the layout Actor reads by frame *
            // 8.
            read += GameMain.readBytes(is, frameBoxes, j * 8, 8);
        }

        count = GameMain.readShort(is);
        read += 2;
        stepCounts = new byte[count];
        stateSteps = new byte[count][];
        frameExtra = new byte[count];
        stateMotion = new short[count * 4];
        for(int state = 0; state < count; state++)
        {
            int length = GameMain.readByte(is);
            int steps = GameMain.readByte(is);
            read += 2;
            stepCounts[state] = (byte)steps;
            stateSteps[state] = new byte[steps * 2];
            read += GameMain.readBytes(is, stateSteps[state], 0, steps * 2);
            frameExtra[state] = (byte)GameMain.readByte(is);
            read++;
            int shorts = (length - 1 - steps * 2 - 1) / 2;
            for(int k1 = 0; k1 < shorts; k1++)
            {
                stateMotion[state * 4 + k1] = (short)GameMain.readShort(is);
                read += 2;
            }

        }

        return read;
    }

    /**
     * Ids outside 26..32 leave the image unchanged; the result is always true.
     */
    boolean selectImage()
    {
        switch(imageId)
        {
        case 26:
            image = GameMain.mainImage;
            break;

        case 27:
            image = GameMain.images[5];
            break;

        case 28:
            image = GameMain.images[4];
            break;

        case 29:
            image = GameMain.images[3];
            break;

        case 30:
            image = GameMain.images[2];
            break;

        case 31:
            image = GameMain.images[1];
            break;

        case 32:
            image = GameMain.images[0];
            break;
        }
        return true;
    }

    /**
     * A duration of -1 or less makes advanceFrame move on every tick, since subFrame is at least 1
     * when compared.
     */
    public int getFrameDuration(int state, int step)
    {
        if(state >= 0 && state < stepCounts.length)
        {
            if(step >= 0 && step < stepCounts[state])
                return stateSteps[state][step * 2 + 1];
            else
                return -1;
        } else
        {
            return -1;
        }
    }

    public int getFrameIndex(int state, int step)
    {
        if(state >= 0 && state < stepCounts.length)
        {
            if(step >= 0 && step < stepCounts[state])
                return stateSteps[state][step * 2];
            else
                return -1;
        } else
        {
            return -1;
        }
    }

    /**
     * Pieces are clamped to the image and skipped when empty. A whole-frame flip mirrors each
     * offset and toggles transform bit 1 or 2; bit 4 is a quarter turn, which swaps on-screen
     * width and height.
     */
    public void drawFrame(int x, int y, boolean flipH, boolean flipV, int frame)
    {
        byte buf[] = frames[frame];
        int width = image.getWidth();
        int height = image.getHeight();
        for(int i = 0; i < buf.length; i += 4)
        {
            int index = (buf[i] & 0xff) * 4;
            int transform = buf[i + 1] & 0xff;
            int px = sourceRects[index] & 0xff;
            int py = sourceRects[index + 1] & 0xff;
            int pw = sourceRects[index + 2] & 0xff;
            int ph = sourceRects[index + 3] & 0xff;
            if(px + pw > width)
                pw = width - px;
            if(py + ph > height)
                ph = height - py;
            if(pw <= 0 || ph <= 0)
                continue;
            int dx = x;
            int dy = y;
            int rotation = 0;
            if(flipH)
            {
                dx -= buf[i + 2];
                transform ^= 1;
            } else
            {
                dx += buf[i + 2];
            }
            if(flipV)
            {
                dy -= buf[i + 3];
                transform ^= 2;
            } else
            {
                dy += buf[i + 3];
            }
            int cw;
            int ch;
            // Mirrored pieces extend back from the anchor, so dx or dy moves by the piece's
            // on-screen size.
            if((transform & 4) != 0)
            {
                if((transform & 1) == 0)
                    dx -= ph;
                if((transform & 2) != 0)
                    dy -= pw;
                cw = ph;
                ch = pw;
            } else
            {
                if((transform & 1) != 0)
                    dx -= pw;
                if((transform & 2) != 0)
                    dy -= ph;
                cw = pw;
                ch = ph;
            }
            // DirectGraphics transforms the whole image, so the source corner is moved into the
            // transformed image's coordinates: a horizontal flip in a 100-wide image takes x 10,
            // width 20 to 70.
            switch(transform)
            {
            case 1:
                rotation = DirectGraphics.FLIP_HORIZONTAL;
                px = width - px - pw;
                break;

            case 2:
                rotation = DirectGraphics.FLIP_VERTICAL;
                py = height - py - ph;
                break;

            case 3:
                rotation = DirectGraphics.ROTATE_180;
                px = width - px - pw;
                py = height - py - ph;
                break;

            case 4:
                rotation = DirectGraphics.ROTATE_270;
                int temp = px;
                px = height - py - ph;
                py = temp;
                break;

            case 5:
                rotation = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
                temp = px;
                px = py;
                py = temp;
                break;

            case 6:
                rotation = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270;
                temp = px;
                px = height - py - ph;
                py = width - temp - pw;
                break;

            case 7:
                rotation = DirectGraphics.ROTATE_90;
                temp = px;
                px = py;
                py = width - temp - pw;
                break;
            }
            // Pieces wholly above or below the screen are skipped, and the clip is trimmed to the
            // screen height.
            if(dy + ch < 0 || dy >= GameConstants.SCREEN_HEIGHT)
                continue;
            if(dy < 0)
            {
                GameMain.graphics.setClip(dx, 0, cw, ch + dy);
                GameMain.graphics.clipRect(dx, 0, cw, ch + dy);
            } else
            if(dy + ch > GameConstants.SCREEN_HEIGHT)
            {
                GameMain.graphics.setClip(dx, dy, cw, GameConstants.SCREEN_HEIGHT - dy);
                GameMain.graphics.clipRect(dx, dy, cw, GameConstants.SCREEN_HEIGHT - dy);
            } else
            {
                GameMain.graphics.setClip(dx, dy, cw, ch);
                GameMain.graphics.clipRect(dx, dy, cw, ch);
            }
            // The whole image is drawn shifted so that only the clipped rectangle shows.
            if(rotation == 0)
                GameMain.graphics.drawImage(image, dx - px, dy - py, Graphics.TOP | Graphics.LEFT);
            else
                GameMain.directGraphics.drawImage(image, dx - px, dy - py, Graphics.TOP | Graphics.LEFT, rotation);
        }
    }
}
