/*
 * MIDlet entry point: the constructor publishes the instance and the GameMain others reach
 * statically; startApp starts the game, destroyApp shuts it down.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {

    static cMIDlet instance;
    static GameMain game;

    public cMIDlet()
    {
        instance = this;
        game = new GameMain();
    }

    public void startApp()
    {
        game.startGame();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        GameMain.shutdown();
        notifyDestroyed();
    }
}
