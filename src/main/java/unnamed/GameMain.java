package unnamed;

import app.sms.Fonts;
import app.sms.TextPager;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's full-screen canvas and its loop: each tick reads the keys, steps the current state
 * and draws it into a 240x320 off-screen image, which paint shows.
 */
public class GameMain extends Canvas implements Runnable, GameConstants {

    static final int MENU = 0;
    static final int TEXT = 1;
    static final int STAGE = 7;
    static final String menuItems[] = {
        "\u8868\u6F14", "\u6BD4\u8D5B", "\u5E2E\u52A9", "\u5173\u4E8E", "\u9000\u51FA"
    };

    static Thread thread;
    static volatile boolean running;
    static Image screen;
    static Graphics graphics;
    static DirectGraphics directGraphics;
    static Image mainImage;
    static Image images[] = new Image[6];
    // Keys that are down, and keys pressed since the last tick; bit n is number key n, then up,
    // down, left, right, fire (10..14), the soft keys (15, 16), '*' (18) and '#' (19).
    static int keyState;
    static int keysPressed;
    static int keysSinceTick;
    static int gameState;
    static int gameMode;
    static int playerKind = 1;
    static int partnerKind = 0;
    static boolean dialogActive;
    static boolean overlayActive;
    static boolean triggerPending;
    static int energy;
    static int actionPhase;
    static int countdown;
    static Random random = new Random();

    int downPatterns[][];
    int leftPatterns[][];
    int rightPatterns[][];
    int upPatterns[][];
    int diagonalPatterns[][];
    int backPatterns[][];
    int energyCosts[];
    int costIndex;
    int holdTimer;
    int menuIndex;
    String dialogText;

    public GameMain()
    {
        setFullScreenMode(true);
        screen = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics = screen.getGraphics();
        directGraphics = DirectUtils.getDirectGraphics(graphics);
    }

    public void startGame()
    {
        Display.getDisplay(cMIDlet.instance).setCurrent(this);
        if(thread == null)
        {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public static void shutdown()
    {
        running = false;
    }

    public void run()
    {
        while(running)
        {
            tick();
            repaint();
            serviceRepaints();
            try
            {
                Thread.sleep(80);
            } catch(InterruptedException e) { }
        }
    }

    void tick()
    {
        synchronized(this)
        {
            keysPressed = keysSinceTick;
            keysSinceTick = 0;
        }
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        switch(gameState)
        {
        case MENU:
            updateMenu();
            break;

        case TEXT:
            drawMenu();
            PaymentFlow.drawDialog(dialogText, 240, 300, 0);
            drawSoftKeys("\u786E\u5B9A", "\u8FD4\u56DE");
            if(!dialogActive || (keysPressed & BIT_16) != 0)
                returnToMenu();
            break;
        }
    }

    void updateMenu()
    {
        if((keysPressed & MASK_BITS_2_10) != 0)
            menuIndex = (menuIndex + menuItems.length - 1) % menuItems.length;
        if((keysPressed & MASK_BITS_8_11) != 0)
            menuIndex = (menuIndex + 1) % menuItems.length;
        drawMenu();
        drawSoftKeys("\u786E\u5B9A", "");
        if((keysPressed & (MASK_BITS_5_14 | BIT_15)) == 0)
            return;
        switch(menuIndex)
        {
        case 2:
            openText(textBlockTwo);
            break;

        case 3:
            openText(textBlockOne);
            break;

        case 4:
            cMIDlet.instance.destroyApp(true);
            break;
        }
    }

    void openText(String text)
    {
        dialogText = text;
        dialogActive = true;
        TextPager.reset(false);
        gameState = TEXT;
    }

    void drawMenu()
    {
        graphics.setColor(0x410d48);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setFont(Fonts.textFont);
        for(int i = 0; i < menuItems.length; i++)
        {
            graphics.setColor(i == menuIndex ? 0xfeeda5 : 0x8c8000);
            graphics.drawString(menuItems[i], SCREEN_WIDTH / 2, 90 + i * 30, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void returnToMenu()
    {
        gameState = MENU;
        dialogActive = false;
        overlayActive = false;
    }

    static void drawSoftKeys(String left, String right)
    {
        graphics.setFont(Fonts.textFont);
        graphics.setColor(0xffffff);
        graphics.drawString(left, 2, SCREEN_HEIGHT - 2, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString(right, SCREEN_WIDTH - 2, SCREEN_HEIGHT - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    static void drawOverlay(int type)
    {
    }

    protected void paint(Graphics g)
    {
        g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode)
    {
        int bit = keyBit(keyCode);
        synchronized(this)
        {
            keyState |= bit;
            keysSinceTick |= bit;
        }
    }

    protected void keyReleased(int keyCode)
    {
        keyState &= ~keyBit(keyCode);
    }

    int keyBit(int keyCode)
    {
        if(keyCode >= '0' && keyCode <= '9')
            return 1 << keyCode - '0';
        switch(keyCode)
        {
        case -6:
            return BIT_15;
        case -7:
            return BIT_16;
        case '*':
            return BIT_18;
        case '#':
            return BIT_19;
        }
        switch(getGameAction(keyCode))
        {
        case UP:
            return 0x400;
        case DOWN:
            return 0x800;
        case LEFT:
            return 0x1000;
        case RIGHT:
            return 0x2000;
        case FIRE:
            return 0x4000;
        }
        return 0;
    }

    static void applyKeyMask(int mask)
    {
        keyState &= ~mask;
        keysPressed &= ~mask;
    }

    static int readShort(InputStream is)
        throws IOException
    {
        return (short)(is.read() << 8 | is.read());
    }

    static int readByte(InputStream is)
        throws IOException
    {
        return is.read();
    }

    /**
     * Reads until length bytes are in or the stream ends; returns the count read.
     */
    static int readBytes(InputStream is, byte buf[], int offset, int length)
        throws IOException
    {
        int read = 0;
        while(read < length)
        {
            int n = is.read(buf, offset + read, length - read);
            if(n < 0)
                break;
            read += n;
        }
        return read;
    }

    /**
     * The big-endian short at offset.
     */
    static int readShort(byte buf[], int offset)
    {
        return (short)(buf[offset] << 8 | buf[offset + 1] & 0xff);
    }
}
