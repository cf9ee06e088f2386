/*
 * Shows a two-choice sound menu and blocks in runLoop until a choice is made. Each 33 ms pass
 * reads keys, moves the highlight sprite to match the cursor and repaints over white. Confirming
 * sets the shared volume to 40 or 0 and sets GameLoop.scene to 1; one other key value exits the
 * MIDlet instead.
 */
package unnamed;

import com.fenvinix.title.GameMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Sound on/off menu
public final class MusicMenu
{
    private long delay;
    private boolean done;
    public MainCanvas canvas;
    public Graphics graphics;
    private Sprite background;
    private Sprite toggle;
    private short cursor;
    private short soundLevel;

    public MusicMenu(MainCanvas canvas, Graphics graphics)
    {
        this.canvas = canvas;
        this.graphics = graphics;
        canvas.setFullScreenMode(true);
        this.delay = 33;
        loadImages();
        layout();
    }

    private void loadImages()
    {
        try
        {
            background = new Sprite(Image.createImage("/images/musicbg.png"));
            Image t = Image.createImage("/images/onoff.png");
            // The toggle image is cut into two frames of full width and half height, one per
            // choice.
            toggle = new Sprite(t, t.getWidth(), t.getHeight() / 2);
            System.gc();
        }
        catch (IOException e)
        {
            System.err.println("Failed loading images!");
        }
    }

    private void layout()
    {
        background.setPosition(
            (canvas.getWidth() - background.getWidth()) / 2,
            (canvas.getHeight() - background.getHeight()) / 2);
        toggle.setFrame(0);
        toggle.setPosition(background.getX() + 22, background.getY() + 50);
        cursor = 0;
    }

    public final void runLoop()
    {
        while (!done)
        {
            handleKeys();
            updateCursor();
            render(graphics);
            try
            {
                Thread.sleep(delay);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    private void handleKeys()
    {
        switch (canvas.getKeyStates())
        {
        case -1:
        case 56:
            // The cursor wraps within 0 and 1 in both directions, so either direction just
            // switches the choice.
            cursor = (short) (cursor - 1);
            if (cursor < 0)
            {
                cursor = 1;
            }
            break;
        case -2:
        case 50:
            cursor = (short) (cursor + 1);
            if (cursor > 1)
            {
                cursor = 0;
            }
            break;
        case -5:
        case 53:
            setSoundAndEnd();
            break;
        case -7:
            // done is set so that runLoop stops once this pass ends.
            done = true;
            GameMidlet.instance.exitGame();
            break;
        case -3:
        case -4:
        case -6:
            // no-op
            break;
        }
    }

    private void setSoundAndEnd()
    {
        if (cursor == 0)
        {
            // The volume is soundLevel times 20: cursor 0 gives 2 and setVolume(40), cursor 1
            // gives 0 and setVolume(0).
            soundLevel = 2;
            MainCanvas.setVolume(soundLevel * 20);
        }
        else if (cursor == 1)
        {
            soundLevel = 0;
            MainCanvas.setVolume(soundLevel * 20);
        }
        finish();
    }

    private void updateCursor()
    {
        if (cursor == 0)
        {
            toggle.setFrame(0);
            toggle.setPosition(background.getX() + 22, background.getY() + 50);
        }
        else if (cursor == 1)
        {
            toggle.setFrame(1);
            // The two choices are 14 px apart, at 50 and 64 px below the background's top.
            toggle.setPosition(background.getX() + 22, background.getY() + 64);
        }
    }

    private void render(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        background.paint(g);
        toggle.paint(g);
        // Everything drawn this pass appears only once it is flushed here.
        canvas.flushGraphics();
    }

    private void finish()
    {
        done = true;
        // next scene is 1
        GameLoop.scene = 1;
        // GameLoop sees the new scene after runLoop returns and runs IntroScene on its next pass.
        System.gc();
    }
}
