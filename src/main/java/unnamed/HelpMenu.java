/*
 * Draws a three-item vertical menu centred in bounds, with a bone cursor beside the selected item,
 * and moves the selection with up and down keys, wrapping at both ends. Select either returns to
 * state 2 through engine.showMenu, or puts the engine in state 5 with a new OptionSprites built
 * with 1 or 2 that gets this menu's bounds array. bounds is not set here, so it must be assigned
 * before paint runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The help menu: back to the main menu, then the two help topics, each opening its pages.
 */
public final class HelpMenu {

    public Sprite itemSprite;
    public Sprite boneSprite;

    public byte selected;
    public byte itemCount;

    /**
     * Read as x, y, width, height: indices 0 and 1 give the origin, and 2 and 3 give the extent
     * used for centring.
     */
    public int[] bounds;

    /**
     * Creates a new HelpMenu.
     *
     * @param stateType unused
     */
    public HelpMenu(int stateType) {
        loadSprites();
        itemCount = 3;
    }

    private void loadSprites() {
        // paint uses frames i*2 and i*2+1 for three items, so this sheet must hold at least six
        // frames.
        itemSprite = SpriteLoader.loadSpriteFrames("/menu_option3.png", 2, 3);
        boneSprite = SpriteLoader.loadSprite("/menu_bone.png");
    }

    /**
     * Draws the menu screen.
     */
    public final void paint(Graphics g) {
        for (int i = 0; i < itemCount; i++) {
            // Position each menu item
            itemSprite.setPosition(
                bounds[0] + (bounds[2] - itemSprite.getWidth()) / 2,
                bounds[1] + (bounds[3] - itemSprite.getHeight() * 3) / 2 +
                    itemSprite.getHeight() * i
            );

            if (i == selected) {
                // Highlighted item: use odd frame and show cursor bone
                itemSprite.setFrame(i * 2 + 1);
                // Places the bone 3 px left of the item and centres it vertically against the
                // item.
                boneSprite.setPosition(
                    itemSprite.getX() - boneSprite.getWidth() - 3,
                    itemSprite.getY() +
                        (itemSprite.getHeight() - boneSprite.getHeight()) / 2
                );
                boneSprite.paint(g);
            } else {
                itemSprite.setFrame(i * 2);
            }

            itemSprite.paint(g);
        }
    }

    /**
     * Processes input keys.
     */
    public final void handleKey(GameController engine) {
        // getKeyStates consumes the pending key, so each press moves the selection at most once
        // per call.
        switch (engine.canvas.getKeyStates()) {
            case -1: case '2':  // Up
                // Wraps upward: from item 0, up selects item 2.
                if (selected - 1 < 0) {
                    selected = (byte) (itemCount - 1);
                } else {
                    selected--;
                }
                return;

            case -2: case '8':  // Down
                if (selected + 1 > itemCount - 1) {
                    selected = 0;
                } else {
                    selected++;
                }
                return;

            case -5: case '5':  // Select
                switch (selected) {
                    case 0: {
                        engine.state = 2;
                        engine.showMenu();
                        return;
                    }
                    case 1: {
                        engine.state = 5;
                        engine.options = new OptionSprites(1);
                        // Passes the same array reference, so the option screen lays out in the
                        // same area.
                        engine.options.bounds = bounds;
                        return;
                    }
                    case 2: {
                        engine.state = 5;
                        engine.options = new OptionSprites(2);
                        engine.options.bounds = bounds;
                        return;
                    }
                }
                return;
        }
    }
}
