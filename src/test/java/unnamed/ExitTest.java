/*
 * Checks that the last menu entry stops the game loop and ends the MIDlet in the emulator.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitFromTheMenuEndsTheLoopAndTheMIDlet() throws Exception {
        Emulator.start();
        // Emulator.start stopped the loop, so running is set true again to see exit clear it.
        GameMain.running = true;
        assertSame(cMIDlet.instance, MIDletBridge.getCurrentMIDlet());
        // Up from entry 0 wraps to entry 4.
        Emulator.press(-1);
        Emulator.press(-5);
        assertFalse(GameMain.running);
        assertNotSame(cMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
