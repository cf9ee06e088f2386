package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

// Options pages cycler
public final class OptionSprites
{
    public Sprite[] sprites;
    public int[] bounds;
    public byte count;
    public byte frame;

    /**
     * Only topic 1 or 2 loads pages; any other value leaves sprites null and count 0.
     */
    public OptionSprites(int topic)
    {
        switch (topic)
        {
        case 1:
            count = 2;
            sprites = new Sprite[count];
            sprites[0] = SpriteLoader.loadSprite("/option3.png");
            sprites[1] = SpriteLoader.loadSprite("/option4.png");
            break;
        case 2:
            count = 1;
            sprites = new Sprite[count];
            sprites[0] = SpriteLoader.loadSprite("/option2.png");
            break;
        }
    }

    /**
     * bounds must be set by the caller before painting, since the constructor leaves it null.
     */
    public final void paint(Graphics g)
    {
        sprites[frame].setPosition(bounds[0] + 32, bounds[1] + 40);
        sprites[frame].paint(g);
    }

    public final void handleInput(GameController controller)
    {
        switch (controller.canvas.getKeyStates())
        {
        case -5:
        case 53:
            // advance page; after the last one, switch to state 7
            frame++;
            // Once frame equals count it indexes past the last sprite, so the menu is dropped
            // here.
            if (frame == count)
            {
                controller.nextState = 7;
                controller.options = null;
            }
            break;
        case -1:
        case -2:
        // Direction keys leave the page unchanged.
        case -3:
        case -4:
            return;
        }
    }

}
