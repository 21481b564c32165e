/*
 * Runs a blocking purchase dialog paid for by text messages. start resets the pager and marks the
 * flow active; while active, each isActive call runs one tick of updatePayment, which draws the
 * current dialog and moves the shared step field from the offer to sending, success, failure or
 * decline. Arrays indexed by item give its text, the messages it costs, the purchases still
 * allowed and a product code. On success the cost is taken from a message count banked through
 * SmsSender and saved.
 */
package unnamed;

import app.sms.Fonts;
import app.sms.SmsSender;
import app.sms.TextPager;

public class PaymentFlow {

    static String[] messages = {
        "\u4E00\u6B3E\u753B\u9762\u70AB\u4E3D\uFF0C\u4EFB\u52A1\u4E30\u5BCC\u800C\u4E14\u97F3\u4E50\u5168\u90E8\u539F\u521B\u7684\u97F3\u4E50\u6253\u789F\u6E38\u620F\u3002\u53EA\u97006\u5143\u4FBF\u53EF\u6FC0\u6D3B\u6E38\u620F\uFF0C\u6FC0\u6D3B\u540E\u4E0D\u518D\u6536\u8D39\u3002\u9700\u652F\u4ED8\u4FE1\u606F\u8D396\u5143\uFF0C\u53D1\u90013\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u662F\u5426\u652F\u4ED8\uFF1F"
    };

    /**
     * Messages owed per item; messages already banked count towards it.
     */
    static int[] prices = {
        3
    };

    /**
     * Purchases still allowed per item; at 0 the offer closes without being shown.
     */
    static int[] counts = {
        1
    };

    static int currentItem = 0;
    // 0/1: offer shown, 2: sending, 3: success, 4: failure, 5: declined
    static int step = 0;
    static boolean active = false;
    private static SmsSender sender = new SmsSender();
    static String[] productCodes = {
        "01"
    };

    public static void start(int item)
    {
        TextPager.reset(false);
        currentItem = item;
        active = true;
    }

    public static boolean isActive()
    {
        // The flow only advances through this check, one tick per call.
        if(active)
            updatePayment();
        return active;
    }

    public static void updatePayment()
    {
        GameMain.applyKeyMask(0x83048);
        switch(step)
        {
        case 0:
        case 1:
            if(counts[currentItem] == 0)
            {
                step = 0;
                active = false;
                TextPager.reset(false);
                break;
            }
            drawDialog(messages[currentItem], 240, 300, 0);
            if(TextPager.isPageShown() && !TextPager.hasNextPage())
            {
                GameMain.drawSoftKeys("\u662F", "\u5426");
                // The first tick on the last page only shows the soft keys and moves to step 1, so
                // confirmation is read from the next tick on.
                if(step == 1)
                {
                    if(isPressed(0xc020))
                    {
                        SmsSender.sentCount = SmsSender.loadBankCount();
                        // Banked messages count first: price 3 with 2 banked sends 1 message, and
                        // 3 banked goes straight to success.
                        if(prices[currentItem] - SmsSender.sentCount <= 0)
                        {
                            step = 3;
                        } else
                        {
                            String number = "106000000";
                            String text = "SERVICE_CODE," + cMIDlet.instance.getAppProperty("GameID") + "," + cMIDlet.instance.getAppProperty("Code") + ",0001," + cMIDlet.instance.getAppProperty("Term") + "," + productCodes[currentItem];
                            sender.startSending(prices[currentItem] - SmsSender.sentCount, number, text);
                            step = 2;
                        }
                        TextPager.reset(false);
                        break;
                    }
                    if(isPressed(GameConstants.KEY_RIGHT_SOFT))
                        step = 5;
                    break;
                }
                step = 1;
            }
            break;

        case 2:
            drawDialog("\u53D1\u9001\u4E2D\u2026\u2026          ", 240, 300, 0);
            if(TextPager.isPageShown() && !SmsSender.isRunning())
            {
                TextPager.reset(false);
                if(SmsSender.getLastResult() == 0)
                    step = 3;
                else
                    step = 4;
            }
            break;

        case 3:
            drawDialog("\u652F\u4ED8\u6210\u529F\uFF01          ", 240, 300, 0);
            if(TextPager.isPageShown())
            {
                switch(currentItem)
                {
                case 0:
                    SmsSender.saveCount(1);
                    break;
                }
                // Taking the price from the banked count and saving it, then using up one allowed
                // purchase, closes the offer for good once counts reaches 0.
                SmsSender.sentCount -= prices[currentItem];
                SmsSender.saveBankCount(SmsSender.sentCount);
                if(counts[currentItem] > 0)
                    counts[currentItem]--;
                step = 0;
                active = false;
                TextPager.reset(false);
            }
            break;

        case 4:
            drawDialog("\u652F\u4ED8\u5931\u8D25\uFF01          ", 240, 300, 0);
            if(TextPager.isPageShown())
            {
                // Failure goes back to step 0 but stays active, so the offer is shown again.
                step = 0;
                TextPager.reset(false);
            }
            break;

        case 5:
            // No dialog is drawn here; it waits on the pager, then closes and returns to the menu.
            if(TextPager.isPageShown())
            {
                step = 0;
                active = false;
                TextPager.reset(false);
                cMIDlet.game.returnToMenu();
            }
            break;
        }
    }

    /**
     * Confirm shows the next page, clearing dialogActive after the last, or reveals a page still
     * appearing; up goes back a page. The text area is narrowed by one glyph's width.
     */
    public static void drawDialog(String text, int width, int height, int y)
    {
        // Shift binds looser than minus, so x is (SCREEN_WIDTH - width) / 2: a screen 176 wide
        // with width 160 gives 8.
        fillFrame(GameConstants.SCREEN_WIDTH - width >> 1, y, width, height, 0x410d48, 0xfeeda5);
        fillFrame(GameConstants.SCREEN_WIDTH - (width - 2) >> 1, y + 1, width - 2, height - 2, 0xfeeda5, 0x8c8000);
        TextPager.drawPage(GameMain.graphics, text, 0xedffa4, (GameConstants.SCREEN_WIDTH - (width - 2 - Fonts.textFont.stringWidth("\u8FDB")) + 4) >> 1, y + 6, width - Fonts.textFont.stringWidth("\u8FDB"), height - 8);
        if(isPressed(0xc920))
        {
            if(TextPager.isPageShown())
            {
                if(!TextPager.nextPage())
                    GameMain.dialogActive = false;
            } else
            {
                TextPager.showAllLines();
            }
        } else
        if(isPressed(GameConstants.KEY_UP))
        {
            if(TextPager.isPageShown())
                TextPager.previousPage();
            else
                TextPager.showAllLines();
        }
    }

    public static boolean isPressed(int mask)
    {
        if((GameMain.keysPressed & mask) != 0)
            return true;
        else
            return false;
    }

    /**
     * x of -1 centres the box. The clip is reset to the whole screen first because drawFrame
     * leaves a narrow clip behind; the fill sits 1 pixel inside the border.
     */
    public static void fillFrame(int x, int y, int width, int height, int borderColor, int fillColor)
    {
        if(x == -1)
            x = GameConstants.SCREEN_WIDTH - width >> 1;
        GameMain.graphics.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        GameMain.graphics.setColor(borderColor);
        GameMain.graphics.fillRect(x, y, width, height);
        GameMain.graphics.setColor(fillColor);
        GameMain.graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
    }
}
