/*
 * Shows a yes/no panel centred on the canvas and reacts to keys through GameController. paint
 * draws the panel and two buttons taken from one frame strip, choosing the frames by yesSelected.
 * handleInput flips yesSelected, or acts on it: yes sets the controller's nextState to 2, and no
 * opens an external request and exits through GameMidlet.instance.
 */
package unnamed;

import com.fenvinix.title.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

// After game menu (Yes/No)
public final class AfterGameMenu
{
    public Sprite background;
    public Sprite yesNo;
    public boolean yesSelected;

    public AfterGameMenu(MainCanvas canvas)
    {
        loadImages();
        // The buttons are placed relative to the panel, so the panel must be centred before any
        // paint.
        background.setPosition(
            (canvas.getWidth() - background.getWidth()) / 2,
            (canvas.getHeight() - background.getHeight()) / 2);
    }

    private void loadImages()
    {
        background = SpriteLoader.loadSprite("/images/aftergame.png");
        yesNo = SpriteLoader.loadSpriteFrames("/images/yesno.png", 2, 2);
    }

    private void drawButtons(Graphics g)
    {
        // Both branches fill the same two slots and only swap frames: 0 and 3 when yes is chosen,
        // 1 and 2 otherwise.
        if (yesSelected)
        {
            yesNo.setFrame(0);
            yesNo.setPosition(background.getX() + (background.getWidth() - yesNo.getWidth()) / 2, background.getY() + background.getHeight() + 3);
            yesNo.paint(g);

            yesNo.setFrame(3);
            // The second button sits 3 px below the first, which is 3 px below the panel; e.g.
            // panel y 100, height 80 and button height 20 give y 183 and 206.
            yesNo.setPosition(yesNo.getX(), yesNo.getY() + yesNo.getHeight() + 3);
            yesNo.paint(g);
        }
        else
        {
            yesNo.setFrame(1);
            yesNo.setPosition(background.getX() + (background.getWidth() - yesNo.getWidth()) / 2, background.getY() + background.getHeight() + 3);
            yesNo.paint(g);

            yesNo.setFrame(2);
            yesNo.setPosition(yesNo.getX(), yesNo.getY() + yesNo.getHeight() + 3);
            yesNo.paint(g);
        }
    }

    public final void paint(Graphics g)
    {
        background.paint(g);
        drawButtons(g);
    }

    public final void handleInput(GameController controller)
    {
        switch (controller.canvas.getKeyStates())
        {
        case -5:
        case 53:
            if (yesSelected)
            {
                controller.nextState = 2;
            }
            else
            {
                // platformRequest then exit
                try
                {
                    GameMidlet.instance.platformRequest("http://publisher.example/");
                    GameMidlet.instance.exitGame();
                }
                catch (Exception e)
                {
                    System.out.println("more game error");
                }
            }
            break;
        // This pair and the next both just toggle the choice, since there are only two options.
        case -2:
        case 56:
            yesSelected = !yesSelected;
            break;
        case -1:
        case 50:
            yesSelected = !yesSelected;
            break;
        }
    }

}
