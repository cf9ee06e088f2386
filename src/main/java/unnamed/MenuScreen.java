/*
 * Runs its own blocking loop for a two-option menu. It first plays a lead-in animation: ani_t1
 * then ani_t2 for variant 0, or ani_t3 alone for variant 1. It then shows a background with two
 * option images. run clears the screen, polls keys, draws the current stage and flushes, sleeping
 * frameDelay ms each pass until a confirm key sets finished. The choice leaves only through
 * GameLoop.scene, which is worked out from selectedOption and variant.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen {
    public AnimSprite animSprite;
    public MainCanvas canvas;
    public Graphics graphics;
    public boolean finished;
    public byte stage;
    public byte frameDelay;
    public byte animFrame;
    public byte variant;
    public byte selectedOption;
    public Sprite optionSprite;
    public Sprite background;
    public int keyStates;

    /**
     * The constructor leaves stage 0 so the lead-in plays first; menu music starts unless
     * GameLoop.scene is already 4.
     */
    public MenuScreen(MainCanvas mainCanvas, Graphics graphics, byte variant) {
        this.frameDelay = 30;
        this.canvas = mainCanvas;
        this.graphics = graphics;
        this.variant = variant;
        this.stage = 0;
        if (GameLoop.scene != 4) {
            playMenuMusic();
        }
    }

    /**
     * Stops and drops any running MidiPlayer before creating a looping one for /sounds/pre.mid at
     * the canvas volume.
     */
    private static void playMenuMusic() {
        if (MainCanvas.music != null) {
            MainCanvas.music.stop();
        }
        MainCanvas.music = null;
        MainCanvas.music = new MidiPlayer("/sounds/pre.mid", "audio/midi");
        MainCanvas.music.looping = true;
        MainCanvas.music.setVolume(MainCanvas.getVolume());
        MainCanvas.music.play(1);
    }

    public final void run() {
        while (!this.finished) {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, this.canvas.getWidth() + 20, this.canvas.getHeight() + 20);
            this.pollKeys();
            this.updateAndDraw();
            this.canvas.flushGraphics();
            try {
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException ex) {}
        }
    }

    private void pollKeys() {
        this.keyStates = this.canvas.getKeyStates();
        // Only stage 2 passes keys on; during the lead-in stages the keys are read but dropped, so
        // the animation cannot be cut short.
        switch (this.stage) {
        case 0:
        case 1:
            break;
        case 2:
            this.handleKey(this.keyStates);
            break;
        }
    }

    private void handleKey(int key) {
        // The whole value is compared, so any value not listed leaves the selection unchanged.
        switch (key) {
        case 56:
        case -2:
            // With two options the index wraps: stepping forward from 1 gives 0, and stepping back
            // from 0 gives 1.
            if (this.selectedOption + 1 > 1) {
                this.selectedOption = 0;
                break;
            }
            ++this.selectedOption;
            break;
        case 50:
        case -1:
            if (this.selectedOption - 1 < 0) {
                this.selectedOption = 1;
                break;
            }
            --this.selectedOption;
            break;
        case 53:
        case -5:
            // Option 0 gives scene 5 for variant 0 and 10 otherwise; option 1 gives 6 for variant
            // 0 and 11 otherwise.
            GameLoop.scene = ((this.selectedOption == 0) ? this.variant == 0 ? 5 : 10 : ((this.variant == 0) ? 6 : 11));
            this.finished = true;
            break;
        }
    }

    private void updateAndDraw() {
        switch (this.stage) {
        case 0:
            if (this.animSprite == null) {
                if (this.variant == 0) {
                    this.animSprite = AnimSprite.load("ani_t1", "/newsprite/");
                    this.animSprite.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
                }
                else if (this.variant == 1) {
                    this.animSprite = AnimSprite.load("ani_t3", "/newsprite/");
                    this.animSprite.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
                }
            }
            this.animSprite.paint(this.graphics);
            // The frame advances on every fourth pass. When the sequence comes back to index 0,
            // the sprite is released and the stage moves on: by 1 to ani_t2 for variant 0, or by 2
            // straight to the menu for variant 1.
            if (++this.animFrame > 3) {
                this.animSprite.nextFrame();
                if (this.animSprite.sequenceIndex == 0) {
                    this.animSprite = null;
                    if (this.variant == 0) {
                        ++this.stage;
                    }
                    else if (this.variant == 1) {
                        this.stage += 2;
                    }
                }
                this.animFrame = 0;
            }
            break;
        case 1:
            if (this.animSprite == null) {
                this.animSprite = AnimSprite.load("ani_t2", "/newsprite/");
                this.animSprite.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
            }
            this.animSprite.paint(this.graphics);
            if (++this.animFrame > 3) {
                this.animSprite.nextFrame();
                if (this.animSprite.sequenceIndex == 0) {
                    this.animSprite = null;
                    ++this.stage;
                }
                this.animFrame = 0;
            }
            break;
        case 2:
            if (this.background == null) {
                this.background = SpriteLoader.loadSprite("/option1.png");
                this.background.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
            }
            if (this.optionSprite == null) {
                // The option image depends on GameLoop.scene at this moment (4 or 9) and is loaded
                // once, then kept.
                if (GameLoop.scene == 4) {
                    this.optionSprite = SpriteLoader.loadSpriteFrames("/menu_option4.png", 2, 2);
                }
                else if (GameLoop.scene == 9) {
                    this.optionSprite = SpriteLoader.loadSpriteFrames("/menu_option5.png", 2, 2);
                }
            }
            this.background.paint(this.graphics);
            for (byte i = 0; i < 2; ++i) {
                // Each option owns two frames: i*2 unselected and i*2+1 highlighted, so with
                // option 1 selected the frames shown are 0 and 3.
                if (i == this.selectedOption) {
                    this.optionSprite.setFrame(i * 2 + 1);
                }
                else {
                    this.optionSprite.setFrame(i * 2);
                }
                // The pair is centred as a block two images high, with option i placed i heights
                // down; for example, screen height 320 and image height 40 give y 120 and 160.
                this.optionSprite.setPosition((MainCanvas.screenWidth - this.optionSprite.getWidth()) / 2, (MainCanvas.screenHeight - this.optionSprite.getHeight() * 2) / 2 + i * this.optionSprite.getHeight());
                this.optionSprite.paint(this.graphics);
            }
            break;
        }
    }
}
