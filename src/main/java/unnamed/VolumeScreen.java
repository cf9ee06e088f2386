/*
 * Runs a blocking volume screen on the canvas: runLoop polls keys, redraws and sleeps until a
 * confirm or exit key sets finished. The volume is held as a level from 0 to 5, and each change is
 * stored in MainCanvas as the level times 20 and passed on to the MidiPlayer.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class VolumeScreen {

    private MainCanvas canvas;
    private Graphics graphics;
    private Sprite barSprite;
    private Sprite volumeSprite;

    private boolean finished;
    /**
     * Pause between loop iterations in milliseconds; 33 gives roughly 30 redraws a second.
     */
    private long frameDelay;
    private short volume;
    private MidiPlayer listener;

    public VolumeScreen(MainCanvas canvas, Graphics graphics, MidiPlayer player) {
        this.canvas = canvas;
        this.graphics = graphics;
        listener = player;
        canvas.setFullScreenMode(true);
        frameDelay = 33;
        loadImages();
        initLayout();
    }

    private void loadImages() {
        try {
            barSprite = new Sprite(Image.createImage("/music_bar.png"));
            Image img = Image.createImage("/music_volume.png");
            volumeSprite = new Sprite(img, img.getWidth() / 5, img.getHeight());
            System.gc();
        } catch (IOException ex) {
            System.err.println("Failed loading images!");
        }
    }

    private void initLayout() {
        // Converts the stored volume to a level, e.g. 60 gives 3; a level outside 0 to 5, such as
        // 6 from 120, is replaced by 2.
        volume = (short)(MainCanvas.getVolume() / 20);
        if (volume > 5 || volume < 0) volume = 2;
        barSprite.setPosition(
            (canvas.getWidth() - barSprite.getWidth()) / 2,
            (canvas.getHeight() - barSprite.getHeight()) / 2
        );
    }

    public final void runLoop() {
        while (!finished) {
            handleInput();
            drawVolume(graphics);
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void handleInput() {
        switch (canvas.getKeyStates()) {
            case -7:
                finished = true;
                break;
            case -6:
                // Returns without changing anything, which has the same effect as an unmatched
                // key.
                return;
            case -5:
            case Canvas.KEY_NUM5:
                finished = true;
                break;
            case -4:
            case Canvas.KEY_NUM6:
                // Clamped at 5, so pressing the key again at full volume keeps writing 100.
                volume++;
                if (volume > 5) {
                    volume = 5;
                }
                MainCanvas.setVolume(volume * 20);
                listener.setVolume(MainCanvas.getVolume());
                break;
            case -3:
            case Canvas.KEY_NUM4:
                volume--;
                if (volume < 0) {
                    volume = 0;
                }
                MainCanvas.setVolume(volume * 20);
                listener.setVolume(MainCanvas.getVolume());
                break;
        }
    }

    private void drawVolume(Graphics g) {
        barSprite.paint(g);
        // Draws one segment per level with frames 0 to level-1; segment i sits i segment widths
        // plus 25 pixels right of the bar's left edge and 13 pixels below its top.
        for (int i = 1; i <= volume; ++i) {
            volumeSprite.setFrame(i - 1);
            volumeSprite.setPosition(barSprite.getX() + i * volumeSprite.getWidth() + 25, barSprite.getY() + 13);
            volumeSprite.paint(g);
        }
        canvas.flushGraphics();
    }
}
