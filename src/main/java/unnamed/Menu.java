/*
 * Draws a six-entry vertical menu of option images, with a cursor image beside the highlighted
 * entry, and turns key states into selection moves or into actions on the GameController. paint
 * reads bounds as {x, y, width, height}, so bounds must be set before the first paint. handleInput
 * wraps the selection at both ends and, on confirm, sets engine state, GameLoop flags or an
 * overlay for the chosen entry.
 */
package unnamed;

import com.fenvinix.title.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Menu {

    public byte selectedIndex = 0;
    public byte itemCount;
    public Sprite optionSprite;
    public Sprite cursorSprite;

    public int[] bounds;

    public Menu(int height) {
        loadImages();
        itemCount = 6;
    }

    private void loadImages() {
        optionSprite = SpriteLoader.loadSpriteFrames("/menu_option.png", 2, 6);
        cursorSprite = SpriteLoader.loadSprite("/menu_bone.png");
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < itemCount; i++) {
            // The block of six rows is centred in bounds: with bounds {0, 0, 240, 320} and
            // 20-pixel rows, the first row starts at (320 - 120) / 2 = 100 and row 2 at 140.
            optionSprite.setPosition(
                bounds[0] + (bounds[2] - optionSprite.getWidth()) / 2,
                bounds[1] + (bounds[3] - optionSprite.getHeight() * 6) / 2 + i * optionSprite.getHeight()
            );
            if (i == selectedIndex) {
                // Each entry has two frames: 2*i for normal and 2*i + 1 for highlighted.
                optionSprite.setFrame(i * 2 + 1);
                // The cursor sits 3 pixels to the left of the highlighted row and is centred on it
                // vertically.
                cursorSprite.setPosition(optionSprite.getX() - cursorSprite.getWidth() - 3,
                    optionSprite.getY() + (optionSprite.getHeight() - cursorSprite.getHeight()) / 2);
                cursorSprite.paint(g);
            } else {
                optionSprite.setFrame(i * 2);
            }
            optionSprite.paint(g);
        }
    }

    public final void handleInput(GameController engine) {
        // A case matches only an exact key-state value, so several keys held at once match nothing
        // and the menu does not change.
        switch (engine.canvas.getKeyStates()) {
            // next item, wrapping to the first
            case -2:
            case 56:
                // Moving on from the last entry, 5, wraps to 0.
                if (selectedIndex + 1 > itemCount - 1)
                    selectedIndex = 0;
                else
                    selectedIndex++;
                break;
            // previous item, wrapping to the last
            case -1:
            case 50:
                if (selectedIndex - 1 < 0)
                    selectedIndex = (byte)(itemCount - 1);
                else
                    selectedIndex--;
                break;
            // select the current item
            case -5:
            case 53:
                // Cases below follow menu positions 0 to 5, not the order in which they are
                // written.
                switch (this.selectedIndex) {
                    case 0: {
                        engine.transitioning = true;
                        GameLoop.scene = 4;
                        break;
                    }
                    case 2: {
                        engine.nextState = 3;
                        engine.openOptionMenu();
                        engine.menu = null;
                        break;
                    }
                    case 1: {
                        // Option 1 does nothing unless openSkillExp() finds a save.
                        if (MainCanvas.gameData.openSkillExp()) {
                            engine.transitioning = true;
                            GameLoop.scene = 8;
                        }
                        break;
                    }
                    case 4: {
                        engine.nextState = 6;
                        engine.overlay = new AfterGameMenu(engine.canvas);
                        break;
                    }
                    case 3: {
                        engine.nextState = 7;
                        engine.openHelpMenu();
                        engine.menu = null;
                        break;
                    }
                    case 5: {
                        engine.transitioning = true;
                        GameLoop.stopped = true;
                        GameMidlet.instance.notifyDestroyed();
                        break;
                    }
                }
        }
    }
}
