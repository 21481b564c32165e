/*
 * Drives the competition purchase from the menu through the emulator's SMS connection. As these
 * tests use it, Connection.deliver(n) lets n sends succeed before sending fails, and
 * Connection.sent collects the sent messages. Each test starts unpaid at the menu on entry 1,
 * pays, fails or refuses, then checks the saved activation count, the bank count of paid but
 * unspent messages, and the state the game ends in.
 */
package unnamed;

import static org.junit.Assert.*;

import app.sms.SmsSender;
import javax.wireless.messaging.TextMessage;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class ActivationTest {

    @Before
    public void unpaidAtMenu() throws Exception {
        Emulator.start();
        SmsSender.saveCount(0);
        SmsSender.saveBankCount(0);
        // The statics outlive each test within this JVM, and constructing a GameMain with a saved
        // activation zeroes this, so it is set back to 1 here.
        PaymentFlow.counts[0] = 1;
        // Every send fails unless a test allows some.
        Connection.deliver(0);
        Emulator.game.returnToMenu();
        Emulator.game.menuIndex = 1;
    }

    /** 比赛, the offer's whole page, then yes; returns once the messages are sent or refused. */
    static void chooseCompetitionAndPay() {
        // -5 maps to fire, which chooses the highlighted entry 1.
        Emulator.press(-5);
        assertEquals(GameMain.PAYMENT, GameMain.gameState);
        Emulator.tick(1);
        assertEquals(0, PaymentFlow.step);
        Emulator.press(-5); // the whole offer, and 是/否
        assertEquals(1, PaymentFlow.step);
        Emulator.press(-6); // 是
        assertEquals(2, PaymentFlow.step); // 发送中……
        // The messages go out on SmsSender's thread, so the test ticks until the flow leaves the
        // sending step.
        while (PaymentFlow.step == 2)
            Emulator.tick(1);
    }

    static void assertSent(int count) {
        // The expected payload is built from the JAD properties that the emulator loaded.
        String text = "SERVICE_CODE," + cMIDlet.instance.getAppProperty("GameID") + "," + cMIDlet.instance.getAppProperty("Code")
                + ",0001," + cMIDlet.instance.getAppProperty("Term") + ",01";
        assertEquals(count, Connection.sent.size());
        for (int i = 0; i < count; i++) {
            TextMessage message = (TextMessage) Connection.sent.elementAt(i);
            assertEquals("sms://106000000", message.getAddress());
            assertEquals(text, message.getPayloadText());
        }
    }

    @Test
    public void unpaidTheOfferComesBackAndNoReturnsToTheMenu() {
        chooseCompetitionAndPay();
        assertEquals(4, PaymentFlow.step); // 支付失败！
        Emulator.tick(1);
        assertEquals(0, PaymentFlow.step); // the offer again
        Emulator.press('5');
        Emulator.press(-7); // 否
        Emulator.tick(1);
        assertEquals(GameMain.MENU, GameMain.gameState);
        assertFalse(PaymentFlow.active);
        // A refusal saves no activation.
        assertEquals(0, SmsSender.loadCount());
    }

    @Test
    public void paidTheActivationIsSavedAndTheCompetitionStarts() {
        Connection.deliver(3);
        chooseCompetitionAndPay();
        assertEquals(3, PaymentFlow.step); // 支付成功！
        Emulator.tick(1);
        // All three messages went to the same number with the same payload.
        assertSent(3);
        assertEquals(1, SmsSender.loadCount());
        // Once the activation is saved, the paid messages are spent and the bank count is zero
        // again.
        assertEquals(0, SmsSender.loadBankCount());
        assertEquals(GameMain.STAGE, GameMain.gameState);
        // Mode 2 is the competition; the show from menu entry 0 uses mode 1.
        assertEquals(2, GameMain.gameMode);
    }

    @Test
    public void partlyPaidOnlyTheRestIsSent() {
        // One message is already paid, so only two more are sent.
        SmsSender.saveBankCount(1);
        Connection.deliver(3);
        chooseCompetitionAndPay();
        assertSent(2);
        Emulator.tick(1);
        assertEquals(0, SmsSender.loadBankCount());
        assertEquals(GameMain.STAGE, GameMain.gameState);
    }

    @Test
    public void aFailureKeepsWhatWasPaidForTheNextTry() {
        // One send succeeds and then sending fails, so the bank keeps 1.
        Connection.deliver(1);
        chooseCompetitionAndPay();
        assertEquals(4, PaymentFlow.step);
        assertEquals(1, SmsSender.loadBankCount());
        Emulator.tick(1);
        Connection.deliver(3);
        Emulator.press(-5);
        Emulator.press(-5); // 是 again
        while (PaymentFlow.step == 2)
            Emulator.tick(1);
        // The retry sends only the two messages that are still unpaid.
        assertSent(2);
        Emulator.tick(1);
        assertEquals(GameMain.STAGE, GameMain.gameState);
    }

    @Test
    public void anActivatedGameGoesStraightToTheCompetition() {
        SmsSender.saveCount(1);
        // The constructor reads the saved activation and removes the offer.
        new GameMain(); // as at the next start
        assertEquals(0, PaymentFlow.counts[0]);
        Emulator.press(-5);
        Emulator.tick(1);
        assertEquals(GameMain.STAGE, GameMain.gameState);
        assertEquals(2, GameMain.gameMode);
        // Nothing is sent for a game that is already activated.
        assertEquals(0, Connection.sent.size());
    }
}
