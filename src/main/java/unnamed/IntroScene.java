package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scene 1, between the sound menu and the title. It shows nothing of its own and hands on to the
 * title, scene 3.
 */
public final class IntroScene
{
    public IntroScene(MainCanvas canvas, Graphics graphics)
    {
    }

    public final void run()
    {
        GameLoop.scene = 3;
    }
}
