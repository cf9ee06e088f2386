/*
 * Plays a teach animation chosen by scene (teach1 for 5, teach2 for 10) at the canvas offset while
 * looping title music plays. run blocks, painting on a black screen about every 33 ms until the
 * animation sequence returns to index 0. It then clears any pending key and moves scene from 5 to
 * 6 or from 10 to 11.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Teach animation screen.
 * Plays the teach1 or teach2 animation based on game scene.
 */
public final class TeachScreen {

    public MainCanvas canvas;
    public Graphics g;

    public AnimSprite animation;
    public Sprite optionSprite;

    public boolean finished;
    public boolean animating = true;
    public byte frameCounter;

    public TeachScreen(MainCanvas canvas, Graphics g) {
        this.canvas = canvas;
        this.g = g;

        // Load the appropriate teach sprite animation
        if (GameLoop.scene == 5) {
            animation = AnimSprite.load("teach1", "/newsprite/");
        } else if (GameLoop.scene == 10) {
            animation = AnimSprite.load("teach2", "/newsprite/");
        }

        optionSprite = SpriteLoader.loadSprite("/option1.png");
        optionSprite.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);

        animation.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);

        // Load option sprites for different scenes
        if (GameLoop.scene == 5) {
            SpriteLoader.loadSpriteFrames("/menu_option4.png", 2, 2);
        } else if (GameLoop.scene == 10) {
            SpriteLoader.loadSpriteFrames("/menu_option5.png", 2, 2);
        }

        startTitleMusic();
    }

    /**
     * Closes any current player first, so only one music track plays at a time.
     */
    static void startTitleMusic() {
        if (MainCanvas.music != null) {
            MainCanvas.music.close();
        }
        MainCanvas.music = null;
        MainCanvas.music = new MidiPlayer("/sounds/title.mid", "audio/midi");
        MainCanvas.music.looping = true;
        MainCanvas.music.setVolume(MainCanvas.getVolume());
        MainCanvas.music.play(1);
    }

    /**
     * Main screen loop.
     */
    public final void run() {
        while (!finished) {
            g.setColor(0);
            // The extra 20 px ensures the fill covers the whole screen, not only the offset game
            // area.
            g.fillRect(0, 0, canvas.getWidth() + 20, canvas.getHeight() + 20);

            if (animating) {
                step();
            }

            canvas.flushGraphics();

            try {
                Thread.sleep(33L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void step() {
        animation.paint(g);

        // Advances the animation once every 26 ticks, about 26 × 33 ms ≈ 0.86 s per frame; the
        // byte counter stays well below its limit.
        if (++frameCounter > 25) {
            animation.nextFrame();

            // An index of 0 after nextFrame is taken as the end of the sequence.
            if (animation.sequenceIndex == 0) {
                // Drops keys pressed during the animation so they do not act on the next screen.
                canvas.clearKey();
                finished = true;

                if (GameLoop.scene == 5) GameLoop.scene = 6;
                else if (GameLoop.scene == 10) GameLoop.scene = 11;
            }

            frameCounter = 0;
        }
    }
}
