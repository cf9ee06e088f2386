package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

// Scrolling staff credits screen
public final class StaffEffect
{
    public short frameDelay;
    public Sprite staff;

    public StaffEffect(MainCanvas canvas)
    {
        loadStaff();
        System.gc();
        // This class never reads frameDelay.
        frameDelay = 33;
    }

    private void loadStaff()
    {
        staff = SpriteLoader.loadSprite("/staff.png");
        staff.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
    }

    public final void paint(Graphics g, MainCanvas canvas)
    {
        g.setColor(0);
        g.fillRect(0, 0, canvas.getWidth() + 20, canvas.getHeight() + 20);
        // The image scrolls up 2 pixels per frame and stops with its bottom at the screen bottom
        // or 1 pixel below. Example: bottom 405 on a 400 line moves to 403, then 401, then stays.
        int bottom = staff.getY() + staff.getHeight();
        // scroll up until the bottom of the image reaches the screen bottom
        if (bottom - 2 >= MainCanvas.offsetY + MainCanvas.screenHeight)
        {
            staff.move(0, -2);
        }
        staff.paint(g);
    }

    /**
     * Static, so it can run without a StaffEffect instance.
     */
    public static void handleInput(GameController controller)
    {
        // any key returns to state 3
        if (controller.canvas.getKeyStates() != 0)
        {
            controller.nextState = 3;
            controller.effect = null;
        }
    }
}
