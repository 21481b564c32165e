/*
 * Runs the game: run calls tick, repaint and serviceRepaints every 80 ms for as long as running is
 * true. keyPressed and keyReleased run on the event thread and set bits in keyState and
 * keysSinceTick; tick copies keysSinceTick into keysPressed under the same lock, then dispatches
 * on gameState. The menu, a paged text dialog, the payment flow and the stage each draw into the
 * screen image, and paint only copies that image. Menu choices move gameState to TEXT, PAYMENT or
 * STAGE, and returnToMenu and endStage bring it back to MENU.
 */
package unnamed;

import app.sms.Fonts;
import app.sms.SmsSender;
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
    static final int PAYMENT = 2;
    static final int STAGE = 7;
    /**
     * Each stage starts with this energy, and the energy bar's width in pixels is the energy
     * value.
     */
    static final int FULL_ENERGY = 100;
    // A show lasts about a minute; a wrong key holds the others for about two seconds.
    static final int SHOW_TICKS = 600;
    static final int HOLD_TICKS = 20;
    // The four arrows to strike, up, down, left and right: their keys and their triangles.
    static final int arrowKeys[] = {
        KEY_UP, KEY_DOWN, KEY_LEFT, KEY_RIGHT
    };
    /**
     * Each row is three x,y corners of one triangle near the top centre, in the same order as
     * arrowKeys, so arrow selects both the key and the shape.
     */
    static final int arrowPoints[][] = {
        {120, 12, 104, 38, 136, 38}, {120, 38, 104, 12, 136, 12}, {106, 25, 132, 9, 132, 41}, {134, 25, 108, 9, 108, 41}
    };
    /**
     * updateMenu's switch depends on this order: index 0 starts a show, 1 opens the payment, 2
     * help, 3 about, and 4 exits.
     */
    static final String menuItems[] = {
        "\u8868\u6F14", "\u6BD4\u8D5B", "\u5E2E\u52A9", "\u5173\u4E8E", "\u9000\u51FA"
    };

    /**
     * Set only once, by startGame, so a later call brings the canvas back without starting a
     * second loop.
     */
    static Thread thread;
    /**
     * Volatile because shutdown writes it from another thread while run's loop reads it on every
     * pass.
     */
    static volatile boolean running;
    static Image screen;
    static Graphics graphics;
    static DirectGraphics directGraphics;
    static Image mainImage;
    static Image images[] = new Image[6];
    // Keys that are down, and keys pressed since the last tick; bit n is number key n, then up,
    // down, left, right, fire (10..14), the soft keys (15, 16), '*' (18) and '#' (19).
    static int keyState;
    /**
     * The presses for the tick in progress, frozen by tick, so every handler in one tick sees the
     * same keys; a key tapped and released between ticks still counts once here.
     */
    static int keysPressed;
    /**
     * Filled by keyPressed and emptied by tick, both while holding the canvas lock.
     */
    static int keysSinceTick;
    static int gameState;
    static int gameMode;
    /**
     * The cell index of the player's dancer when gameMode is not 1.
     */
    static int playerKind = 1;
    static int partnerKind = 0;
    /**
     * While true the TEXT state stays open; once it is false, tick goes back to the menu.
     */
    static boolean dialogActive;
    static boolean overlayActive;
    /**
     * Set on the third correct arrow in a row; StageRulesTest shows a light actor clearing it when
     * it starts its cycle.
     */
    static boolean triggerPending;
    static int energy;
    /**
     * The count of correct arrows since the last wrong key.
     */
    static int actionPhase;
    static int countdown;
    static Random random = new Random();

    // Rows of each dancer kind's move states: kind 0 has 1..4, kind 1 1..7, kind 2 1..5, kinds 3
    // and 4 1..4, kind 5 1..6; state 0 is idle and the state after the moves is the hold.
    int downPatterns[][] = {
        {1, 2, 3, 4}, {2, 2, 4}, {3, 1}
    };
    int leftPatterns[][] = {
        {1, 5, 7}, {2, 6, 3, 4}
    };
    int rightPatterns[][] = {
        {1, 5, 2}, {3, 4, 5}
    };
    int upPatterns[][] = {
        {1, 2}, {4, 3, 4}
    };
    int diagonalPatterns[][] = {
        {2, 4}, {1, 3, 1}
    };
    int backPatterns[][] = {
        {1, 6, 2}, {5, 3, 4}
    };
    int energyCosts[] = {
        2
    };
    int costIndex;
    /**
     * Ticks left of the hold that a wrong key starts; it drops by one on each tick that is not
     * paused.
     */
    int holdTimer;
    int menuIndex;
    String dialogText;
    SpriteManager stage = new SpriteManager();
    /**
     * Stays null until the first startStage, and that null check is what makes loading happen
     * once. It has room for sixteen of the nineteen-byte records the tests index by.
     */
    byte stageData[];
    /**
     * The number of bytes actually read, which can be smaller than the buffer.
     */
    int stageLength;
    /**
     * Index 0..3 into arrowKeys and arrowPoints for the arrow on screen.
     */
    int arrow;

    public GameMain()
    {
        // The canvas takes the whole display, which the tests check is 240 by 320.
        setFullScreenMode(true);
        screen = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics = screen.getGraphics();
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        // A saved activation is not offered again.
        if(SmsSender.loadCount() > 0)
            PaymentFlow.counts[0] = 0;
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
            // Blocks until paint has copied the frame, so the next tick does not draw into screen
            // while it is being shown.
            serviceRepaints();
            try
            {
                // One tick is 80 ms of sleep plus the time the tick itself takes.
                Thread.sleep(80);
            } catch(InterruptedException e) { }
        }
    }

    void tick()
    {
        // The copy and the clear happen under one lock, so a press that arrives between them is
        // not lost.
        synchronized(this)
        {
            keysPressed = keysSinceTick;
            keysSinceTick = 0;
        }
        // Starts every frame with the full clip, so a clip left over from earlier drawing cannot
        // cut this frame.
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
            // Returns to the menu once dialogActive has been cleared (GameMainTest shows this
            // after the last page) or when the right soft key is pressed.
            if(!dialogActive || (keysPressed & KEY_RIGHT_SOFT) != 0)
                returnToMenu();
            break;

        case PAYMENT:
            drawMenu();
            // A refusal leaves through returnToMenu; a flow that ends in this state is paid.
            if(!PaymentFlow.isActive() && gameState == PAYMENT)
                startStage(2);
            break;

        case STAGE:
            updateStage();
            break;
        }
    }

    void updateMenu()
    {
        // Adding length - 1 before the modulo keeps the result non-negative: Up from 0 gives (0 +
        // 4) % 5 = 4, the last entry.
        if((keysPressed & KEY_UP) != 0)
            menuIndex = (menuIndex + menuItems.length - 1) % menuItems.length;
        if((keysPressed & KEY_DOWN) != 0)
            menuIndex = (menuIndex + 1) % menuItems.length;
        drawMenu();
        drawSoftKeys("\u786E\u5B9A", "");
        // Only fire or the left soft key chooses an entry; the arrow keys above just move the
        // highlight.
        if((keysPressed & (KEY_FIRE | KEY_LEFT_SOFT)) == 0)
            return;
        switch(menuIndex)
        {
        case 0:
            startStage(1);
            break;

        case 1:
            // The state is set before start, so the next tick's PAYMENT case follows the flow that
            // start opens.
            gameState = PAYMENT;
            PaymentFlow.start(0);
            break;

        case 2:
            openText(helpText);
            break;

        case 3:
            openText(aboutText);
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
        // Needed when the same text is reopened: drawPage restarts only when the text or size
        // changes, so otherwise the last view's page would come back.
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
            // Entries are 30 pixels apart starting at y = 90, centred horizontally.
            graphics.drawString(menuItems[i], SCREEN_WIDTH / 2, 90 + i * 30, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Loads the sprite sheets, images and stage data the first time, then places the actors.
     */
    void startStage(int mode)
    {
        try
        {
            // An exception before stageData is assigned leaves it null, so the next call tries the
            // loading again.
            if(stageData == null)
            {
                mainImage = Image.createImage("/main.png");
                for(int i = 0; i < images.length; i++)
                    images[i] = Image.createImage("/" + i + ".png");
                InputStream is = getClass().getResourceAsStream("/sprites.bin");
                SpriteManager.sheets = new SpriteSheet[7];
                // All seven sheets read one after another from one stream, so each load has to
                // consume exactly its own bytes; StageRulesTest checks that together they read the
                // whole file.
                for(int i = 0; i < SpriteManager.sheets.length; i++)
                {
                    SpriteManager.sheets[i] = new SpriteSheet();
                    SpriteManager.sheets[i].load(is);
                }
                stageData = new byte[19 * 16];
                stageLength = readBytes(getClass().getResourceAsStream("/stage.bin"), stageData, 0, stageData.length);
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        gameMode = mode;
        // The stage data is loaded again on every start, then refreshCells places the actors.
        stage.loadData(stageData, stageLength);
        stage.refreshCells();
        gameState = STAGE;
        energy = FULL_ENERGY;
        countdown = SHOW_TICKS;
        actionPhase = 0;
        holdTimer = 0;
        triggerPending = false;
        // nextInt() % 4 lies in -3..3, and abs maps it to 0..3.
        arrow = Math.abs(random.nextInt() % 4);
    }

    /**
     * The right soft key pauses; while paused nothing moves or counts down. A direction key turns
     * the player's dancer to that key's move state; the key of the arrow shown adds to the
     * action phase, any other resets it and makes the others hold.
     */
    void updateStage()
    {
        // While paused, fire or the left soft key resumes and the right soft key ends the show.
        if(overlayActive)
        {
            if((keysPressed & (KEY_FIRE | KEY_LEFT_SOFT)) != 0)
                overlayActive = false;
            else
            if((keysPressed & KEY_RIGHT_SOFT) != 0)
            {
                endStage();
                return;
            }
        } else
        if((keysPressed & KEY_RIGHT_SOFT) != 0)
        {
            overlayActive = true;
        } else
        {
            // countdown only moves on ticks that are not paused, so pausing stretches the show.
            countdown--;
            if(holdTimer > 0)
                holdTimer--;
            // In mode 1 the player is cell 0; in other modes it is cell playerKind, which is 1
            // unless changed.
            Actor player = SpriteManager.cellActors[gameMode == 1 ? 0 : playerKind];
            for(int i = 0; i < 4; i++)
            {
                // Several arrow keys in one tick are each handled, in the order up, down, left,
                // right.
                if((keysPressed & arrowKeys[i]) == 0)
                    continue;
                player.turnTo(i + 1, 44);
                if(i == arrow)
                {
                    // The trigger fires only when the streak reaches exactly 3; a fourth hit makes
                    // the count 4 and does not fire again until a miss resets it.
                    if(++actionPhase == 3)
                        triggerPending = true;
                    // A new arrow after every hit, which can be the same direction again.
                    arrow = Math.abs(random.nextInt() % 4);
                } else
                {
                    actionPhase = 0;
                    // A miss ends the streak and starts a hold of HOLD_TICKS ticks.
                    holdTimer = HOLD_TICKS;
                }
            }
            stage.updateCells();
            // The show ends after SHOW_TICKS ticks that were not paused.
            if(countdown <= 0)
            {
                endStage();
                return;
            }
        }
        // The background and the stage are drawn even while paused.
        graphics.setColor(0x202040);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        stage.draw();
        // While paused, neither the arrow nor the energy bar is drawn.
        if(overlayActive)
            return;
        int p[] = arrowPoints[arrow];
        graphics.setColor(0xffff00);
        graphics.fillTriangle(p[0], p[1], p[2], p[3], p[4], p[5]);
        if(gameMode == 1)
        {
            graphics.setColor(0x00ffff);
            // The right edge stays at x = 236 and the bar shrinks from the left: at 100 it covers
            // 136..235, and at 98 it covers 138..235.
            graphics.fillRect(SCREEN_WIDTH - 4 - energy, SCREEN_HEIGHT - 10, energy, 6);
        }
    }

    void endStage()
    {
        stage.reset();
        returnToMenu();
    }

    public void returnToMenu()
    {
        // Clearing both flags means the next dialog or stage does not open already closed or
        // already paused.
        gameState = MENU;
        dialogActive = false;
        overlayActive = false;
    }

    static void drawSoftKeys(String left, String right)
    {
        graphics.setFont(Fonts.textFont);
        graphics.setColor(0xffffff);
        // Both labels sit 2 pixels in from the bottom corners; an empty string draws nothing.
        graphics.drawString(left, 2, SCREEN_HEIGHT - 2, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString(right, SCREEN_WIDTH - 2, SCREEN_HEIGHT - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * The pause panel, drawn over the whole screen in place of the stage.
     */
    static void drawOverlay(int type)
    {
        graphics.setColor(0x410d48);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setFont(Fonts.textFont);
        graphics.setColor(0xfeeda5);
        graphics.drawString("\u6E38\u620F\u6682\u505C", SCREEN_WIDTH / 2, 150, Graphics.TOP | Graphics.HCENTER);
        drawSoftKeys("\u7EE7\u7EED", "\u9000\u51FA");
    }

    protected void paint(Graphics g)
    {
        g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Only the press updates keysSinceTick, so a tap that is released before the next tick is
     * still seen once.
     */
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
        // Clears only the held bit; the press stays recorded in keysSinceTick until tick takes it.
        keyState &= ~keyBit(keyCode);
    }

    int keyBit(int keyCode)
    {
        // Digits map to bits 0..9: '0' gives 1 and '9' gives 0x200.
        if(keyCode >= '0' && keyCode <= '9')
            return 1 << keyCode - '0';
        switch(keyCode)
        {
        // Raw soft-key codes are checked before getGameAction, so they map to their own bits.
        case -6:
            return KEY_LEFT_SOFT;
        case -7:
            return KEY_RIGHT_SOFT;
        case '*':
            return KEY_ASTERISK;
        case '#':
            return KEY_HASH;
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
        // Keys with no mapping set no bit.
        return 0;
    }

    static void applyKeyMask(int mask)
    {
        // Removes the masked keys from both the held set and this tick's presses, so code later in
        // the same tick does not see them again.
        keyState &= ~mask;
        keysPressed &= ~mask;
    }

    static int readShort(InputStream is)
        throws IOException
    {
        // Big-endian, and the short cast sign-extends: bytes 0xFF 0xFE give -2.
        return (short)(is.read() << 8 | is.read());
    }

    static int readByte(InputStream is)
        throws IOException
    {
        // Returns -1 at the end of the stream.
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
            // read can return fewer bytes than asked for, so the loop keeps reading until length
            // is reached or the stream ends.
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
        // The high byte keeps its sign through the cast, and the low byte is masked so it does not
        // sign-extend: bytes 0x01 0x80 give 384, not -128.
        return (short)(buf[offset] << 8 | buf[offset + 1] & 0xff);
    }
}
