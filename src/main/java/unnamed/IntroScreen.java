/*
 * Plays a scripted scene on its own blocking loop and returns 3 from runLoop when done: an intro
 * animation, a fade from black over a backdrop, a heading typed out glyph by glyph, a question
 * paged four lines at a time, then a selector stepping by itself down four answers before a cross
 * animation. state picks each frame's update and render pair. A stage requests the next by setting
 * nextState and stateChangePending, and advanceStage applies it after the frame is drawn. Keys are
 * never read.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class IntroScreen {

    public Sprite background;
    public AnimSprite cornerFrame;
    public AnimSprite waitText;
    public AnimSprite blackFade;
    public Sprite[] lightSprites;
    public Sprite pointSprite, timeSprite;
    public Sprite nervous1Sprite;
    public Sprite nervous2Sprite;
    public Sprite selectSprite;
    public Sprite crossSprite;
    public AnimSprite introAnim;

    public Graphics graphics;
    public Font font;
    public MainCanvas gameCanvas;

    public boolean finished;
    public byte lineIndex;
    /**
     * First character of the current text page; drawText starts here and renderText's paging test
     * measures from it.
     */
    public byte textScrollStart;
    public byte sleepMs;
    /**
     * state 1 plays the intro animation, 2 the fade and text, 3 the selector walk, 4 the cross;
     * nextState holds the requested value until advanceStage copies it.
     */
    public byte state, nextState;
    public boolean stateChangePending;

    public byte blinkCounter;
    public byte frameIndex;

    public boolean fadingIn, fadingOut;
    public boolean showingText;
    public boolean textFinished;
    public boolean choicesReady;

    public String[] choices;
    public short charWidth;
    public byte charsPerLine;
    public byte revealCount;
    public char[] textChars;

    /**
     * Pacing counters reused across stages: [0] paces the intro animation, the page pause and the
     * selector steps; [1] paces the text reveal and the final hold; [2] paces the waitText
     * animation. Each is reset to 0 when its step fires.
     */
    public short[] counters;

    public IntroScreen(MainCanvas canvas, Graphics g) {
        this.sleepMs = 30;
        this.lightSprites = new Sprite[3];
        this.counters = new short[3];
        this.choices = new String[4];
        this.gameCanvas = canvas;
        this.graphics = g;
        introAnim = AnimSprite.load("ani_t0", "/newsprite/");
        introAnim.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);

        // Load the background frame image
        background = SpriteLoader.loadSprite("/certified_bg.png");
        background.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);

        // Wait/animation sprite
        waitText = AnimSprite.load("certified_wait_e", "/newsprite/");

        waitText.setPosition(background.getX() + (background.getWidth() - waitText.getWidth()) / 2, background.getY() + 110);

        // Blinking light sprites
        lightSprites[0] = SpriteLoader.loadSprite("/certified_light1.png");
        lightSprites[0].setPosition(background.getX() + 34, background.getY() + 129);
        lightSprites[0].setVisible(false);
        lightSprites[1] = SpriteLoader.loadSprite("/certified_light2.png");
        lightSprites[1].setPosition(background.getX() + 49, background.getY() + 129);
        lightSprites[1].setVisible(false);
        lightSprites[2] = SpriteLoader.loadSprite("/certified_light3.png");
        lightSprites[2].setPosition(background.getX() + 64, background.getY() + 129);
        lightSprites[2].setVisible(false);

        // Speech bubble corner indicator
        cornerFrame = AnimSprite.load("interface_q_3coner", "/newsprite/");
        // Placed 20 pixels up and left of the point (240, 273) measured from the background
        // origin; hidden until a page of question text is full.
        cornerFrame.setPosition(background.getX() + 240 - 20, background.getY() + 273 - 20);
        cornerFrame.visible = false;

        // Point marker sprite
        pointSprite = SpriteLoader.loadSpriteFrames("/certified_point2.png", 5, 3);
        pointSprite.setPosition(background.getX() + 27, background.getY() + 144);

        // Time sprite
        timeSprite = SpriteLoader.loadSpriteFrames("/certified_time.png", 10, 1);
        timeSprite.setPosition(background.getX() + 176, background.getY() + 152);

        // Nervous face parts
        nervous1Sprite = SpriteLoader.loadSprite("/nervous_1.png");
        nervous1Sprite.setPosition(background.getX() + 194, background.getY() + 42);
        nervous2Sprite = SpriteLoader.loadSprite("/nervous_2.png");
        nervous2Sprite.setPosition(nervous1Sprite.getX() + (nervous1Sprite.getWidth() - nervous2Sprite.getWidth()) / 2, nervous1Sprite.getY() + 15);

        // Selection arrow sprite
        selectSprite = SpriteLoader.loadSpriteFrames("/q_select2.png", 2, 1);

        state = 1;
        nextState = 1;
        fadingIn = true;

        playIntroMusic();
    }

    /**
     * Stops and drops any current track before creating the looping MIDI player for this scene at
     * the canvas volume.
     */
    private static void playIntroMusic() {
        if (MainCanvas.music != null) {
            MainCanvas.music.stop();
        }
        MainCanvas.music = null;
        MainCanvas.music = new MidiPlayer("/sounds/pre.mid", "audio/midi");
        MainCanvas.music.looping = true;
        MainCanvas.music.setVolume(MainCanvas.getVolume());
        MainCanvas.music.play(1);
    }

    /**
     * Applying the state change after render lets the requesting frame finish in the old state;
     * frames are about sleepMs (30 ms) apart plus drawing time.
     */
    public final byte runLoop() {
        while (!finished) {
            update();
            render();

            if (stateChangePending) {
                advanceStage();
            }

            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException ex) {
            }
        }

        return 3;
    }

    private void update() {
        switch (state) {
            case 1:
                break;
            case 2:
                updateIntro();
                break;
            case 3:
                updateCountdown();
                break;
            case 4:
                prepareCross();
                break;
        }
    }

    private void render() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, gameCanvas.getWidth() + 20, gameCanvas.getHeight() + 20);

        switch (state) {
            case 1:
                updateAnimation();
                break;
            case 2:
                renderText();
                break;
            case 3:
                renderChoices();
                break;
            case 4:
                renderFinal();
                break;
        }

        drawLetterbox();
        gameCanvas.flushGraphics();
    }

    private void advanceStage() {
        gameCanvas.clearKey();
        stateChangePending = false;
        state = nextState;
        System.gc();
    }

    /**
     * State 2 sub-steps run in order: fadingIn waits out the fade, showingText builds the heading,
     * and textFinished builds the question and runs the page pause. A null textChars means the
     * branch must rebuild its text.
     */
    private void updateIntro() {
        if (fadingIn) {
            if (blackFade == null) {
                blackFade = AnimSprite.load("act_black", "/newsprite/");
                blackFade.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
                // The fade starts on its last frame; renderText steps it back with prevFrame while
                // fadingIn is set, and isBlackFadeDone ends it on frame 0.
                blackFade.sequenceIndex = blackFade.getFrameCount() - 1;
            }
            if (isBlackFadeDone()) {
                showingText = true;
                textChars = null;
            }
            return;
        }

        if (showingText) {
            if (textChars == null) {
                // Font.getFont(0, 0, 16) is the system face, plain style, large size; the question
                // below uses size 8, small.
                font = Font.getFont(0, 0, 16);
                graphics.setFont(font);
                String text = "\u6700\u5f8c\u4e00\u984c";
                int start = 0;
                charWidth = (short) graphics.getFont().charWidth('\u54c8');
                // Background width in glyph widths less 6: a 240-pixel background with 16-pixel
                // glyphs gives 15 - 6 = 9 columns.
                charsPerLine = (byte) (background.getWidth() / charWidth - 6);
                textChars = new char[text.length()];
                for (int i = 0; i < text.length(); i++) {
                    textChars[i] = text.charAt(i);
                }
            }
            return;
        }

        if (textFinished) {
            if (textChars == null) {
                font = Font.getFont(0, 0, 8);
                graphics.setFont(font);
                String text = "\u4f60\u8aaa!\u4f60\u70ba\u4ec0\u9ebc\u662f\u5169\u96bb\u8173\u7ad9\u8457\u7684!!\u4f60\u662f\u54ea\u500b\u661f\u7403\u6d3e\u4f86\u7684\u9593\u8adc!!";
                int start = 0;
                charWidth = (short) graphics.getFont().charWidth('\u54c8');
                // Less 5 columns here; the question is drawn starting two columns in from the
                // background edge.
                charsPerLine = (byte) (background.getWidth() / charWidth - 5);
                for (byte i = 1; i < 4; i++) {
                    choices[i] = null;
                }
                textChars = new char[text.length()];
                for (int i = 0; i < text.length(); i++) {
                    textChars[i] = text.charAt(i);
                }
                choices[0] = "\u6211\u662f\u571f\u751f\u571f\u9577\u7684";
                choices[1] = "\u554f\u90a3\u9ebc\u591a\uff0c\u4e7e\u4f60\u5c41\u4e8b";
                choices[2] = "\u4e0d\u80fd\u8aaa\u7684\u79d8\u5bc6";
                choices[3] = "\u7d0d\u7f8e\u514b\u661f\u7403";
            }

            // After a pause, hide the corner indicator and continue the text from the current position
            if (cornerFrame.visible) {
                // After 51 frames the corner hides and the next page starts at the first
                // unrevealed glyph.
                if (++counters[0] > 50) {
                    cornerFrame.visible = false;
                    textScrollStart = revealCount;
                    counters[0] = 0;
                }
            }

            // update runs before render, so when the final pause ends this sees the corner hidden
            // before renderText shows it again.
            if (choicesReady && !cornerFrame.visible) {
                nextState = 3;
                stateChangePending = true;
            }
        }
    }

    /**
     * One step per 16 frames: steps 0 to 3 move the selector to that choice, and step 4 swaps the
     * selector frame and requests state 4; frameIndex then stays at 5.
     */
    private void updateCountdown() {
        if (++counters[0] > 15) {
            if (frameIndex < 5) {
                if (frameIndex == 4) {
                    selectSprite.setFrame(1);
                    nextState = 4;
                    stateChangePending = true;
                } else {
                    lineIndex = frameIndex;
                }
                frameIndex++;
            }
            counters[0] = 0;
        }
    }

    private void prepareCross() {
        if (crossSprite == null) {
            crossSprite = SpriteLoader.loadSpriteFrames("/certified_xx.png", 7, 1);
            crossSprite.setPosition(background.getX() + 115, background.getY() + 165);
            waitText = null;
            waitText = AnimSprite.load("certified_wrong", "/newsprite/");
            waitText.setPosition(background.getX() + (background.getWidth() - waitText.getWidth()) / 2, background.getY() + 110);
        }
    }

    /**
     * Steps the animation every 4 frames and requests state 2 once sequenceIndex reads 0 after a
     * step.
     */
    private void updateAnimation() {
        introAnim.paint(graphics);
        if (++counters[0] > 3) {
            introAnim.nextFrame();
            if (introAnim.sequenceIndex == 0) {
                nextState = 2;
                stateChangePending = true;
            }
            counters[0] = 0;
        }
    }

    private void renderText() {
        graphics.setColor(81, 55, 32);
        background.paint(graphics);
        blinkLights();
        renderPoint();

        waitText.paint(graphics);
        timeSprite.paint(graphics);
        if (++counters[2] > 2) {
            waitText.nextFrame();
            counters[2] = 0;
        }

        renderNervous();

        if (blackFade != null) {
            blackFade.paint(graphics);

            if (fadingIn) {
                blackFade.prevFrame();
            } else if (fadingOut) {
                blackFade.nextFrame();
            }
        }

        // The heading is centred as a single line. A glyph appears every 5 frames, so a 4-glyph
        // heading takes 20 frames, then 8 more frames pass before the question stage begins.
        if (showingText && textChars != null) {
            drawText(textChars, revealCount, background.getX() + (background.getWidth() - textChars.length * charWidth) / 2, background.getY() + 50);
            if (revealCount < textChars.length) {
                if (++counters[1] > 4) {
                    revealCount++;
                    counters[1] = 0;
                }
                return;
            }

            if (++counters[1] > 7) {
                showingText = false;
                textFinished = true;
                textChars = null;
                revealCount = 0;
                counters[1] = 0;
                return;
            }
        } else if (textFinished && textChars != null) {
            // Question text starts two glyph columns in and 30 pixels down, one glyph revealed per
            // frame.
            drawText(textChars, revealCount, background.getX() + charWidth * 2, background.getY() + 30);
            if (revealCount < textChars.length) {
                // Reveal up to four lines, then pause with the corner indicator shown
                if ((revealCount - textScrollStart) / (charsPerLine * 4) == 0) {
                    revealCount++;
                    return;
                }
                // With 10 columns a page is 40 glyphs: offsets 0 to 39 divide to 0 and reveal,
                // while offset 40 gives 1 and the corner shows until updateIntro moves
                // textScrollStart.
                cornerFrame.visible = true;
                return;
            }
            cornerFrame.visible = true;
            choicesReady = true;
        }
    }

    private void renderChoices() {
        graphics.setColor(81, 55, 32);
        background.paint(graphics);
        blinkLights();
        renderPoint();
        waitText.paint(graphics);
        timeSprite.paint(graphics);
        if (++counters[2] > 2) {
            waitText.nextFrame();
            if (state != 3 && state == 4 && waitText.sequenceIndex == 0) {
                waitText.sequenceIndex = waitText.getFrameCount() - 1;
            }
            counters[2] = 0;
        }

        renderNervous();
        // The selector sits one column left of the choice text and one pixel lower, and moves down
        // by whole font heights per lineIndex.
        selectSprite.setPosition(background.getX() + charWidth * 2, background.getY() + 44 + graphics.getFont().getHeight() * lineIndex);
        selectSprite.paint(graphics);
        drawChoices(choices);
    }

    private void renderFinal() {
        renderChoices();
        crossSprite.paint(graphics);
        crossSprite.nextFrame();
        // Pinned to its last frame, each later nextFrame wraps to 0, so the counter rises every
        // frame from the first wrap and finished is set on the 21st.
        if (crossSprite.getFrame() == 0) {
            crossSprite.setFrame(crossSprite.getFrameSequenceLength() - 1);
            if (++counters[1] > 20) {
                counters[1] = 0;
                finished = true;
            }
        }
    }

    private boolean isBlackFadeDone() {
        if (blackFade.sequenceIndex == 0) {
            fadingIn = false;
            blackFade = null;
            return true;
        }
        return false;
    }

    private void blinkLights() {
        // All three lights flip together every 8 frames; they start hidden, so the first toggle
        // shows them.
        if (blinkCounter > 6) {
            for (byte i = 0; i < 3; i++) {
                lightSprites[i].setVisible(!lightSprites[i].isVisible());
            }
            blinkCounter = 0;
        } else {
            blinkCounter++;
        }
        lightSprites[0].paint(graphics);
        lightSprites[1].paint(graphics);
        lightSprites[2].paint(graphics);
    }

    private void renderPoint() {
        pointSprite.setFrame(2);
        pointSprite.paint(graphics);
    }

    private void renderNervous() {
        nervous1Sprite.paint(graphics);
        nervous2Sprite.paint(graphics);
    }

    // Draws the characters from textScrollStart up to count, wrapping every charsPerLine characters
    private void drawText(char[] chars, byte count, int x, int y) {
        for (int i = textScrollStart; i < count; i++) {
            // Anchor 17 is TOP | HCENTER, centring each glyph on its column, and rows start one
            // font height down; with 9 columns, offset 10 is column 1 of row 1.
            graphics.drawChar(chars[i], x + (i - textScrollStart) % charsPerLine * charWidth, y + (i - textScrollStart) / charsPerLine * graphics.getFont().getHeight() + graphics.getFont().getHeight(), 17);
        }
    }

    private void drawChoices(String[] items) {
        for (int i = 0; i < items.length; i++) {
            graphics.drawString(items[i], background.getX() + charWidth * 3, background.getY() + 43 + graphics.getFont().getHeight() * i, 20);
        }
    }

    private void drawLetterbox() {
        graphics.setColor(0, 0, 0);
        // With a 320-pixel canvas the top bar is (320 - 273) / 2 = 23 high and the bottom one 24,
        // covering the odd pixel.
        graphics.fillRect(0, 0, background.getWidth(), (gameCanvas.getHeight() - 273) / 2);
        graphics.fillRect(0, MainCanvas.offsetY + 273, background.getWidth(), (gameCanvas.getHeight() - 273) / 2 + 1);
    }
}
