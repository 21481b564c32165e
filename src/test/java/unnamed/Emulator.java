package unnamed;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator, headless, as the README's command does, then stops its loop
 * so that a test drives it tick by tick. Each test class runs in a JVM of its own.
 */
public class Emulator {

    static GameMain game;

    public static void start() throws Exception {
        if (game != null)
            return;
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                "--propertiesjad", "game.jad", "unnamed.cMIDlet"});
        game = cMIDlet.game;
        GameMain.shutdown();
        GameMain.thread.join();
    }

    /** Presses and releases a key, then runs one tick. */
    static void press(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        game.tick();
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++)
            game.tick();
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        GameMain.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
