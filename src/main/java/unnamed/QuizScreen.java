/*
 * Runs a fifteen-question quiz scene as a frame loop: runGame polls keys, updates and renders by
 * the byte state (0 intro text, 2 question reveal, 3 answer countdown, 4 result, 5 option pages, 6
 * closing banner). A queued nextState takes effect only at frame end through advanceState, after
 * resetForState clears what the old state left. Questions are drawn at random from
 * MainCanvas.texts without repeats, with the answers on shuffled rows. The code picks an answer by
 * chance or spends a help so the player chooses. A score bar sets difficulty, which picks the
 * character's animation and odds, and runGame returns the count of correct answers.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class QuizScreen {
    /**
     * Source of the key value read each frame and the surface whose buffer is flushed after
     * drawing.
     */
    public MainCanvas canvas;
    public Graphics graphics;
    public Font font;
    public Random random;
    /**
     * Current screen: 0 intro text, 1 blank, 2 question reveal, 3 answer countdown, 4 result, 5
     * option pages, 6 closing banner; pollKeys, updateState and render each switch on it.
     */
    public byte state;
    /**
     * Target of the next switch; it only takes effect when transitionPending is set and
     * advanceState runs at the end of the frame.
     */
    public byte nextState;
    public boolean finished;
    /**
     * Pause after each frame, 28 ms as set in layoutSprites; frame counters count passes of the
     * loop, while the answer timer uses the wall clock.
     */
    public int sleepMillis;
    public boolean transitionPending;
    /**
     * Value from canvas.getKeyStates(), matched by the handlers against key codes such as -5 and
     * 53 (the character '5'); showHint also reads it to see whether any key is held.
     */
    public int keyStates;
    /**
     * Frame counters: [0] paces the page pause in state 2 and the automatic pick in state 3, [1]
     * paces the text reveal, the result hold and the banner slide, [2] paces the character
     * animation.
     */
    public short[] counters;
    public boolean fadingIn;
    public boolean fadingOut;
    /**
     * Animation of the skill just used; while it exists canAnswer stays false, and once it wraps
     * to index 0 render drops it and allows skills again.
     */
    public AnimSprite blackmanSprite;
    public AnimSprite fadeSprite;
    public AnimSprite interfaceSprite;
    public Sprite selectorSprite;
    public Sprite lookSprite;
    public Sprite resultSprite;
    public Sprite nervousFace1;
    public Sprite nervousFace2;
    public Sprite[] answerSprites;
    public Sprite cursorSprite;
    public Sprite timerSprite;
    public Sprite hintBackground;
    public Sprite hintHelp;
    public Sprite[] lights = new Sprite[3];
    public Sprite pointsSprite;
    public Sprite optionBackground;
    public Sprite optionItem;
    public Sprite systemIcon;
    public Sprite endSprite;
    /**
     * Count of textChars characters revealed so far; drawText paints from revealStart up to this
     * index.
     */
    public byte revealCount;
    public char[] textChars;
    public String[] answerTexts;
    /**
     * Index where the current page of text begins; it is set to revealCount when a page pause
     * ends, so the next page starts at the top row.
     */
    public byte revealStart;
    /**
     * Set once all text is revealed; with the page marker hidden it moves state 2 on to the
     * countdown, or state 0 on to its fade-out.
     */
    public boolean answerEnabled;
    /**
     * Characters per text row: the background width in glyph cells minus a margin (2, 5 or 6 cells
     * depending on the screen); e.g. width 240 with 12 px cells gives 20 - 5 = 15 for answers.
     */
    public byte charsPerLine;
    /**
     * Fixed cell width, the width of one CJK glyph in the current font; every character is placed
     * on this grid.
     */
    public short charWidth;
    /**
     * shuffledOrder[row] is the answer index shown on that row; the row holding 0 becomes
     * correctIndex.
     */
    public byte[] shuffledOrder = new byte[4];
    /**
     * Highlighted answer row 0..3; 4 is the re-read row in state 3.
     */
    public byte selection;
    /**
     * -1 until the countdown shuffles the answers; reset to -1 when a result ends, which forces a
     * fresh shuffle for the next question.
     */
    public byte correctIndex;
    public boolean answerCorrect;
    public byte lastChoice;
    public boolean showingQuestion;
    /**
     * One-based question number; questionOrder is indexed with questionNumber - 1, and moving past
     * 15 ends the quiz.
     */
    public byte questionNumber;
    public boolean showingAnswers;
    /**
     * Indices into MainCanvas.texts of the questions already asked, in order; -1 marks a slot not
     * filled yet.
     */
    public short[] questionOrder;
    /**
     * [0] start time of the countdown in ms, 0 until the first countdown frame; [1] the latest
     * reading.
     */
    public long[] timers;
    /**
     * False while a help hint is pending; pollKeys ignores state 3 keys until showHint reports it
     * dismissed.
     */
    public boolean hintShown;
    public byte hintTimer;
    /**
     * Correct answers so far; returned by runGame and shown by drawPoints.
     */
    public byte points;
    /**
     * Skill slot 0..3 under the skill cursor; the key handlers keep it on a slot that is free.
     */
    public byte cursor;
    /**
     * Per skill slot, whether it can be used; cleared on use and set again by drawAnswerSprites
     * when its cooldown animation completes.
     */
    public boolean[] answerAvailable;
    /**
     * False from a skill use until its animation ends; it blocks another skill and makes the
     * character show the scared or shy reaction.
     */
    public boolean canAnswer;
    public byte blinkCounter;
    public byte optionIndex;
    /**
     * Helps remaining out of 3; blinkLights blinks one light for each help used.
     */
    public byte helpsLeft;
    /**
     * True while the code picks the answer itself and skill keys work; false after a help is
     * asked, when up, down and fire choose the answer instead.
     */
    public boolean inputEnabled;
    /**
     * Mood tier 0..4 derived from displayedScore by updateMood; it selects the waiting animation
     * and the odds in updateChoice, and at 0 no automatic pick is made.
     */
    public byte difficulty;
    /**
     * Percent chance, 0..100, that an automatic pick lands on the correct row.
     */
    public byte correctChance;
    /**
     * Score as drawn, stepped one unit per frame toward targetScore; the moving face sits that
     * many pixels above its start.
     */
    public byte displayedScore;
    /**
     * Score that skills, results and unknown questions push; drawScoreSlider clamps it to -20..30.
     */
    public byte targetScore;
    /**
     * Slow cycling steps shown before a guess when no helps are left; 2..5, chosen per question.
     */
    public byte extraChances;
    /**
     * Frames left before each skill slot's next cooldown frame; the first waits are 8, 4, 4, 8 and
     * later ones 35, 20, 20, 35.
     */
    public byte[] answerDelays = {8, 4, 4, 8};
    /**
     * Set when all four skills are in use; it blocks the cursor keys, so their skip-over search
     * never runs with no free slot.
     */
    public boolean questionsLocked;
    /**
     * Which reaction plays after a skill: shy after slot 1 or 3, scared after slot 0 or 2.
     */
    public boolean isShy;
    /**
     * Final y of the closing banner, centred vertically within the background.
     */
    public int bottomY;
    public int scrollStep;

    /**
     * Starts directly in state 2 with nextState equal, so the first frames fade into the first
     * question; every render reads sprites that loadSprites creates here.
     */
    public QuizScreen(MainCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.state = 2;
        this.nextState = 2;
        loadSprites();
    }

    /**
     * Loads the shared character and background into RoomScreen's static fields plus this screen's
     * sprites, then lays them out and starts the music; layoutSprites needs the background loaded
     * first because every position is relative to it.
     */
    private void loadSprites() {
        RoomScreen.character = AnimSprite.load("wait_walk_normal_b", "/newsprite/");
        RoomScreen.character.name = "wait_walk_normal_b";
        RoomScreen.roomBackground = SpriteLoader.loadSprite("/certified_bg.png");
        this.answerSprites = new Sprite[4];
        this.answerSprites[0] = SpriteLoader.loadSpriteFrames("/test_skill_d.png", 9, 1);
        this.answerSprites[1] = SpriteLoader.loadSpriteFrames("/test_skill_c.png", 9, 1);
        this.answerSprites[2] = SpriteLoader.loadSpriteFrames("/test_skill_b.png", 9, 1);
        this.answerSprites[3] = SpriteLoader.loadSpriteFrames("/test_skill_a.png",9,1);
        this.cursorSprite = SpriteLoader.loadSpriteFrames("/test_skill_e.png",4,1);
        this.interfaceSprite = AnimSprite.load("interface_q_3coner", "/newsprite/");
        this.selectorSprite = SpriteLoader.loadSpriteFrames("/q_select2.png",2,1);
        this.lookSprite = SpriteLoader.loadSpriteFrames("/look_q.png",2,1);
        this.nervousFace1 = SpriteLoader.loadSprite("/nervous_1.png");
        this.nervousFace2 = SpriteLoader.loadSprite("/nervous_2.png");
        this.timerSprite = SpriteLoader.loadSpriteFrames("/certified_time.png",10,1);
        this.lights[0] = SpriteLoader.loadSprite("/certified_light1.png");
        this.lights[1] = SpriteLoader.loadSprite("/certified_light2.png");
        this.lights[2] = SpriteLoader.loadSprite("/certified_light3.png");
        this.pointsSprite = SpriteLoader.loadSpriteFrames("/certified_point2.png",5,3);
        this.systemIcon = SpriteLoader.loadSprite("/icon_system.png");
        this.endSprite = SpriteLoader.loadSprite("/certified_end.png");
        layoutSprites();
        loadMusic();
    }

    /**
     * Places each sprite relative to the background's top-left corner and sets the starting values
     * of the quiz state.
     */
    private void layoutSprites() {
        RoomScreen.roomBackground.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
        RoomScreen.character.setPosition(RoomScreen.roomBackground.getX() + ((RoomScreen.roomBackground.getWidth() - RoomScreen.character.getWidth()) / 2), RoomScreen.roomBackground.getY() + 110);
        this.lookSprite.setPosition(RoomScreen.roomBackground.getX() + 150, RoomScreen.roomBackground.getY() + 120);
        this.interfaceSprite.setPosition((RoomScreen.roomBackground.getX() + 240) - 20, (RoomScreen.roomBackground.getY() + 273) - 20);
        this.interfaceSprite.visible = false;
        this.nervousFace1.setPosition(RoomScreen.roomBackground.getX() + 194, RoomScreen.roomBackground.getY() + 42);
        // Centres the moving face horizontally on the bar and starts it at 2/5 of the bar height
        // plus 5 px; for a 50 px bar that is 50 / 5 * 2 + 5 = 25 px below its top.
        this.nervousFace2.setPosition(this.nervousFace1.getX() + ((this.nervousFace1.getWidth() - this.nervousFace2.getWidth()) / 2), (this.nervousFace1.getY() + ((this.nervousFace1.getHeight() / 5) * 2)) + 5);
        this.timerSprite.setPosition(RoomScreen.roomBackground.getX() + 176, RoomScreen.roomBackground.getY() + 152);
        this.lights[0].setPosition(RoomScreen.roomBackground.getX() + 34, RoomScreen.roomBackground.getY() + 129);
        this.lights[0].setVisible(false);
        this.lights[1].setPosition(RoomScreen.roomBackground.getX() + 49, RoomScreen.roomBackground.getY() + 129);
        this.lights[1].setVisible(false);
        this.lights[2].setPosition(RoomScreen.roomBackground.getX() + 64, RoomScreen.roomBackground.getY() + 129);
        this.lights[2].setVisible(false);
        this.pointsSprite.setPosition(RoomScreen.roomBackground.getX() + 27, RoomScreen.roomBackground.getY() + 144);
        // Bottom-right corner of the background, inset 2 px.
        this.systemIcon.setPosition((RoomScreen.roomBackground.getX() + RoomScreen.roomBackground.getWidth()) - this.systemIcon.getWidth() - 2, (RoomScreen.roomBackground.getY() + RoomScreen.roomBackground.getHeight()) - this.systemIcon.getHeight() - 2);
        // Centred horizontally and placed just above the top of the play area, from where
        // slideEndSprite lowers it.
        this.endSprite.setPosition((MainCanvas.screenWidth - this.endSprite.getWidth()) / 2, MainCanvas.offsetY - this.endSprite.getHeight());
        this.timers = new long[2];
        this.counters = new short[3];
        this.questionOrder = new short[15];
        this.answerTexts = new String[4];
        this.random = new Random();
        this.answerAvailable = new boolean[4];
        // Marks every question slot as unused.
        byte index = 0;
        while (true) {
            byte current = index;
            if (current >= this.questionOrder.length) {
                break;
            }
            this.questionOrder[current] = -1;
            index = (byte) (current + 1);
        }
        // All four skills start free.
        index = 0;
        while (true) {
            byte current = index;
            if (current >= 4) {
                break;
            }
            this.answerAvailable[current] = true;
            index = (byte) (current + 1);
        }
        // Begin with a fade-in; hintShown true means no hint is pending, so state 3 keys are read
        // from the start.
        this.fadingIn = true;
        this.canAnswer = true;
        this.inputEnabled = true;
        this.hintShown = true;
        this.sleepMillis = 28;
        this.questionNumber = 1;
        // -1 makes the first countdown shuffle the answers.
        this.correctIndex = -1;
        this.helpsLeft = 3;
        // Centres the banner vertically within the background; slideEndSprite stops exactly here.
        this.bottomY = RoomScreen.roomBackground.getY() + ((RoomScreen.roomBackground.getHeight() - this.endSprite.getHeight()) / 2);
    }

    /**
     * Replaces any playing music with the looping quiz MIDI at the canvas volume.
     */
    private static void loadMusic() {
        if (MainCanvas.music != null) {
            MainCanvas.music.stop();
        }
        MainCanvas.music = null;
        MainCanvas.music = new MidiPlayer("/sounds/test.mid", "audio/midi");
        MainCanvas.music.looping = true;
        MainCanvas.music.setVolume(MainCanvas.getVolume());
        MainCanvas.music.play(1);
    }

    /**
     * Blocks until slideEndSprite sets finished. Each pass handles input, logic and drawing for
     * one state, and a queued switch is applied only after the frame is drawn, so no frame mixes
     * two states.
     */
    public final byte runGame() {
        while (!this.finished) {
            pollKeys();
            updateState();
            render();
            if (this.transitionPending) {
                advanceState();
            }
            try {
                Thread.sleep(this.sleepMillis);
            } catch (InterruptedException e) {
            }
        }
        return points;
    }

    /**
     * Only states 0, 2, 3 and 5 take input; in state 3 input waits while a help hint is on screen.
     */
    private void pollKeys() {
        this.keyStates = this.canvas.getKeyStates();
        switch (this.state) {
            case 0:
                handleIntroKey(this.keyStates);
                return;
            case 2:
                handleAnswerKey(this.keyStates);
                return;
            case 3:
                if (this.hintShown) {
                    handleSelectKey(this.keyStates);
                    return;
                }
                return;
            case 5:
                handleOptionKey(this.keyStates);
                return;
            default:
                return;
        }
    }

    /**
     * States 1 and 6 have no logic step; state 6 advances only through renderEnd.
     */
    private void updateState() {
        switch (this.state) {
            case 0:
                updateIntro();
                return;
            case 1:
                return;
            case 2:
                updateQuestion();
                return;
            case 3:
                updateCountdown();
                return;
            case 4:
                updateResult();
                return;
            case 5:
                updateOptions();
                return;
            default:
                return;
        }
    }

    /**
     * Clears the canvas plus a 20 px margin to black before the state's drawing; flushGraphics
     * then pushes the off-screen buffer to the display.
     */
    private void render() {
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, this.canvas.getWidth() + 20, this.canvas.getHeight() + 20);
        switch (this.state) {
            case 0:
                renderIntro();
                break;
            case 2:
                renderQuestion();
                break;
            case 3:
                renderSelect();
                break;
            case 4:
                renderResult();
                break;
            case 5:
                renderOptions();
                break;
            case 6:
                renderEnd();
                break;
        }
        this.canvas.flushGraphics();
    }

    /**
     * resetForState runs while state still holds the old value so it clears that state's
     * leftovers; clearing keyStates and the canvas key keeps the key that triggered the switch
     * from acting again in the new state, and System.gc asks the VM to reclaim sprites just
     * dropped.
     */
    private void advanceState() {
        resetForState();
        this.keyStates = 0;
        this.canvas.clearKey();
        this.transitionPending = false;
        this.state = this.nextState;
        System.gc();
    }

    /**
     * Fire (-5 or '5') ends a page pause early by hiding the marker and starting the next page;
     * once all text is shown it begins the fade-out.
     */
    private void handleIntroKey(int keyCode) {
        switch (keyCode) {
            case -5:
            case 53:
                if (this.interfaceSprite.visible) {
                    this.interfaceSprite.visible = false;
                    this.revealStart = this.revealCount;
                }
                if (this.answerEnabled && !this.interfaceSprite.visible) {
                    this.fadingOut = true;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * State 2 keys: -7 opens the option pages, fire uses the skill under the cursor, and -4/'6' or
     * -3/'4' move the cursor right or left.
     */
    private void handleAnswerKey(int keyCode) {
        switch (keyCode) {
            // Going to options runs resetForState(2), so on return the current text is revealed
            // again from its start.
            case -7:
                this.transitionPending = true;
                this.nextState = 5;
                return;
            case -5:
            case 53:
                // A skill is used only in automatic mode, with at least one free slot, with this
                // slot free and with no skill animation running.
                if (!this.inputEnabled || this.questionsLocked || !this.answerAvailable[this.cursor] || !this.canAnswer) {
                    return;
                }
                loadBlackmanSprite();
                this.answerAvailable[this.cursor] = false;
                // Raising targetScore pushes the mood toward higher tiers: slot 0 adds 10, slot 2
                // adds 2, while slots 1 and 3 lower it and show the shy reaction.
                if (this.cursor == 0) {
                    this.targetScore = (byte) (this.targetScore + 10);
                    this.isShy = false;
                } else if (this.cursor == 1) {
                    this.targetScore = (byte) (this.targetScore - 5);
                    this.isShy = true;
                } else if (this.cursor == 2) {
                    this.targetScore = (byte) (this.targetScore + 2);
                    this.isShy = false;
                } else if (this.cursor == 3) {
                    this.targetScore = (byte) (this.targetScore - 10);
                    this.isShy = true;
                }
                // move the cursor to the first skill still available
                byte index = 0;
                while (true) {
                    byte current = index;
                    if (current >= 4) {
                        break;
                    }
                    if (this.answerAvailable[current]) {
                        this.cursor = current;
                        break;
                    }
                    // Reaching slot 3 without a free one means all four are in use.
                    if (current == 3) {
                        this.questionsLocked = true;
                    }
                    index = (byte) (current + 1);
                }
                // render sets canAnswer again when the skill animation wraps.
                this.canAnswer = false;
                return;
            case -4:
            case '6':
                if (!this.inputEnabled || this.questionsLocked) {
                    return;
                }
                // Wraps 3 to 0, then recurses past used slots; questionsLocked is set whenever all
                // four are used, so a free slot exists and the recursion ends.
                if (this.cursor + 1 <= 3) {
                    this.cursor = (byte) (this.cursor + 1);
                } else {
                    this.cursor = 0;
                }
                if (!this.answerAvailable[this.cursor]) {
                    handleAnswerKey(-4);
                    return;
                }
                return;
            case -3:
            case '4':
                if (!this.inputEnabled || this.questionsLocked) {
                    return;
                }
                // Mirror of the right move, wrapping 0 to 3.
                if (this.cursor - 1 >= 0) {
                    this.cursor = (byte) (this.cursor - 1);
                } else {
                    this.cursor = 3;
                }
                if (!this.answerAvailable[this.cursor]) {
                    handleAnswerKey(-3);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * State 3 keys. While inputEnabled is true it acts like handleAnswerKey, except slot 0 adds 8
     * here; after a help clears inputEnabled, up and down move the selection over five rows and
     * fire commits it.
     */
    private void handleSelectKey(int keyCode) {
        switch (keyCode) {
            case -2:
            case '8':
                if (!this.inputEnabled) {
                    // -2/'8' steps down through the four answers and the re-read row, wrapping 4
                    // to 0.
                    if (this.selection + 1 <= 4) {
                        this.selection = (byte) (this.selection + 1);
                        return;
                    } else {
                        this.selection = 0;
                        return;
                    }
                }
                return;
            case -1:
            case '2':
                // -1/'2' steps up, wrapping 0 to 4.
                if (!this.inputEnabled) {
                    if (this.selection - 1 >= 0) {
                        this.selection = (byte) (this.selection - 1);
                        return;
                    } else {
                        this.selection = 4;
                        return;
                    }
                }
                return;
            case -5:
            case 53:
                if (this.inputEnabled) {
                    if (this.inputEnabled && !this.questionsLocked && this.answerAvailable[this.cursor] && this.canAnswer) {
                        loadBlackmanSprite();
                        this.answerAvailable[this.cursor] = false;
                        if (this.cursor == 0) {
                            this.targetScore = (byte) (this.targetScore + 8);
                            this.isShy = false;
                        } else if (this.cursor == 1) {
                            this.targetScore = (byte) (this.targetScore - 5);
                            this.isShy = true;
                        } else if (this.cursor == 2) {
                            this.targetScore = (byte) (this.targetScore + 2);
                            this.isShy = false;
                        } else if (this.cursor == 3) {
                            this.targetScore = (byte) (this.targetScore - 10);
                            this.isShy = true;
                        }
                        byte index = 0;
                        while (true) {
                            byte current = index;
                            if (current >= 4) {
                                break;
                            } else if (this.answerAvailable[current]) {
                                this.cursor = current;
                                break;
                            } else {
                                if (current == 3) {
                                    this.questionsLocked = true;
                                }
                                index = (byte) (current + 1);
                            }
                        }
                        this.canAnswer = false;
                        return;
                    }
                    return;
                } else if (this.selection == 4) {
                    this.interfaceSprite.visible = false;
                    this.answerEnabled = false;
                    this.revealStart = 0;
                    this.revealCount = 0;
                    this.nextState = 2;
                    this.transitionPending = true;
                    return;
                } else if (this.selection == this.correctIndex) {
                    this.selectorSprite.setFrame(1);
                    this.answerCorrect = true;
                    this.nextState = 4;
                    this.transitionPending = true;
                    return;
                } else {
                    this.selectorSprite.setFrame(1);
                    this.answerCorrect = false;
                    this.nextState = 4;
                    this.transitionPending = true;
                    return;
                }
            case -4:
            case '6':
                if (!this.inputEnabled || this.questionsLocked) {
                    return;
                }
                if (this.cursor + 1 <= 3) {
                    this.cursor = (byte) (this.cursor + 1);
                } else {
                    this.cursor = 0;
                }
                if (!this.answerAvailable[this.cursor]) {
                    handleSelectKey(-4);
                    return;
                }
                return;
            case -3:
            case '4':
                if (!this.inputEnabled || this.questionsLocked) {
                    return;
                }
                if (this.cursor - 1 >= 0) {
                    this.cursor = (byte) (this.cursor - 1);
                } else {
                    this.cursor = 3;
                }
                if (!this.answerAvailable[this.cursor]) {
                    handleSelectKey(-3);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Fire steps through three option pages (0..2) and after the third returns to state 2; nulling
     * optionItem makes updateOptions load the next page's image.
     */
    private void handleOptionKey(int keyCode) {
        switch (keyCode) {
            case -5:
            case 53:
                this.optionIndex = (byte) (this.optionIndex + 1);
                if (this.optionIndex > 2) {
                    this.transitionPending = true;
                    this.nextState = 2;
                    return;
                }
                this.optionItem = null;
                return;
            default:
                return;
        }
    }

    /**
     * State 0 works in phases by priority: the fade-in, then loading the fixed text into textChars
     * once, then, after handleIntroKey asks for it, the fade-out to state 2.
     */
    private void updateIntro() {
        if (this.fadingIn) {
            if (this.fadeSprite == null) {
                this.fadeSprite = AnimSprite.load("act_black", "/newsprite/");
                this.fadeSprite.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
                // The fade starts on its last frame and renderIntro steps it back; finishFadeIn
                // ends it at index 0.
                this.fadeSprite.sequenceIndex = this.fadeSprite.getFrameCount() - 1;
            }
            finishFadeIn();
        } else if (this.textChars == null) {
            // Face 0, style 0 and size 8 are MIDP's system face, plain style and small size.
            this.font = Font.getFont(0, 0, 8);
            this.graphics.setFont(this.font);
            String text = "這是測試長度專用一號~這是測";
            this.charWidth = (short) this.graphics.getFont().charWidth('哈');
            this.charsPerLine = (byte) ((RoomScreen.roomBackground.getWidth() / this.charWidth) - 2);
            this.textChars = new char[text.length()];
            byte index = 0;
            while (true) {
                byte current = index;
                if (current < text.length()) {
                    this.textChars[current] = text.charAt(current);
                    index = (byte) (current + 1);
                } else {
                    return;
                }
            }
        } else if (this.fadingOut) {
            if (this.fadeSprite == null) {
                this.fadeSprite = AnimSprite.load("act_black", "/newsprite/");
                this.fadeSprite.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
                // The fade-out runs forward from frame 0 until fadeOutDone sees the last frame.
                this.fadeSprite.sequenceIndex = 0;
            }
            if (fadeOutDone()) {
                this.nextState = 2;
                this.transitionPending = true;
            }
        }
    }

    /**
     * State 2 logic: updates the mood and character animation, then runs one phase: the fade-in,
     * building the title, or drawing a new question and timing page pauses. renderQuestion
     * advances the reveal that these phases read, and it switches showingQuestion to
     * showingAnswers.
     */
    private void updateQuestion() {
        updateMood();
        if (this.inputEnabled) {
            if (this.canAnswer) {
                updateWaitSprite();
            } else {
                updateScaredSprite();
            }
        }
        if (this.fadingIn) {
            if (this.fadeSprite == null) {
                this.fadeSprite = AnimSprite.load("act_black", "/newsprite/");
                this.fadeSprite.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
                this.fadeSprite.sequenceIndex = this.fadeSprite.getFrameCount() - 1;
            }
            // Nulling textChars makes the next frame build the title.
            if (finishFadeIn()) {
                this.showingQuestion = true;
                this.textChars = null;
            }
        } else if (this.showingQuestion) {
            if (this.textChars == null) {
                // Large (16) font for the title.
                this.font = Font.getFont(0, 0, 16);
                this.graphics.setFont(this.font);
                // Title is a prefix, questionNumber and a suffix, so it has 3 characters for
                // questions 1..9 and 4 from 10 on.
                String title = new StringBuffer().append("第").append(this.questionNumber).append("題").toString();
                this.charWidth = (short) this.graphics.getFont().charWidth('哈');
                this.charsPerLine = (byte) ((RoomScreen.roomBackground.getWidth() / this.charWidth) - 6);
                this.textChars = new char[title.length()];
                for (int i = 0; i < title.length(); i++) {
                    this.textChars[i] = title.charAt(i);
                }
                return;
            }
        } else if (this.showingAnswers) {
            if (this.textChars == null) {
                // Small (8) font for the question and answers.
                this.font = Font.getFont(0, 0, 8);
                this.graphics.setFont(this.font);
                this.charWidth = (short) this.graphics.getFont().charWidth('哈');
                this.charsPerLine = (byte) ((RoomScreen.roomBackground.getWidth() / this.charWidth) - 5);
                byte index = 1;
                while (true) {
                    byte current = index;
                    if (current >= 4) {
                        break;
                    }
                    this.answerTexts[current] = null;
                    index = (byte) (current + 1);
                }
                // Draws a random question from the knownQuestions.length entries of texts. The loop
                // below redraws until it finds one not among the questionNumber - 1 already asked,
                // so there must be at least 15 distinct questions for all rounds.
                short questionIndex = (short) (Math.abs(this.random.nextInt()) % MainCanvas.knownQuestions.length);
                boolean duplicate = false;
                // draw again until a question not asked yet is found
                while (true) {
                    // Only the questionNumber - 1 slots filled so far are checked; for question 1
                    // the loop body never runs and the first draw is kept.
                    index = 0;
                    while (true) {
                        byte current = index;
                        if (current >= this.questionNumber - 1) {
                            break;
                        }
                        if (this.questionOrder[current] == questionIndex) {
                            duplicate = true;
                            break;
                        }
                        duplicate = false;
                        index = (byte) (current + 1);
                    }
                    if (!duplicate) {
                        this.questionOrder[this.questionNumber - 1] = questionIndex;
                        // question and its four answers are separated by spaces
                        byte[] spaces = new byte[4];
                        // Question and answers are split at spaces: "Q A B C D" gives spaces 1, 3,
                        // 5, 7, question "Q" and answers A, B, C, D; positions are held in bytes,
                        // so they hold at most 127.
                        spaces[0] = (byte) MainCanvas.texts[this.questionOrder[this.questionNumber - 1]].indexOf(" ");
                        this.textChars = new char[spaces[0]];
                        MainCanvas.texts[this.questionOrder[this.questionNumber - 1]].getChars(0, spaces[0], this.textChars, 0);
                        index = 1;
                        while (true) {
                            byte current = index;
                            if (current >= 4) {
                                break;
                            }
                            spaces[current] = (byte) MainCanvas.texts[this.questionOrder[this.questionNumber - 1]].indexOf(" ", spaces[current - 1] + 1);
                            this.answerTexts[current - 1] = MainCanvas.texts[this.questionOrder[this.questionNumber - 1]].substring(spaces[current - 1] + 1, spaces[current]);
                            index = (byte) (current + 1);
                        }
                        // The last answer runs to the end of the string.
                        this.answerTexts[3] = MainCanvas.texts[this.questionOrder[this.questionNumber - 1]].substring(spaces[3] + 1);
                        break;
                    }
                    questionIndex = (short) (Math.abs(this.random.nextInt()) % MainCanvas.knownQuestions.length);
                }
            }
            // While the page marker shows, count 31 frames (counter above 30), then hide it and
            // start the next page at revealCount.
            if (this.interfaceSprite.visible) {
                short[] counts = this.counters;
                counts[0] = (short) (counts[0] + 1);
                if (this.counters[0] > 30) {
                    this.interfaceSprite.visible = false;
                    this.revealStart = this.revealCount;
                    this.counters[0] = 0;
                }
            }
            // Moves on only after the marker of the final page has been hidden.
            if (this.answerEnabled && !this.interfaceSprite.visible) {
                this.nextState = 3;
                this.transitionPending = true;
            }
        }
    }

    /**
     * State 3 logic: on entry (correctIndex -1) it shuffles the answer rows and prepares the
     * question; then, while inputEnabled, it runs the 10-second timer and, unless difficulty is 0,
     * lets updateChoice pick an answer or spend a help.
     */
    private void updateCountdown() {
        updateMood();
        if (this.inputEnabled) {
            if (this.canAnswer) {
                updateWaitSprite();
            } else {
                updateScaredSprite();
            }
        }
        if (this.correctIndex < 0) {
            this.shuffledOrder = shuffleOrder();
            byte index = 0;
            while (true) {
                byte current = index;
                if (current >= this.shuffledOrder.length) {
                    break;
                }
                // the answer that was first in the question text is the correct one
                if (this.shuffledOrder[current] == 0) {
                    this.correctIndex = current;
                    // Math.abs of nextInt modulo 4 gives 0..3, so 2..5 cycling steps.
                    this.extraChances = (byte) ((Math.abs(this.random.nextInt()) % 4) + 2);
                }
                index = (byte) (current + 1);
            }
            // An unknown question with no helps left pushes the score up by 10 before the guess.
            if (!MainCanvas.knownQuestions[this.questionOrder[this.questionNumber - 1]] && this.helpsLeft <= 0) {
                this.targetScore = (byte) (this.targetScore + 10);
            }
            // This block runs once per question, because correctIndex only returns to -1 when a
            // result ends.
            this.inputEnabled = true;
        }
        // The timer only runs while inputEnabled, so after a help request the player's choice has
        // no time limit.
        if (this.inputEnabled) {
            if (this.timers[0] == 0) {
                this.timers[0] = System.currentTimeMillis();
            } else {
                this.timers[1] = System.currentTimeMillis();
                if (this.timers[1] - this.timers[0] < 10000) {
                    // Counts down whole seconds: 3.4 s elapsed gives frame 9 - 3 = 6.
                    this.timerSprite.setFrame(9 - ((int) (this.timers[1] - this.timers[0]) / 1000));
                } else {
                    // Running out the 10 seconds counts as a wrong answer.
                    this.answerCorrect = false;
                    this.nextState = 4;
                    this.transitionPending = true;
                }
            }
            // At difficulty 0 updateChoice is skipped, so the round ends by timeout unless skills
            // raise the score first.
            if (this.difficulty != 0) {
                this.inputEnabled = updateChoice();
            }
        }
    }

    /**
     * Runs once per result, while resultSprite is null: loads the right or wrong result animation,
     * swaps the character animation and recentres it.
     */
    private void updateResult() {
        if (this.resultSprite == null) {
            if (this.answerCorrect) {
                this.resultSprite = SpriteLoader.loadSpriteFrames("/certified_oo.png",7,1);
                // A correct answer lowers targetScore by 5 and adds a point; a wrong one raises it
                // by 5.
                this.targetScore = (byte) (this.targetScore - 5);
                this.points = (byte) (this.points + 1);
                if (RoomScreen.character.name != "certified_right") {
                    RoomScreen.character = null;
                    RoomScreen.character = AnimSprite.load("certified_right", "/newsprite/");
                    RoomScreen.character.name = "certified_right";
                }
            } else {
                this.resultSprite = SpriteLoader.loadSpriteFrames("/certified_xx.png",7,1);
                this.targetScore = (byte) (this.targetScore + 5);
                if (RoomScreen.character.name != "certified_wrong") {
                    RoomScreen.character = null;
                    RoomScreen.character = AnimSprite.load("certified_wrong", "/newsprite/");
                    RoomScreen.character.name = "certified_wrong";
                }
            }
            this.resultSprite.setPosition(RoomScreen.roomBackground.getX() + 115, RoomScreen.roomBackground.getY() + 165);
            RoomScreen.character.setPosition(RoomScreen.roomBackground.getX() + ((RoomScreen.roomBackground.getWidth() - RoomScreen.character.getWidth()) / 2), RoomScreen.roomBackground.getY() + 110);
        }
    }

    /**
     * Loads the page background once and the image for optionIndex whenever optionItem has been
     * cleared.
     */
    private void updateOptions() {
        if (this.optionBackground == null) {
            this.optionBackground = SpriteLoader.loadSprite("/option1.png");
            this.optionBackground.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
        }
        if (this.optionItem == null) {
            if (this.optionIndex == 0) {
                this.optionItem = SpriteLoader.loadSprite("/option5.png");
            } else if (this.optionIndex == 1) {
                this.optionItem = SpriteLoader.loadSprite("/option6.png");
            } else if (this.optionIndex == 2) {
                this.optionItem = SpriteLoader.loadSprite("/option7.png");
            }
            this.optionItem.setPosition(this.optionBackground.getX() + 32, this.optionBackground.getY() + 40);
        }
    }

    /**
     * White 240 x 273 panel at the background origin, then the marker and fade overlay; the fade
     * steps backward while fading in and forward while fading out.
     */
    private void renderIntro() {
        this.graphics.setColor(255, 255, 255);
        this.graphics.fillRect(RoomScreen.roomBackground.getX(), RoomScreen.roomBackground.getY(), 240, 273);
        this.interfaceSprite.paint(this.graphics);
        if (this.fadeSprite != null) {
            this.fadeSprite.paint(this.graphics);
            if (this.fadingIn) {
                this.fadeSprite.prevFrame();
            } else if (this.fadingOut) {
                this.fadeSprite.nextFrame();
            }
        }
    }

    /**
     * Draws the question scene and drives the reveal: the title one character every 5 frames then
     * a 7-frame hold, the question text one character per frame until a page fills.
     */
    private void renderQuestion() {
        this.graphics.setColor(81, 55, 32);
        RoomScreen.roomBackground.paint(this.graphics);
        this.systemIcon.paint(this.graphics);
        blinkLights();
        drawPoints();
        RoomScreen.character.paint(this.graphics);
        this.timerSprite.setFrame(0);
        this.timerSprite.paint(this.graphics);
        short[] counts = this.counters;
        counts[2] = (short) (counts[2] + 1);
        // The character animation advances every third frame.
        if (this.counters[2] > 2) {
            RoomScreen.character.nextFrame();
            this.counters[2] = 0;
        }
        // During a skill reaction the animation holds its last frame instead of looping back to 0.
        if (!this.canAnswer && RoomScreen.character.sequenceIndex == 0) {
            RoomScreen.character.sequenceIndex = RoomScreen.character.getFrameCount() - 1;
        }
        drawScoreSlider();
        drawAnswerSprites();
        if (this.blackmanSprite != null) {
            this.blackmanSprite.paint(this.graphics);
            this.blackmanSprite.nextFrame();
            // Wrapping to index 0 means the skill animation has finished; dropping it re-enables
            // skills.
            if (this.blackmanSprite.sequenceIndex == 0) {
                this.canAnswer = true;
                this.blackmanSprite = null;
            }
        }
        if (this.fadeSprite != null) {
            this.fadeSprite.paint(this.graphics);
            if (this.fadingIn) {
                this.fadeSprite.prevFrame();
            } else if (this.fadingOut) {
                this.fadeSprite.nextFrame();
            }
        }
        if (this.showingQuestion && this.textChars != null) {
            // Centred: a 3-character title with 16 px cells on a 240 px background starts at bgX +
            // (240 - 48) / 2 = bgX + 96.
            drawText(this.textChars, this.revealCount, RoomScreen.roomBackground.getX() + ((RoomScreen.roomBackground.getWidth() - (this.textChars.length * this.charWidth)) / 2), RoomScreen.roomBackground.getY() + 50);
            if (this.revealCount < this.textChars.length) {
                counts = this.counters;
                counts[1] = (short) (counts[1] + 1);
                if (this.counters[1] > 4) {
                    this.revealCount = (byte) (this.revealCount + 1);
                    this.counters[1] = 0;
                }
            } else {
                counts = this.counters;
                counts[1] = (short) (counts[1] + 1);
                if (this.counters[1] > 6) {
                    this.showingQuestion = false;
                    this.showingAnswers = true;
                    this.textChars = null;
                    this.counters[1] = 0;
                }
            }
        } else if (this.showingAnswers && this.textChars != null) {
            // The question text starts two cells in and 30 px down.
            drawText(this.textChars, this.revealCount, RoomScreen.roomBackground.getX() + (this.charWidth * 2), RoomScreen.roomBackground.getY() + 30);
            if (this.revealCount < this.textChars.length) {
                // pause after every four lines of text
                if ((this.revealCount - this.revealStart) / (this.charsPerLine * 4) == 0) {
                    this.revealCount = (byte) (this.revealCount + 1);
                } else {
                    // With 15 characters per line a page holds 60; at revealCount - revealStart =
                    // 60 the division gives 1, so the marker shows until updateQuestion moves
                    // revealStart.
                    this.interfaceSprite.visible = true;
                }
            } else {
                // All text shown: once updateQuestion hides this marker after 31 frames, the
                // countdown begins.
                this.interfaceSprite.visible = true;
                this.answerEnabled = true;
            }
        }
    }

    /**
     * Draws the answer scene for state 3 and, through renderResult, state 4, and shows the help
     * hint while one is pending.
     */
    private void renderSelect() {
        this.graphics.setColor(81, 55, 32);
        RoomScreen.roomBackground.paint(this.graphics);
        this.systemIcon.paint(this.graphics);
        blinkLights();
        drawPoints();
        RoomScreen.character.paint(this.graphics);
        this.timerSprite.paint(this.graphics);
        short[] counts = this.counters;
        counts[2] = (short) (counts[2] + 1);
        if (this.counters[2] > 2) {
            RoomScreen.character.nextFrame();
            // With a help pending the help animation loops from frame 9 after its first pass;
            // during a skill reaction, and in state 4, the animation holds its last frame.
            if (this.state == 3) {
                if (!this.inputEnabled) {
                    if (RoomScreen.character.sequenceIndex == 0) {
                        RoomScreen.character.sequenceIndex = 9;
                    }
                } else if (!this.canAnswer && RoomScreen.character.sequenceIndex == 0) {
                    RoomScreen.character.sequenceIndex = RoomScreen.character.getFrameCount() - 1;
                }
            } else if (this.state == 4 && RoomScreen.character.sequenceIndex == 0) {
                RoomScreen.character.sequenceIndex = RoomScreen.character.getFrameCount() - 1;
            }
            this.counters[2] = 0;
        }
        drawScoreSlider();
        drawAnswerSprites();
        if (this.blackmanSprite != null) {
            this.blackmanSprite.paint(this.graphics);
            this.blackmanSprite.nextFrame();
            if (this.blackmanSprite.sequenceIndex == 0) {
                this.canAnswer = true;
                this.blackmanSprite = null;
            }
        }
        // Row 4, the re-read row, shows the look sprite's second frame and hides the selector.
        if (this.selection == 4) {
            this.lookSprite.setFrame(1);
        } else {
            this.lookSprite.setFrame(0);
        }
        this.selectorSprite.paint(this.graphics);
        if (this.selection == 4 || this.selection == -1) {
            this.selectorSprite.setVisible(false);
        } else {
            this.selectorSprite.setVisible(true);
            // Selector y = bgY + 44 + font height × selection, one text row per answer.
            this.selectorSprite.setPosition(RoomScreen.roomBackground.getX() + (this.charWidth * 2), (RoomScreen.roomBackground.getY() + 44) + (this.graphics.getFont().getHeight() * this.selection));
        }
        drawAnswers(this.answerTexts);
        this.lookSprite.paint(this.graphics);
        // showHint returns true once the hint is dismissed, which lets pollKeys read state 3 keys
        // again.
        if (!this.hintShown) {
            this.hintShown = showHint();
        }
    }

    /**
     * After the result animation's first pass it holds the last frame for 21 more frames, then
     * queues the next question, or state 6 after question 15.
     */
    private void renderResult() {
        renderSelect();
        this.resultSprite.paint(this.graphics);
        this.resultSprite.nextFrame();
        // Sprite.nextFrame wraps to frame 0 after the last, so frame 0 here means a full pass has
        // played.
        if (this.resultSprite.getFrame() == 0) {
            this.resultSprite.setFrame(this.resultSprite.getFrameSequenceLength() - 1);
            short[] counts = this.counters;
            counts[1] = (short) (counts[1] + 1);
            if (this.counters[1] > 20) {
                this.counters[1] = 0;
                this.nextState = 2;
                this.transitionPending = true;
                this.questionNumber = (byte) (this.questionNumber + 1);
                if (this.questionNumber > 15) {
                    this.nextState = 6;
                }
            }
        }
    }

    /**
     * Final frames: the last question scene plus the banner, lowered every third frame by
     * slideEndSprite until it ends the loop.
     */
    private void renderEnd() {
        RoomScreen.roomBackground.paint(this.graphics);
        this.systemIcon.paint(this.graphics);
        blinkLights();
        drawPoints();
        RoomScreen.character.paint(this.graphics);
        this.timerSprite.paint(this.graphics);
        this.selectorSprite.paint(this.graphics);
        drawAnswers(this.answerTexts);
        this.lookSprite.paint(this.graphics);
        this.resultSprite.paint(this.graphics);
        short[] counts = this.counters;
        counts[1] = (short) (counts[1] + 1);
        if (this.counters[1] > 2) {
            slideEndSprite();
            this.counters[1] = 0;
        }
        this.endSprite.paint(this.graphics);
    }

    private void renderOptions() {
        if (this.optionItem != null) {
            this.optionBackground.paint(this.graphics);
            this.optionItem.paint(this.graphics);
        }
    }

    /**
     * Clears what the state being left set up; it runs before state changes, so it switches on the
     * old state and can still read nextState.
     */
    private void resetForState() {
        switch (this.state) {
            case 0:
                this.fadeSprite = null;
                this.answerEnabled = false;
                this.textChars = null;
                this.revealStart = 0;
                this.revealCount = 0;
                this.interfaceSprite.visible = false;
                this.fadingIn = true;
                return;
            case 2:
                this.answerEnabled = false;
                this.revealStart = 0;
                this.revealCount = 0;
                this.interfaceSprite.visible = false;
                return;
            case 3:
                this.answerEnabled = false;
                this.revealStart = 0;
                this.revealCount = 0;
                this.interfaceSprite.visible = false;
                // The next countdown records a fresh start time.
                this.timers[0] = 0;
                if (this.nextState == 2) {
                    this.selectorSprite.setFrame(0);
                }
                this.hintBackground = null;
                this.hintHelp = null;
                return;
            case 4:
                this.selectorSprite.setFrame(0);
                // -1 makes the next countdown reshuffle; showingQuestion with null textChars makes
                // state 2 build the next title.
                this.correctIndex = -1;
                this.inputEnabled = true;
                // The result animation is kept on the way to state 6 because renderEnd paints it.
                if (this.nextState != 6) {
                    this.resultSprite = null;
                }
                this.showingQuestion = true;
                this.textChars = null;
                return;
            case 5:
                this.optionIndex = 0;
                this.optionBackground = null;
                this.optionItem = null;
                return;
            default:
                return;
        }
    }

    /**
     * Lays characters on a fixed grid from revealStart: with 10 per line, character revealStart +
     * 23 sits in column 3, row 2, at x + 3 cells and y + 3 font heights, since one row is added
     * and anchor 17 is TOP | HCENTER.
     */
    private void drawText(char[] chars, byte count, int x, int y) {
        for (int i = this.revealStart; i < count; i++) {
            this.graphics.drawChar(chars[i], x + (((i - this.revealStart) % this.charsPerLine) * this.charWidth), (y + (((i - this.revealStart) / this.charsPerLine) * this.graphics.getFont().getHeight())) + this.graphics.getFont().getHeight(), 17);
        }
    }

    /**
     * Row i shows answerTexts[shuffledOrder[i]], one font height apart, anchor 20 being TOP |
     * LEFT; with shuffledOrder {2, 0, 3, 1} the first answer lands on row 1, which is
     * correctIndex.
     */
    private void drawAnswers(String[] texts) {
        for (int i = 0; i < texts.length; i++) {
            this.graphics.drawString(texts[this.shuffledOrder[i]], RoomScreen.roomBackground.getX() + (this.charWidth * 3), (RoomScreen.roomBackground.getY() + 43) + (this.graphics.getFont().getHeight() * i), 20);
        }
    }

    /**
     * Called each countdown frame while inputEnabled and difficulty is not 0; its result becomes
     * inputEnabled, so returning false hands the choice to the player and stops further calls.
     */
    private boolean updateChoice() {
        // knownQuestions is indexed like texts. A set flag means the character answers on its own.
        // Otherwise it first asks for help, and once no helps are left it guesses with lower odds.
        if (MainCanvas.knownQuestions[this.questionOrder[this.questionNumber - 1]]) {
            // Odds fall as the mood tier rises: 80% at tier 3, 50% at tier 4, otherwise a known
            // question is always answered right.
            if (this.difficulty == 3) {
                this.correctChance = 80;
            } else if (this.difficulty == 4) {
                this.correctChance = 50;
            } else {
                this.correctChance = 100;
            }
            // The pick is made on the first frame, the selector marks it on the second, and the
            // result follows once the counter passes 20, after 21 frames.
            if (this.counters[0] == 0) {
                if (Math.abs(this.random.nextInt()) % 100 < this.correctChance) {
                    this.selection = this.correctIndex;
                    this.answerCorrect = true;
                } else {
                    this.selection = randomOtherChoice();
                    this.answerCorrect = false;
                }
            } else if (this.counters[0] == 1) {
                this.selectorSprite.setFrame(1);
            }
            short[] counts = this.counters;
            counts[0] = (short) (counts[0] + 1);
            if (this.counters[0] > 20) {
                this.nextState = 4;
                this.transitionPending = true;
                this.counters[0] = 0;
            }
            return true;
        } else if (this.helpsLeft > 0) {
            // Each visit with an unknown question and helps left spends one help; the hint then
            // shows and the player starts on row 0.
            if (RoomScreen.character.name != "certified_help") {
                RoomScreen.character = null;
                RoomScreen.character = AnimSprite.load("certified_help", "/newsprite/");
                RoomScreen.character.name = "certified_help";
                RoomScreen.character.setPosition(RoomScreen.roomBackground.getX() + ((RoomScreen.roomBackground.getWidth() - RoomScreen.character.getWidth()) / 2), RoomScreen.roomBackground.getY() + 110);
            }
            this.hintShown = false;
            this.helpsLeft = (byte) (this.helpsLeft - 1);
            this.selection = 0;
            return false;
        } else {
            // Before guessing the selection steps once per cycle; a cycle lasts (7 - extraChances)
            // × 4 + 2 frames, so 5 chances give cycles of 10, 14, 18, 22 and 26 frames.
            if (this.extraChances > 0) {
                if (this.counters[0] == 0) {
                    if (this.selection + 1 < 4) {
                        this.selection = (byte) (this.selection + 1);
                    } else {
                        this.selection = 0;
                    }
                }
                if (this.counters[0] <= (7 - this.extraChances) * 4) {
                    this.counters[0] = (short) (this.counters[0] + 1);
                } else {
                    this.extraChances = (byte) (this.extraChances - 1);
                    this.counters[0] = 0;
                }
            } else {
                // The odds depend on skillLevel[3] (0..3) and on the level. Any other skillLevel[3]
                // value keeps the previous correctChance.
                if (MainCanvas.skillLevel[3] == 0) {
                    // For example skillLevel[3] = 2 at tier 2 gives 60%, while tier 4 stays at 0%
                    // until skillLevel[3] is 3.
                    if (this.difficulty == 3) {
                        this.correctChance = 0;
                    } else if (this.difficulty == 4) {
                        this.correctChance = 0;
                    } else {
                        this.correctChance = 20;
                    }
                } else if (MainCanvas.skillLevel[3] == 1) {
                    if (this.difficulty == 3) {
                        this.correctChance = 10;
                    } else if (this.difficulty == 4) {
                        this.correctChance = 0;
                    } else {
                        this.correctChance = 40;
                    }
                } else if (MainCanvas.skillLevel[3] == 2) {
                    if (this.difficulty == 3) {
                        this.correctChance = 30;
                    } else if (this.difficulty == 4) {
                        this.correctChance = 0;
                    } else {
                        this.correctChance = 60;
                    }
                } else if (MainCanvas.skillLevel[3] == 3) {
                    if (this.difficulty == 3) {
                        this.correctChance = 50;
                    } else if (this.difficulty == 4) {
                        this.correctChance = 10;
                    } else {
                        this.correctChance = 80;
                    }
                }
                // Same pick, selector mark and 21-frame wait as for a known question.
                if (this.counters[0] == 0) {
                    if (Math.abs(this.random.nextInt()) % 100 < this.correctChance) {
                        this.selection = this.correctIndex;
                        this.answerCorrect = true;
                    } else {
                        this.selection = randomOtherChoice();
                        this.answerCorrect = false;
                    }
                } else if (this.counters[0] == 1) {
                    this.selectorSprite.setFrame(1);
                }
                short[] counts = this.counters;
                counts[0] = (short) (counts[0] + 1);
                if (this.counters[0] > 20) {
                    this.nextState = 4;
                    this.transitionPending = true;
                    this.counters[0] = 0;
                }
            }
            return true;
        }
    }

    /**
     * Redraws until the row differs from correctIndex, so the returned row always holds a wrong
     * answer.
     */
    private byte randomOtherChoice() {
        do {
            this.lastChoice = (byte) (Math.abs(this.random.nextInt()) % 4);
        } while (this.lastChoice == this.correctIndex);
        return this.lastChoice;
    }

    /**
     * Ends the fade-in once render has stepped the overlay back to index 0; dropping fadeSprite
     * stops it being drawn.
     */
    private boolean finishFadeIn() {
        if (this.fadeSprite.sequenceIndex == 0) {
            this.fadingIn = false;
            this.fadeSprite = null;
            return true;
        }
        return false;
    }

    /**
     * True once the overlay reaches its last frame; fadeSprite is kept, so the dark frame stays
     * drawn until resetForState(0) drops it.
     */
    private boolean fadeOutDone() {
        if (this.fadeSprite.sequenceIndex != this.fadeSprite.getFrameCount() - 1) {
            return false;
        }
        this.fadingOut = false;
        return true;
    }

    /**
     * Fills 0..3 and swaps each position with a random one, giving a new array that holds the four
     * answer indices in random order.
     */
    private byte[] shuffleOrder() {
        byte[] order = new byte[4];
        byte index = 0;
        while (true) {
            byte current = index;
            if (current >= order.length) {
                break;
            }
            order[current] = current;
            index = (byte) (current + 1);
        }
        index = 0;
        while (true) {
            byte current = index;
            if (current >= order.length) {
                return order;
            }
            byte swapIndex = (byte) (Math.abs(this.random.nextInt()) % order.length);
            byte temp = order[current];
            order[current] = order[swapIndex];
            order[swapIndex] = temp;
            index = (byte) (current + 1);
        }
    }

    /**
     * Clamps targetScore to -20..30 and moves displayedScore one unit per frame toward it, the
     * face one pixel up per point gained; a clamping frame does not move it, so displayedScore
     * also stays within -20..30.
     */
    private void drawScoreSlider() {
        this.nervousFace1.paint(this.graphics);
        if (this.targetScore > 30) {
            this.targetScore = 30;
        } else if (this.targetScore < -20) {
            this.targetScore = -20;
        } else if (this.displayedScore > this.targetScore) {
            this.displayedScore = (byte) (this.displayedScore - 1);
            this.nervousFace2.move(0, 1);
        } else if (this.displayedScore < this.targetScore) {
            this.displayedScore = (byte) (this.displayedScore + 1);
            this.nervousFace2.move(0, -1);
        }
        this.nervousFace2.paint(this.graphics);
    }

    /**
     * Draws the four skill slots in a row. A free slot shows its last frame, with the cursor above
     * it when selected in automatic mode; a used slot plays its frames with a per-slot delay and
     * becomes free again on reaching the last frame.
     */
    private void drawAnswerSprites() {
        byte index = 0;
        while (true) {
            byte current = index;
            if (current >= 4) {
                return;
            }
            if (this.answerAvailable[current]) {
                this.answerSprites[current].setFrame(this.answerSprites[current].getFrameSequenceLength() - 1);
                // x = bgX + 50 + slot × (width + 2): slot 2 with 30 px icons sits at bgX + 114.
                this.answerSprites[current].setPosition(RoomScreen.roomBackground.getX() + 50 + (current * (this.answerSprites[current].getWidth() + 2)), RoomScreen.roomBackground.getY() + 240);
                this.answerSprites[current].paint(this.graphics);
                if (this.cursor == current && this.inputEnabled) {
                    this.cursorSprite.setFrame(3 - this.cursor);
                    this.cursorSprite.setPosition(this.answerSprites[current].getX(), this.answerSprites[current].getY() - 16);
                    this.cursorSprite.paint(this.graphics);
                }
            } else {
                byte[] delays = this.answerDelays;
                delays[current] = (byte) (delays[current] - 1);
                // A step comes after delay + 1 frames: on its first use slot 0 waits 9 frames
                // (delay 8), then 36 frames before each later step.
                if (this.answerDelays[current] < 0) {
                    this.answerSprites[current].nextFrame();
                    if (this.answerSprites[current].getFrame() == this.answerSprites[current].getFrameSequenceLength() - 1) {
                        // Freeing any slot lifts questionsLocked, since a free slot now exists.
                        this.answerAvailable[current] = true;
                        this.questionsLocked = false;
                    }
                    if (current == 0) {
                        this.answerDelays[current] = 35;
                    } else if (current == 1) {
                        this.answerDelays[current] = 20;
                    } else if (current == 2) {
                        this.answerDelays[current] = 20;
                    } else if (current == 3) {
                        this.answerDelays[current] = 35;
                    }
                }
                this.answerSprites[current].paint(this.graphics);
            }
            index = (byte) (current + 1);
        }
    }

    /**
     * Moves a third of the remaining distance while more than 5 px remain, then 1 px; the step
     * never exceeds the distance, so the banner lands exactly on bottomY. 90 px left goes 30, 20,
     * 13, 9, 6, 4, 2, 2, then four 1 px steps.
     */
    private void slideEndSprite() {
        if (this.bottomY - this.endSprite.getY() > 5) {
            this.scrollStep = (this.bottomY - this.endSprite.getY()) / 3;
        } else {
            this.scrollStep = 1;
        }
        this.endSprite.move(0, this.scrollStep);
        if (this.bottomY - this.endSprite.getY() == 0) {
            this.finished = true;
            // Ends runGame's loop and advances the shared scene counter.
            GameLoop.scene++;
        }
    }

    /**
     * Every 8th frame toggles the first 3 - helpsLeft lights, one per help used; all three are
     * painted, but Sprite.paint draws only visible ones and the lights start hidden.
     */
    private void blinkLights() {
        if (this.blinkCounter > 6) {
            byte index = 0;
            while (true) {
                byte current = index;
                if (current >= 3 - this.helpsLeft) {
                    break;
                }
                if (this.lights[current].isVisible()) {
                    this.lights[current].setVisible(false);
                } else {
                    this.lights[current].setVisible(true);
                }
                index = (byte) (current + 1);
            }
            this.blinkCounter = 0;
        } else {
            this.blinkCounter = (byte) (this.blinkCounter + 1);
        }
        this.lights[0].paint(this.graphics);
        this.lights[1].paint(this.graphics);
        this.lights[2].paint(this.graphics);
    }

    /**
     * Frame points - 1 shows the count; nothing is drawn before the first correct answer.
     */
    private void drawPoints() {
        if (this.points > 0) {
            this.pointsSprite.setFrame(this.points - 1);
            this.pointsSprite.paint(this.graphics);
        }
    }

    /**
     * Shows the hint for 19 frames regardless of keys, then keeps it up until any key is held,
     * resetting hintTimer for the next help and returning true to mark it dismissed.
     */
    private boolean showHint() {
        if (this.hintTimer < 19) {
            if (this.hintBackground == null) {
                this.hintBackground = SpriteLoader.loadSprite("/hint/hint_bg.png");
                this.hintBackground.setPosition(RoomScreen.roomBackground.getX() + ((RoomScreen.roomBackground.getWidth() - this.hintBackground.getWidth()) / 2), RoomScreen.roomBackground.getY() + this.hintBackground.getHeight());
            }
            if (this.hintHelp == null) {
                this.hintHelp = SpriteLoader.loadSprite("/hint/hint_help.png");
                this.hintHelp.setPosition(this.hintBackground.getX(), this.hintBackground.getY());
            }
            this.hintBackground.paint(this.graphics);
            this.hintHelp.paint(this.graphics);
            this.hintTimer = (byte) (this.hintTimer + 1);
            return false;
        } else if (this.keyStates != 0) {
            this.hintTimer = 0;
            return true;
        } else {
            this.hintBackground.paint(this.graphics);
            this.hintHelp.paint(this.graphics);
            return false;
        }
    }

    /**
     * Picks the skill animation for the slot under the cursor, placed at the background origin;
     * one already playing is kept.
     */
    private void loadBlackmanSprite() {
        if (this.blackmanSprite == null) {
            if (this.cursor == 0) {
                this.blackmanSprite = AnimSprite.load("certified_blackman_d", "/newsprite/");
            } else if (this.cursor == 1) {
                this.blackmanSprite = AnimSprite.load("certified_blackman_c", "/newsprite/");
            } else if (this.cursor == 2) {
                this.blackmanSprite = AnimSprite.load("certified_blackman_b", "/newsprite/");
            } else if (this.cursor == 3) {
                this.blackmanSprite = AnimSprite.load("certified_blackman_a", "/newsprite/");
            }
            this.blackmanSprite.setPosition(RoomScreen.roomBackground.getX(), RoomScreen.roomBackground.getY());
        }
    }

    /**
     * Chooses the waiting animation for tiers 0..4 and loads it only when the current name
     * differs; names are compared by reference, which matches because both sides are the same
     * interned string literals. Recentres every call so a newly loaded sprite of another width
     * stays centred.
     */
    private void updateWaitSprite() {
        if (this.difficulty == 0) {
            if (RoomScreen.character.name != "certified_wait_a") {
                RoomScreen.character = null;
                RoomScreen.character = AnimSprite.load("certified_wait_a", "/newsprite/");
                RoomScreen.character.name = "certified_wait_a";
            }
        } else if (this.difficulty == 1) {
            if (RoomScreen.character.name != "certified_wait_b") {
                RoomScreen.character = null;
                RoomScreen.character = AnimSprite.load("certified_wait_b", "/newsprite/");
                RoomScreen.character.name = "certified_wait_b";
            }
        } else if (this.difficulty == 2) {
            if (RoomScreen.character.name != "wait_walk_normal_b") {
                RoomScreen.character = null;
                RoomScreen.character = AnimSprite.load("wait_walk_normal_b", "/newsprite/");
                RoomScreen.character.name = "wait_walk_normal_b";
            }
        } else if (this.difficulty == 3) {
            if (RoomScreen.character.name != "certified_wait_d") {
                RoomScreen.character = null;
                RoomScreen.character = AnimSprite.load("certified_wait_d", "/newsprite/");
                RoomScreen.character.name = "certified_wait_d";
            }
        } else if (this.difficulty == 4 && RoomScreen.character.name != "certified_wait_e") {
            RoomScreen.character = null;
            RoomScreen.character = AnimSprite.load("certified_wait_e", "/newsprite/");
            RoomScreen.character.name = "certified_wait_e";
        }
        RoomScreen.character.setPosition(RoomScreen.roomBackground.getX() + ((RoomScreen.roomBackground.getWidth() - RoomScreen.character.getWidth()) / 2), RoomScreen.roomBackground.getY() + 110);
    }

    /**
     * Same loading and centring as updateWaitSprite, choosing the shy or scared reaction from
     * isShy.
     */
    private void updateScaredSprite() {
        if (this.isShy) {
            if (RoomScreen.character.name != "certified_shy") {
                RoomScreen.character = null;
                RoomScreen.character = AnimSprite.load("certified_shy", "/newsprite/");
                RoomScreen.character.name = "certified_shy";
            }
        } else if (RoomScreen.character.name != "certified_scared") {
            RoomScreen.character = null;
            RoomScreen.character = AnimSprite.load("certified_scared", "/newsprite/");
            RoomScreen.character.name = "certified_scared";
        }
        RoomScreen.character.setPosition(RoomScreen.roomBackground.getX() + ((RoomScreen.roomBackground.getWidth() - RoomScreen.character.getWidth()) / 2), RoomScreen.roomBackground.getY() + 110);
    }

    /**
     * Maps displayedScore to a tier, e.g. 5 gives 2 and -15 gives 0; because displayedScore stays
     * within -20..30, every value gets a tier.
     */
    private void updateMood() {
        if (this.displayedScore <= -10) {
            this.difficulty = 0;
        } else if (this.displayedScore <= 0) {
            this.difficulty = 1;
        } else if (this.displayedScore <= 10) {
            this.difficulty = 2;
        } else if (this.displayedScore <= 20) {
            this.difficulty = 3;
        } else if (this.displayedScore <= 30) {
            this.difficulty = 4;
        }
    }
}
