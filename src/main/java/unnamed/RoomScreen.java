package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class RoomScreen {
    public MainCanvas gameView;
    public Graphics g;
    public Pet pet;
    /**
     * Ends activityLoop. Set only by the system menu's quit entry and by finishSleep after day 14,
     * each of which also picks the next GameLoop.scene.
     */
    public boolean finished;
    /**
     * Milliseconds activityLoop sleeps after every frame; initLayout sets it to 28.
     */
    public byte frameDelay;
    /**
     * Current state, 1 to 13, read by procKey, pushKey and render. It changes only inside
     * applyStateChange, never mid-frame.
     */
    public byte state = 1;
    /**
     * Target of a pending switch. releaseState reads it while state still holds the old value, to
     * decide which sprites to keep.
     */
    public byte nextState = 1;
    /**
     * When set, render is skipped for that frame and applyStateChange runs right after pushKey.
     */
    public boolean stateChangePending;
    public int keyStates;
    /**
     * Per-state frame counter, zeroed on every state change. The menu draws use "stateTimer++ > 0"
     * followed by a reset, so their animations step on every second frame; the activity draws test
     * its parity for the same effect.
     */
    public byte stateTimer;
    /**
     * Tenths of a second render sleeps after flushing. pause always returns 0, so each value set
     * here is consumed by exactly one frame: 10 gives a one second hold, 1 gives 100 ms.
     */
    public byte pauseCount;
    /**
     * The four geometry fields are copied once from MainCanvas at construction; all layout below
     * measures from them.
     */
    public short roomX = (short) MainCanvas.offsetX;
    public short roomY = (short) MainCanvas.offsetY;
    public short screenWidth = (short) MainCanvas.screenWidth;
    public short screenHeight = (short) MainCanvas.screenHeight;
    public Random random = new Random();
    /**
     * These sprites are static and shared across states. character is nulled and reloaded whenever
     * the pet's animation changes, so code that reads character.x must run before it is cleared.
     */
    public static Sprite roomBackground;
    public static Sprite skyBackground;
    public static Sprite ballSprite;
    public static AnimSprite character;
    public static AnimSprite[] effects;
    public AnimSprite bubble;
    public AnimSprite menuIcon;
    public AnimSprite fade;
    public AnimSprite prayEffect;
    public Sprite[] statChangeIcons = new Sprite[2];
    public Sprite statName;
    public Sprite levelUpSprite;
    public Sprite dayNumber;
    public Sprite dayLabel;
    public Sprite vigorIcon;
    public Sprite vigorNumber;
    public Sprite vigorLine;
    public Sprite systemIcon;
    public Sprite backIcon;
    public Sprite moodIcon;
    public Sprite menuName;
    public Sprite nameFrame;
    public Sprite skillNames;
    public Sprite skillNumber;
    public Sprite nameLine;
    public Sprite skillLevel;
    public Sprite skillBar;
    public Sprite[] skillBarFill = new Sprite[2];
    public Sprite skillBarEnd;
    public Sprite hintBackground;
    public Sprite hint;
    public Sprite pillow;
    public Sprite quilt;
    public Sprite musicBar;
    public Sprite volumeBar;
    public Sprite optionPage;
    public Sprite optionFrame;
    public Sprite saveSprite;
    /**
     * Horizontal pixels per frame that drawRoom moves both the background and the character, kept
     * within -8..8. A negative value moves the scene left and shows more of the room's right side.
     */
    public byte scrollSpeed;
    /**
     * behaviorTimer, walkTimer, yawnTimer and sleepTimer count idle frames in the room. Setting
     * behaviorTimer to 81 makes the next menu state run pet.updateBehavior at once.
     */
    public short behaviorTimer;
    public short walkTimer;
    public short yawnTimer;
    public short sleepTimer;
    /**
     * Divisor for centerOnCharacter's easing: each frame the view moves by deltaX / 5.
     */
    public byte scaleDivisor;
    public int deltaX;
    /**
     * Screen x at which centerOnCharacter tries to hold the character; targetX and targetY also
     * carry the character's position across every sprite reload.
     */
    public int centerX;
    public int targetX;
    public int targetY;
    /**
     * Set by the confirm and system keys in the room and passed to playSleepAnimation, which ends
     * the idle sleep once it sees it; cleared again when that sleep ends.
     */
    public boolean wakeUp;
    /**
     * Set by finishSleep so the room plays the fade backward and skips idle behavior until
     * updateFade sees the fade reach frame 0.
     */
    public boolean fadePending;
    /**
     * Element 0 is the stat index and element 1 the amount of the last activity's result. Index 5
     * means no popup: drawRoom skips drawing, and drawStatChange and releaseState write 5 back to
     * cancel one.
     */
    public byte[] statChange;
    /**
     * Frame counter shared by drawStatChange and drawHint; each runs for 19 frames and then resets
     * it to 0.
     */
    public byte popupTimer;
    /**
     * Action menu selection: -1 while the opening animation plays, 0..5 for the six actions in two
     * rows of three, and 6 for the entry below the bottom row.
     */
    public byte actionIndex;
    /**
     * Chooses the stronger variant of an action, which costs more energy and gives a larger stat
     * gain; up and down toggle it on the option screen.
     */
    public boolean strongMode;
    /**
     * Frames the option screen's icon still has to advance before drawActionMenu locks it on
     * iconBaseFrame + 1 or + 2.
     */
    public byte iconSteps;
    public byte iconBaseFrame;
    /**
     * While set, procKey feeds -5 to handleRoomKey on every frame, so one press opens the action
     * menu as soon as pet.frame reaches 0.
     */
    public boolean repeatConfirm;
    /**
     * Vertical steps -3, 5, -3 and 1 add up to 0, so a bounced icon ends where it started. An
     * index equal to the array length (4) means no bounce is running.
     */
    public byte[] iconOffsets;
    public byte iconOffsetIndex;
    public boolean showBackIcon;
    /**
     * System menu selection: -1 while the menu opens, then 0..4 with 0..2 on the top row and 3 and
     * 4 below.
     */
    public byte systemIndex;
    /**
     * False makes drawActionMenu show a hint popup until drawHint reports it done; the energy
     * checks clear it when an action cannot be paid for.
     */
    public boolean hintDismissed;
    /**
     * Page of the options screen, 0..2; a confirm past page 2 returns to the room.
     */
    public byte optionPageIndex;
    /**
     * [0] play, [1] training, [2] prayer, each set from trainStat's result.
     */
    public boolean[] levelUps = new boolean[3];
    /**
     * Step of the bedtime sequence, 0 to 5, advanced by updateSleep and drawSleep and reset to 0
     * by finishSleep.
     */
    public byte sleepStep;
    public int bedX;
    public int bedY;
    /**
     * Chosen with the prayer effect; when false the prayer gives no stat gain.
     */
    public boolean prayerGranted;
    public short[] quizQuestions;
    /**
     * Fill count while updateQuiz collects questions; reset to 0 when six are found.
     */
    public byte quizCount;
    /**
     * Refreshed every action menu frame by checkQuestions; when set, the quiz entry shows a hint
     * instead of starting.
     */
    public boolean questionsExhausted;

    public RoomScreen(MainCanvas gameView, Graphics g) {
        this.gameView = gameView;
        this.g = g;
        this.state = 1;
        this.nextState = 1;
        // The pet gets the room's screen geometry; energy then starts full at the growth stage
        // value, the same number drawStatusBar shows after the slash.
        this.pet = new Pet(this.roomX, this.roomY, this.screenWidth, this.screenHeight);
        this.pet.day = 1;
        this.pet.energy = this.pet.getGrowthStage();
        // Loading and layout must come after the pet exists, since later frames read its stats.
        this.loadResources();
    }

    /**
     * Resume: stats come from MainCanvas.skillExp and training counts from skillLevel, the arrays
     * finishSleep fills before saving.
     */
    public RoomScreen(MainCanvas gameView, Graphics g, short day) {
        this.gameView = gameView;
        this.g = g;
        this.state = 1;
        this.nextState = 1;
        this.pet = new Pet(this.roomX, this.roomY, this.screenWidth, this.screenHeight);
        this.pet.day = day;
        // Stats must be restored before energy is derived from the growth stage, since that value
        // may depend on them.
        this.pet.setStats(MainCanvas.skillExp);
        this.pet.setTrainingCounts(MainCanvas.skillLevel);
        this.pet.energy = this.pet.getGrowthStage();
        this.loadResources();
    }

    private void loadResources() {
        // character is loaded here only so initLayout can measure it; initLayout clears it again
        // once the positions are set.
        character = AnimSprite.load("wait_walk_normal_a", "/newsprite/");
        roomBackground = SpriteLoader.loadSprite("/room.png");
        skyBackground = SpriteLoader.loadSprite("/room_sky.png");
        ballSprite = SpriteLoader.loadSprite("/room_ball.png");
        this.dayNumber = SpriteLoader.loadSpriteFrames("/day_num.png", 10, 1);
        this.dayLabel = SpriteLoader.loadSprite("/day.png");
        this.vigorIcon = SpriteLoader.loadSpriteFrames("/vigor_icon.png", 5, 1);
        this.vigorNumber = SpriteLoader.loadSpriteFrames("/vigor_num.png", 10, 1);
        this.vigorLine = SpriteLoader.loadSprite("/line.png");
        this.systemIcon = SpriteLoader.loadSprite("/icon_system.png");
        this.backIcon = SpriteLoader.loadSprite("/icon_back.png");
        this.statChangeIcons[0] = SpriteLoader.loadSpriteFrames("/skill_minusplus.png", 2, 1);
        this.statChangeIcons[1] = SpriteLoader.loadSprite("/arrow_up.png");
        this.statName = SpriteLoader.loadSpriteFrames("/skillname2.png", 5, 1);
        this.moodIcon = SpriteLoader.loadSpriteFrames("/kimothi.png", 3, 1);
        this.saveSprite = SpriteLoader.loadSpriteFrames("/save.png", 2, 1);
        // Bounce offsets for the soft-key icons; see bounceIcon.
        this.iconOffsets = new byte[]{-3, 5, -3, 1};
        this.statChange = new byte[2];
        effects = new AnimSprite[2];
        this.quizQuestions = new short[6];
        // initLayout measures the sprites just loaded, so it must run after them.
        this.initLayout();
        // Music restarts whenever the room is built.
        startMusic();
    }

    private void initLayout() {
        this.frameDelay = 28;
        // The background starts centred; scrolling later moves it between the two edge limits
        // checked in handleRoomKey.
        roomBackground.setPosition((this.screenWidth - roomBackground.getWidth()) / 2, (this.screenHeight - roomBackground.getHeight()) / 2);
        character.setPosition((this.screenWidth - character.getWidth()) / 2, (this.screenHeight - character.getHeight()) / 2 + 40);
        // System icon at the bottom right and back icon at the bottom left, each 3 pixels inside
        // the background's lower edge and the screen side.
        this.systemIcon.setPosition(this.roomX + this.screenWidth - this.systemIcon.getWidth() - 3, this.roomY + roomBackground.getHeight() - this.systemIcon.getHeight() - 3);
        this.backIcon.setPosition(this.roomX + 3, this.roomY + roomBackground.getHeight() - this.backIcon.getHeight() - 3);
        this.dayLabel.setPosition(this.roomX + this.screenWidth - this.dayLabel.getWidth() - 5, this.roomY + this.dayNumber.getHeight() - this.dayLabel.getHeight() + 5);
        this.vigorLine.setPosition(this.roomX + this.vigorNumber.getWidth() * 2, this.roomY + 10 + this.vigorIcon.getHeight());
        this.moodIcon.setPosition(this.roomX + 5, this.roomY + 45);
        this.saveSprite.setPosition((this.screenWidth - this.saveSprite.getWidth()) / 2, (this.screenHeight - this.saveSprite.getHeight()) / 2 - 40);
        // One random start up to 69 shared by all four idle timers, so the first idle behavior
        // comes after a varying number of frames.
        short start = (short)(Math.abs(this.random.nextInt()) % 70);
        this.sleepTimer = start;
        this.yawnTimer = start;
        this.walkTimer = start;
        this.behaviorTimer = start;
        this.centerX = (this.screenWidth - character.getWidth()) / 2;
        this.targetX = (this.screenWidth - character.getWidth()) / 2;
        // targetY is 60 below the vertical centre while the sprite itself was placed 40 below;
        // targetX and targetY are the position the next loaded character sprite gets.
        this.targetY = (this.screenHeight - character.getHeight()) / 2 + 60;
        // Index 5 means no stat popup is waiting when the room first shows.
        this.statChange[0] = 5;
        this.statChange[1] = 0;
        this.scaleDivisor = 5;
        this.iconSteps = 3;
        // 4 equals iconOffsets.length, so no icon bounce runs at start.
        this.iconOffsetIndex = 4;
        this.hintDismissed = true;
        // character is cleared once its size has fed the positions above; from here on it is
        // reloaded through the Pet calls, placed at targetX and targetY.
        character = null;
    }

    private static void startMusic() {
        // Any previous player is closed before a new one is made, so only one MIDI player is held
        // in MainCanvas.music at a time.
        if (MainCanvas.music != null) {
            MainCanvas.music.close();
        }

        MainCanvas.music = null;
        MainCanvas.music = new MidiPlayer("/sounds/main.mid", "audio/midi");
        MainCanvas.music.looping = true;
        // The player starts at the stored volume and loops; this runs again after QuizRound and
        // GameScene return.
        MainCanvas.music.setVolume(MainCanvas.getVolume());
        MainCanvas.music.play(1);
    }

    public final void activityLoop() {
        // Per frame: input, logic, then drawing only when no switch was requested, then the switch
        // itself, then a fixed sleep. The switch thus always happens between frames, never in the
        // middle of one state's draw.
        while(!this.finished) {
            this.procKey();
            this.pushKey();
            if (!this.stateChangePending) {
                this.render();
            }

            if (this.stateChangePending) {
                this.applyStateChange();
            }

            try {
                // An interrupt only shortens this frame's sleep; the loop continues.
                Thread.sleep((long)this.frameDelay);
            } catch (InterruptedException e) {
            }
        }

    }

    private void procKey() {
        // keyStates holds the key code of the current press; the handlers compare it with single
        // codes. The numbers 50, 52, 53, 54 and 56 are the Canvas KEY_NUM2, 4, 5, 6 and 8 codes,
        // each paired with a negative code for up, left, fire, right and down.
        this.keyStates = this.gameView.getKeyStates();
        switch(this.state) {
            case 1:
                if (this.repeatConfirm) {
                    this.handleRoomKey(-5);
                } else {
                    this.handleRoomKey(this.keyStates);
                }
                break;
            case 2:
                this.handleActionMenuKey(this.keyStates);
                break;
            // States 3 to 8 take no keys: the activities run on their own, and the quiz and mini
            // game read input inside their own loops.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            default:
                break;
            case 9:
                this.handleSystemMenuKey(this.keyStates);
                break;
            case 10:
                this.handleActionOptionKey(this.keyStates);
                break;
            case 11:
                this.handleStatusKey(this.keyStates);
                break;
            case 12:
                this.handleVolumeKey(this.keyStates);
                break;
            case 13:
                this.handleOptionKey(this.keyStates);
        }

    }

    private void pushKey() {
        // Logic runs for every state. States 5 and 8 block here until QuizRound or GameScene
        // returns, then request the room.
        switch(this.state) {
            case 1:
                this.updateRoom();
                break;
            case 2:
                this.updateActionMenu();
                break;
            case 3:
                this.updateTraining();
                break;
            case 4:
                this.updatePrayer();
                break;
            case 5:
                this.updateQuiz();
                break;
            case 6:
                this.updatePlay();
                break;
            case 7:
                this.updateSleep();
                break;
            case 8:
                this.updateMiniGame();
                break;
            case 9:
                this.updateSystemMenu();
                break;
            case 10:
                this.updateActionOption();
                break;
            case 11:
                this.updateStatus();
                break;
            case 12:
                this.updateVolume();
                break;
            case 13:
                this.updateOptions();
        }

    }

    private void render() {
        // The clear runs 20 pixels past the canvas size so no stale pixels are left at the edges.
        this.g.setColor(0);
        this.g.fillRect(0, 0, this.gameView.getWidth() + 20, this.gameView.getHeight() + 20);
        switch(this.state) {
            case 1:
                this.drawRoom();
                break;
            case 2:
                this.drawActionMenu();
                break;
            case 3:
                this.drawTraining();
                break;
            case 4:
                this.drawPrayer();
                break;
            // States 5 and 8 draw nothing here because their blocking loop has already finished by
            // the time render runs.
            case 5:
            case 8:
            default:
                break;
            case 6:
                this.drawPlay();
                break;
            case 7:
                this.drawSleep();
                break;
            case 9:
                this.drawSystemMenu();
                break;
            case 10:
                this.drawActionOption();
                break;
            case 11:
                this.drawStatus();
                break;
            case 12:
                this.drawVolume();
                break;
            case 13:
                this.drawOptions();
        }

        // Whichever icon was last pressed takes the bounce; bounceIcon does nothing once all
        // offsets are used.
        if (this.showBackIcon) {
            this.bounceIcon(this.backIcon);
        } else {
            this.bounceIcon(this.systemIcon);
        }

        this.gameView.flushGraphics();
        // The optional hold happens after the flush, so the frame just drawn stays on screen for
        // the whole pause.
        this.pauseCount = pause(this.pauseCount);
    }

    private void applyStateChange() {
        // releaseState must run before state is overwritten, because its switch is on the old
        // state and it checks nextState.
        this.releaseState();
        this.stateTimer = 0;
        // Clearing the key state and the canvas key keeps the press that caused the switch from
        // also acting in the new state.
        this.keyStates = 0;
        // pet.frame is reset so the new state's animation starts at its first frame.
        this.pet.frame = 0;
        this.gameView.clearKey();
        this.stateChangePending = false;
        this.state = this.nextState;
        // Requests collection of the sprites releaseState has just dropped.
        System.gc();
    }

    /**
     * Holding the left or right key scrolls continuously as -3 or -4, with no repeat events
     * needed. With neither held, scrollSpeed decays one step per frame toward 0.
     */
    private void handleRoomKey(int key) {
        if (MainCanvas.leftHeld) {
            key = -3;
        } else if (MainCanvas.rightHeld) {
            key = -4;
        } else if (this.scrollSpeed > 0) {
            --this.scrollSpeed;
        } else if (this.scrollSpeed < 0) {
            ++this.scrollSpeed;
        }

        // Stop as soon as the next move would pull the background's left edge past roomX or its
        // right edge inside the screen. For example, a 480 pixel background on a 240 pixel screen
        // with roomX 0 stays between x = -240 and x = 0.
        if (roomBackground.getX() + this.scrollSpeed > this.roomX || roomBackground.getX() + roomBackground.getWidth() + this.scrollSpeed < this.roomX + this.screenWidth) {
            this.scrollSpeed = 0;
        }

        switch(key) {
            case -7:
                // A new bounce starts only when none is running, so repeated presses do not
                // restart it mid-way.
                if (this.iconOffsetIndex == 4) {
                    this.iconOffsetIndex = 0;
                    this.showBackIcon = false;
                }

                this.wakeUp = true;
                // The menu opens only when pet.frame is 0; otherwise the press only sets wakeUp
                // and has no further effect. behaviorTimer 81 makes the system menu run
                // pet.updateBehavior on its first frame.
                if (this.pet.frame == 0) {
                    this.systemIndex = -1;
                    this.pet.resetBehavior();
                    this.behaviorTimer = 81;
                    this.stateChangePending = true;
                    this.nextState = 9;
                }
                break;
            // In the room the back key only bounces its icon; there is nothing to go back to.
            case -6:
                if (this.iconOffsetIndex == 4) {
                    this.iconOffsetIndex = 0;
                    this.showBackIcon = true;
                }
                break;
            case -5:
            case 53:
                this.wakeUp = true;
                // The confirm is remembered and replayed each frame until pet.frame reaches 0,
                // then the action menu (state 2) opens with no entry selected.
                this.repeatConfirm = true;
                if (this.pet.frame == 0) {
                    this.wakeUp = false;
                    this.actionIndex = -1;
                    this.behaviorTimer = 81;
                    this.pet.resetBehavior();
                    this.repeatConfirm = false;
                    this.stateChangePending = true;
                    this.nextState = 2;
                }
                break;
            case -4:
            case 54:
                // Each frame the key is held adds one step of speed toward -8, so scrolling
                // accelerates; once it is released the speed decays back to 0 at the top of this
                // method.
                --this.scrollSpeed;
                if (this.scrollSpeed <= -8) {
                    this.scrollSpeed = -8;
                }

                if (roomBackground.getX() + roomBackground.getWidth() + this.scrollSpeed < this.roomX + this.screenWidth) {
                    this.scrollSpeed = 0;
                }
                break;
            case -3:
            case 52:
                // Mirror of the right key: speed builds toward +8 and is zeroed if the
                // background's left edge would move past roomX.
                ++this.scrollSpeed;
                if (this.scrollSpeed >= 8) {
                    this.scrollSpeed = 8;
                }

                if (roomBackground.getX() + this.scrollSpeed > this.roomX) {
                    this.scrollSpeed = 0;
                }
        }

    }

    private void handleActionMenuKey(int key) {
        // The grid is 0 1 2 above 3 4 5, with 6 below. Left and right step through 0..5 in order,
        // crossing rows (2 to 3 and back); from 6, right goes to 5 and left to 3. Down from the
        // top row adds 3 and from the bottom row goes to 6; up from 6 goes to 4 and from the
        // bottom row subtracts 3. For example 1, down, down, up gives 4, 6, 4.
        switch(key) {
            // The system key leaves for the system menu with no entry selected; the back key
            // returns to the room.
            case -7:
                if (this.iconOffsetIndex == 4) {
                    this.iconOffsetIndex = 0;
                    this.showBackIcon = false;
                }

                this.systemIndex = -1;
                this.stateChangePending = true;
                this.nextState = 9;
                break;
            case -6:
                if (this.iconOffsetIndex == 4) {
                    this.iconOffsetIndex = 0;
                    this.showBackIcon = true;
                }

                this.stateChangePending = true;
                this.nextState = 1;
                break;
            case -5:
            case 53:
                // The option screen replays iconSteps = 3 icon frames. Entry 0 starts at icon
                // frame 16 and settles at 19 + 1 (normal) or 19 + 2 (strong); entries 2, 3 and 5
                // do the same from 22, 28 and 34. strongMode always starts off.
                this.iconSteps = 3;
                this.strongMode = false;
                if (this.actionIndex == 0) {
                    this.menuIcon.sequenceIndex = 16;
                    this.iconBaseFrame = 19;
                    this.stateChangePending = true;
                    this.nextState = 10;
                } else if (this.actionIndex == 1) {
                    // Entry 1 starts the quiz directly and costs 3 energy, checked before
                    // subtracting so energy never drops below 0. If the pet is short of energy or
                    // no questions are left, the menu stays open and shows a hint.
                    if (this.pet.energy - 3 >= 0 && !this.questionsExhausted) {
                        this.pet.energy = (byte)(this.pet.energy - 3);
                        this.stateChangePending = true;
                        this.nextState = 5;
                    } else {
                        this.hintDismissed = false;
                    }
                } else if (this.actionIndex == 2) {
                    this.menuIcon.sequenceIndex = 22;
                    this.iconBaseFrame = 25;
                    this.stateChangePending = true;
                    this.nextState = 10;
                } else if (this.actionIndex == 3) {
                    this.menuIcon.sequenceIndex = 28;
                    this.iconBaseFrame = 31;
                    this.stateChangePending = true;
                    this.nextState = 10;
                } else if (this.actionIndex == 4) {
                    // Entry 4 starts bedtime at no energy cost; entry 6 closes the menu.
                    this.stateChangePending = true;
                    this.nextState = 7;
                } else if (this.actionIndex == 5) {
                    this.menuIcon.sequenceIndex = 34;
                    this.iconBaseFrame = 37;
                    this.stateChangePending = true;
                    this.nextState = 10;
                } else if (this.actionIndex == 6) {
                    this.stateChangePending = true;
                    this.nextState = 1;
                }
                break;
            case -4:
            case 54:
                if (this.actionIndex == 6) {
                    this.actionIndex = 5;
                } else if (this.actionIndex < 5) {
                    ++this.actionIndex;
                }
                break;
            case -3:
            case 52:
                if (this.actionIndex == 6) {
                    this.actionIndex = 3;
                } else if (this.actionIndex > 0) {
                    --this.actionIndex;
                }
                break;
            case -2:
            case 56:
                if (this.actionIndex != 3 && this.actionIndex != 4 && this.actionIndex != 5) {
                    if (this.actionIndex < 3) {
                        this.actionIndex += 3;
                    }
                } else {
                    this.actionIndex = 6;
                }
                break;
            case -1:
            case 50:
                if (this.actionIndex == 6) {
                    this.actionIndex = 4;
                } else if (this.actionIndex > 2) {
                    this.actionIndex -= 3;
                }
        }

    }

    private void handleActionOptionKey(int key) {
        // Confirm pays the energy cost of the chosen entry and starts its activity. Entry 0 leads
        // to state 3 for 3 or 5 (strong), entry 2 to state 6 for 1 or 3, entry 3 to state 4 for 2
        // or 4, and entry 5 to state 8 for 2 or 3. The back key returns to the action menu (state
        // 2).
        switch(key) {
            case -7:
                if (this.iconOffsetIndex == 4) {
                    this.iconOffsetIndex = 0;
                    this.showBackIcon = false;
                }

                this.systemIndex = -1;
                this.stateChangePending = true;
                this.nextState = 9;
                break;
            case -6:
                if (this.iconOffsetIndex == 4) {
                    this.iconOffsetIndex = 0;
                    this.showBackIcon = true;
                }

                this.stateChangePending = true;
                this.nextState = 2;
                break;
            case -5:
            case 53:
                if (this.actionIndex == 0) {
                    if (!this.strongMode) {
                        // When energy is short, nothing is spent, the state stays and the hint
                        // opens. For example, energy 4 with strong mode on: 4 - 5 < 0, so the hint
                        // shows.
                        if (this.pet.energy - 3 < 0) {
                            this.hintDismissed = false;
                            return;
                        }

                        this.pet.energy = (byte)(this.pet.energy - 3);
                        this.stateChangePending = true;
                        this.nextState = 3;
                    } else {
                        if (this.pet.energy - 5 < 0) {
                            this.hintDismissed = false;
                            return;
                        }

                        this.pet.energy = (byte)(this.pet.energy - 5);
                        this.stateChangePending = true;
                        this.nextState = 3;
                    }
                } else if (this.actionIndex == 2) {
                    if (!this.strongMode) {
                        if (this.pet.energy - 1 < 0) {
                            this.hintDismissed = false;
                            return;
                        }

                        this.pet.energy = (byte)(this.pet.energy - 1);
                        this.stateChangePending = true;
                        this.nextState = 6;
                    } else {
                        if (this.pet.energy - 3 < 0) {
                            this.hintDismissed = false;
                            return;
                        }

                        this.pet.energy = (byte)(this.pet.energy - 3);
                        this.stateChangePending = true;
                        this.nextState = 6;
                    }
                } else if (this.actionIndex == 3) {
                    if (!this.strongMode) {
                        if (this.pet.energy - 2 < 0) {
                            this.hintDismissed = false;
                            return;
                        }

                        this.pet.energy = (byte)(this.pet.energy - 2);
                        this.stateChangePending = true;
                        this.nextState = 4;
                    } else {
                        if (this.pet.energy - 4 < 0) {
                            this.hintDismissed = false;
                            return;
                        }

                        this.pet.energy = (byte)(this.pet.energy - 4);
                        this.stateChangePending = true;
                        this.nextState = 4;
                    }
                } else if (this.actionIndex == 5) {
                    if (!this.strongMode) {
                        if (this.pet.energy - 2 < 0) {
                            this.hintDismissed = false;
                            return;
                        }

                        this.pet.energy = (byte)(this.pet.energy - 2);
                        this.stateChangePending = true;
                        this.nextState = 8;
                    } else {
                        if (this.pet.energy - 3 < 0) {
                            this.hintDismissed = false;
                            return;
                        }

                        this.pet.energy = (byte)(this.pet.energy - 3);
                        this.stateChangePending = true;
                        this.nextState = 8;
                    }
                }
                break;
            case -2:
            case 56:
                // Up and down both flip the mode; updateActionName and the icon frame follow it on
                // the next draw.
                this.strongMode = !this.strongMode;
                break;
            case -1:
            case 50:
                this.strongMode = !this.strongMode;
        }

    }

    private void handleSystemMenuKey(int key) {
        // The grid is 0 1 2 above 3 4. Left and right step through 0..4; down from 0 or 1 adds 3
        // and from 2 goes to 4; up from 3 or 4 subtracts 3, so 4 goes back to 1. There is no
        // system-key case, so pressing it again here does nothing.
        switch(key) {
            case -6:
                if (this.iconOffsetIndex == 4) {
                    this.iconOffsetIndex = 0;
                    this.showBackIcon = true;
                }

                this.stateChangePending = true;
                this.nextState = 1;
                break;
            case -5:
            case 53:
                // Entry 0 opens the status screen (11), 1 the options pages (13), 2 the volume bar
                // (12), 3 leaves the room by ending the loop with GameLoop.scene 3, and 4 returns
                // to the room.
                if (this.systemIndex == 0) {
                    this.bubble = null;
                    this.bubble = AnimSprite.load("interface_q_bubble", "/newsprite/");
                    this.bubble.setPosition(character.x + (character.getWidth() - this.bubble.getWidth()) / 2, character.y - this.bubble.getHeight());
                    this.stateChangePending = true;
                    this.nextState = 11;
                } else if (this.systemIndex == 1) {
                    this.stateChangePending = true;
                    this.nextState = 13;
                } else if (this.systemIndex == 2) {
                    // The volume sprites are loaded before the switch because the volume screen
                    // draws them on its first frame and never loads them itself.
                    this.musicBar = SpriteLoader.loadSprite("/music_bar.png");
                    this.volumeBar = SpriteLoader.loadSpriteFrames("/music_volume.png", 5, 1);
                    this.stateChangePending = true;
                    this.nextState = 12;
                } else if (this.systemIndex == 3) {
                    this.finished = true;
                    GameLoop.scene = 3;
                } else if (this.systemIndex == 4) {
                    this.stateChangePending = true;
                    this.nextState = 1;
                }
                break;
            case -4:
            case 54:
                if (this.systemIndex + 1 < 5) {
                    ++this.systemIndex;
                }
                break;
            case -3:
            case 52:
                if (this.systemIndex - 1 > -1) {
                    --this.systemIndex;
                }
                break;
            case -2:
            case 56:
                if (this.systemIndex < 2) {
                    this.systemIndex += 3;
                } else if (this.systemIndex == 2) {
                    this.systemIndex = 4;
                }
                break;
            case -1:
            case 50:
                if (this.systemIndex > 2) {
                    this.systemIndex -= 3;
                }
        }

    }

    private void handleStatusKey(int key) {
        // The back key falls through to the confirm case after starting its icon bounce, so both
        // return to the room.
        switch(key) {
            case -6:
                if (this.iconOffsetIndex == 4) {
                    this.iconOffsetIndex = 0;
                    this.showBackIcon = true;
                }
            case -5:
            case 53:
                this.stateChangePending = true;
                this.nextState = 1;
            default:
        }
    }

    private void handleVolumeKey(int key) {
        switch(key) {
            case -6:
                if (this.iconOffsetIndex == 4) {
                    this.iconOffsetIndex = 0;
                    this.showBackIcon = true;
                }
            // As in the status screen, the back key falls through and returns to the room.
            case -5:
            case 53:
                this.stateChangePending = true;
                this.nextState = 1;
                return;
            case -4:
            case 54:
                // Right raises the volume by 20 up to 100 and left lowers it by 20 down to 0,
                // applied to the player at once; for example 90 + 20 gives 100. drawVolume draws
                // one segment per 20.
                MainCanvas.volume = MainCanvas.volume + 20 > 100 ? 100 : MainCanvas.volume + 20;
                MainCanvas.music.setVolume(MainCanvas.getVolume());
                return;
            case -3:
            case 52:
                MainCanvas.volume = MainCanvas.volume - 20 < 0 ? 0 : MainCanvas.volume - 20;
                MainCanvas.music.setVolume(MainCanvas.getVolume());
        }

    }

    private void handleOptionKey(int key) {
        switch(key) {
            case -5:
            case 53:
                // Each confirm moves to the next page; clearing optionPage makes updateOptions
                // load it on the next frame, and after page 2 the room returns. This screen takes
                // no other key.
                ++this.optionPageIndex;
                if (this.optionPageIndex > 2) {
                    this.stateChangePending = true;
                    this.nextState = 1;
                } else {
                    this.optionPage = null;
                }
            default:
        }
    }

    private void updateRoom() {
        this.pet.startWaitAnimation(this.targetX, this.targetY);
        // Runs every room frame, before any reload below.
        this.pet.updateGrowthStage();
        // The background and the digit sprite are reloaded if they were released; drawStatChange
        // needs skillNumber for the popup digits.
        if (roomBackground == null) {
            roomBackground = SpriteLoader.loadSprite("/room.png");
            roomBackground.setPosition((this.screenWidth - roomBackground.getWidth()) / 2, (this.screenHeight - roomBackground.getHeight()) / 2);
        }

        if (this.skillNumber == null) {
            this.skillNumber = SpriteLoader.loadSpriteFrames("/skill_number.png", 10, 1);
        }

        // Idle behavior waits until the backward fade after bedtime has finished.
        if (this.fadePending) {
            this.updateFade();
            return;
        }

        if (!this.levelUps[0] && !this.levelUps[1] && !this.levelUps[2]) {
            // Four counters share one random start in 0..69 and each rises by one per idle frame.
            // behaviorTimer fires above 80, then walk above 140, yawn above 250 and sleep above 400.
            // Each is reset to a new 0..69 when its animation ends.
            if (this.behaviorTimer > 80) {
                if (this.pet.updateBehavior(this.state)) {
                    this.behaviorTimer = (short)(Math.abs(this.random.nextInt()) % 70);
                }
            } else if (this.walkTimer > 140) {
                // Mood (stat 4) picks the walk: 71 or more is the happy walk with a music-note
                // effect, 30 to 70 the normal walk, below 30 the tired one; drawBase uses the same
                // bands for the mood icon. The sprite is swapped only when the current one
                // differs, so later frames just play it.
                if (this.pet.getStat(4) >= 71) {
                    if (character.name != "wait_walk_happy_b") {
                        this.targetX = character.x;
                        this.targetY = character.y;
                        effects[0] = null;
                        character = null;
                        this.pet.loadSprite(this.targetX, this.targetY, "wait_walk_happy_b");
                        if (effects[0] == null) {
                            effects[0] = AnimSprite.load("effect_music_note", "/newsprite/");
                        }
                    }
                } else if (this.pet.getStat(4) >= 30) {
                    if (character.name != "wait_walk_normal_b") {
                        this.targetX = character.x;
                        this.targetY = character.y;
                        character = null;
                        this.pet.loadSprite(this.targetX, this.targetY, "wait_walk_normal_b");
                    }
                } else if (character.name != "wait_walk_tired_b") {
                    this.targetX = character.x;
                    this.targetY = character.y;
                    character = null;
                    this.pet.loadSprite(this.targetX, this.targetY, "wait_walk_tired_b");
                }

                // When the walk animation finishes, the walk timer restarts at a new random value
                // and the pet goes back to waiting at its current position.
                if (this.pet.playAnimation(0)) {
                    this.walkTimer = (short)(Math.abs(this.random.nextInt()) % 70);
                    this.targetX = character.x;
                    this.targetY = character.y;
                    effects[0] = null;
                    character = null;
                    this.pet.startWaitAnimation(this.targetX, this.targetY);
                }
            } else if (this.yawnTimer > 250) {
                if (character.name != "wait_yawn") {
                    this.targetX = character.x;
                    this.targetY = character.y;
                    character = null;
                    this.pet.loadSprite(this.targetX, this.targetY, "wait_yawn");
                }

                if (this.pet.playAnimation(0)) {
                    this.yawnTimer = (short)(Math.abs(this.random.nextInt()) % 70);
                    this.targetX = character.x;
                    this.targetY = character.y;
                    character = null;
                    this.pet.startWaitAnimation(this.targetX, this.targetY);
                }
            } else if (this.sleepTimer > 400) {
                if (character.name != "wait_sleep") {
                    this.targetX = character.x;
                    this.targetY = character.y;
                    character = null;
                    this.pet.loadSprite(this.targetX, this.targetY, "wait_sleep");
                    // The sleep effect matches the pet's facing.
                    if (this.pet.facingLeft) {
                        effects[1] = AnimSprite.load("effect_sleep_zz2", "/newsprite/");
                    } else {
                        effects[1] = AnimSprite.load("effect_sleep_zz1", "/newsprite/");
                    }
                }

                // The sleep ends when playSleepAnimation returns true, which happens when the
                // animation ends or, through wakeUp, on a key press; its effect is then dropped.
                if (this.pet.playSleepAnimation(this.wakeUp)) {
                    this.wakeUp = false;
                    this.sleepTimer = (short)(Math.abs(this.random.nextInt()) % 70);
                    this.targetX = character.x;
                    this.targetY = character.y;
                    character = null;
                    effects[1] = null;
                    this.pet.startWaitAnimation(this.targetX, this.targetY);
                }
            } else {
                ++this.behaviorTimer;
                ++this.walkTimer;
                ++this.yawnTimer;
                ++this.sleepTimer;
            }
        } else {
            // Any set level-up flag replaces idle behavior with the level_up animation. drawRoom
            // shows the badge frame for the first flag set, and when the animation ends all three
            // flags are cleared together.
            if (this.levelUpSprite == null) {
                this.levelUpSprite = SpriteLoader.loadSpriteFrames("/level_3up.png", 3, 1);
            }

            if (character.name != "level_up") {
                this.targetX = character.x;
                this.targetY = character.y;
                character = null;
                this.pet.loadSprite(this.targetX, this.targetY, "level_up");
            }

            if (this.pet.playSpecialAnimation()) {
                this.levelUpSprite = null;
                for(byte index = 0; index < this.levelUps.length; ++index) {
                    this.levelUps[index] = false;
                }

                this.targetX = character.x;
                this.targetY = character.y;
                character = null;
                this.pet.startWaitAnimation(this.targetX, this.targetY);
            }
        }

    }

    private void updateActionMenu() {
        // Run every frame so the quiz entry always matches the current question count.
        this.checkQuestions();
        // Each sprite is loaded only if missing, so updateActionOption and updateSystemMenu can
        // load their own menuName or menuIcon first and then call here without it being replaced.
        if (this.bubble == null) {
            this.bubble = AnimSprite.load("interface_bubble", "/newsprite/");
        }

        if (this.menuIcon == null) {
            this.menuIcon = AnimSprite.load("interface_act_icon", "/newsprite/");
        }

        if (this.nameFrame == null) {
            this.nameFrame = SpriteLoader.loadSpriteFrames("/act_name_frame.png", 3, 1);
            // The name frame is placed above the character's head; drawActionMenu moves it on
            // every draw.
            this.nameFrame.setPosition(character.x + (character.getWidth() - this.nameFrame.getWidth()) / 2, character.y - this.nameFrame.getHeight());
        }

        if (this.menuName == null) {
            this.menuName = SpriteLoader.loadSpriteFrames("/act_name.png", 7, 1);
            this.menuName.setPosition(this.nameFrame.getX() + (this.nameFrame.getWidth() - this.menuName.getWidth()) / 2, this.nameFrame.getY() + (this.nameFrame.getHeight() - this.menuName.getHeight()) / 2);
        }

        // The pet keeps its idle behavior while the menu is open, under the same 80-frame rule as
        // the room.
        if (this.behaviorTimer > 80) {
            if (this.pet.updateBehavior(this.state)) {
                this.behaviorTimer = (short)(Math.abs(this.random.nextInt()) % 70);
            }
        } else {
            ++this.behaviorTimer;
        }

        // The view glides so the character stays near the centre while the menu bubble is above
        // it.
        this.centerOnCharacter(character);
    }

    private void updateActionOption() {
        if (this.menuName == null) {
            // On the option screen menuName holds the cost sprite instead of the action names;
            // updateActionName chooses its frame.
            this.menuName = SpriteLoader.loadSpriteFrames("/act_point_minus.png", 5, 1);
            this.menuName.setPosition(character.x + (character.getWidth() - this.menuName.getWidth()) / 2, character.y - this.menuName.getHeight());
        }

        this.updateActionMenu();
    }

    private void updateTraining() {
        // One call per frame; the choice of sprite and its placement at targetX and targetY are
        // left to Pet.
        this.pet.loadFitnessSprite(this.strongMode, this.targetX, this.targetY);
    }

    private void updatePrayer() {
        this.pet.loadPraySprite(this.strongMode, this.targetX, this.targetY);
        if (this.prayEffect == null) {
            // A roll of 0..3 picks one of four effects; only roll 2 leaves prayerGranted false, so
            // about one prayer in four gives nothing.
            int roll;
            if ((roll = Math.abs(this.random.nextInt()) % 4) == 0) {
                this.prayEffect = AnimSprite.load("act_pray_god_a", "/newsprite/");
                this.prayerGranted = true;
            } else if (roll == 1) {
                this.prayEffect = AnimSprite.load("act_pray_god_b", "/newsprite/");
                this.prayerGranted = true;
            } else if (roll == 2) {
                this.prayEffect = AnimSprite.load("act_pray_god_c", "/newsprite/");
                this.prayerGranted = false;
            } else if (roll == 3) {
                this.prayEffect = AnimSprite.load("act_pray_god_d", "/newsprite/");
                this.prayerGranted = true;
            }

            this.prayEffect.setPosition(character.x, character.y);
        }

    }

    private void updateQuiz() {
        // collect up to six questions the player does not know yet
        for(short question = 0; question <= MainCanvas.questionCount; ++question) {
            if (!MainCanvas.knownQuestions[question]) {
                this.quizQuestions[this.quizCount] = question;
                ++this.quizCount;
                if (this.quizCount == 6) {
                    this.quizCount = 0;
                    break;
                }
            }

            if (question == MainCanvas.questionCount) {
                ++MainCanvas.questionCount;
            }
        }

        // The quiz result is reported against stat index 0. QuizRound blocks until it ends, its
        // return value is the amount, the music is restarted, and mood then drops by 20.
        this.statChange[0] = 0;
        QuizRound quiz = new QuizRound(this.gameView, this.g, this.pet.getTrainingCount(1), this.quizQuestions);
        this.statChange[1] = quiz.runQuiz();
        startMusic();
        this.pet.trainStat(this.statChange[0], this.statChange[1]);
        this.pet.trainStat(4, -20);
        this.stateChangePending = true;
        this.nextState = 1;
    }

    private void updatePlay() {
        // One call per frame; the sprite choice is left to Pet.
        this.pet.loadEatSprite(this.strongMode, this.targetX, this.targetY);
    }

    private void updateSleep() {
        // Called on every step before the switch below; which sprite it leaves in place is decided
        // inside Pet.
        this.pet.loadSprite(this.targetX, this.targetY, "wait_walk_normal_a");
        switch(this.sleepStep) {
            case 0:
                // Bed points are offsets from the background, so they follow any scrolling. Step 0
                // walks to the first point and then starts the getting-ready animation.
                this.bedX = roomBackground.getX() + 293;
                this.bedY = roomBackground.getY() + 99;
                if (this.pet.moveToward(this.bedX, this.bedY)) {
                    this.targetX = character.x;
                    this.targetY = character.y;
                    character = null;
                    character = AnimSprite.load("act_sleep_ready", "/newsprite/");
                    character.setPosition(this.targetX, this.targetY);
                    this.sleepStep = 1;
                }
                break;
            case 1:
                // Steps 1 and 3 wait for the current animation's last frame; step 2 walks to the
                // second point and starts the sleep animation.
                if (Pet.isLastFrame()) {
                    ++this.sleepStep;
                    this.targetX = character.x;
                    this.targetY = character.y;
                    character = null;
                    this.pet.loadSprite(this.targetX, this.targetY, "wait_walk_normal_a");
                }
                break;
            case 2:
                this.bedX = roomBackground.getX() + 272;
                this.bedY = roomBackground.getY() + 147;
                if (this.pet.moveToward(this.bedX, this.bedY)) {
                    this.targetX = character.x;
                    this.targetY = character.y;
                    character = null;
                    character = AnimSprite.load("act_sleep", "/newsprite/");
                    character.setPosition(this.targetX, this.targetY);
                    this.sleepStep = 3;
                }
                break;
            case 3:
                if (Pet.isLastFrame()) {
                    ++this.sleepStep;
                    // After the sleep animation the next frame holds for one second (10 tenths).
                    this.pauseCount = 10;
                }
                break;
            case 4:
                // Step 4 creates the black fade once; drawSleep plays it and advances to step 5,
                // which saves and returns to the room.
                this.startFade();
                break;
            case 5:
                this.finishSleep();
                break;
            default:
                break;
        }

    }

    private void updateMiniGame() {
        this.statChange[0] = 4;
        // Normal mode passes 0 to GameScene and strong mode passes 1? No: strong passes 0 and
        // normal passes 1. The game's result is added to mood (stat 4), shown as an arrow-only
        // popup.
        GameScene game = this.strongMode ? new GameScene(this.gameView, this.g, (byte) 0) : new GameScene(this.gameView, this.g, (byte) 1);
        this.statChange[1] = game.runLoop();
        startMusic();
        this.pet.trainStat(this.statChange[0], this.statChange[1]);
        this.stateChangePending = true;
        this.nextState = 1;
    }

    private void updateSystemMenu() {
        // The system menu keeps calling startWaitAnimation so the pet stands still under the menu.
        this.pet.startWaitAnimation(this.targetX, this.targetY);
        if (this.menuIcon == null) {
            this.menuIcon = AnimSprite.load("interface_system_icon", "/newsprite/");
        }

        if (this.nameFrame == null) {
            this.nameFrame = SpriteLoader.loadSpriteFrames("/act_name_frame.png", 3, 1);
            this.nameFrame.setPosition(character.x + (character.getWidth() - this.nameFrame.getWidth()) / 2, character.y - this.nameFrame.getHeight());
        }

        if (this.menuName == null) {
            this.menuName = SpriteLoader.loadSpriteFrames("/sys_name.png", 5, 1);
            this.menuName.setPosition(this.nameFrame.getX() + (this.nameFrame.getWidth() - this.menuName.getWidth()) / 2, this.nameFrame.getY() + (this.nameFrame.getHeight() - this.menuName.getHeight()) / 2);
        }

        // Delegates after loading the system icon and names, so the shared code only adds the
        // bubble and keeps the idle behavior and camera easing.
        this.updateActionMenu();
    }

    private void updateStatus() {
        // The status sprites are loaded on first use. releaseState drops only the bubble, icon and
        // name sprites on leaving, so the skill sprites stay loaded for later visits.
        if (this.bubble == null) {
            this.bubble = AnimSprite.load("interface_q_bubble", "/newsprite/");
        }

        if (this.skillNames == null) {
            this.skillNames = SpriteLoader.loadSprite("/skillname.png");
        }

        if (this.skillNumber == null) {
            this.skillNumber = SpriteLoader.loadSpriteFrames("/skill_number.png", 10, 1);
        }

        if (this.nameLine == null) {
            this.nameLine = SpriteLoader.loadSprite("/system_name_line.png");
        }

        if (this.skillBar == null) {
            this.skillBar = SpriteLoader.loadSprite("/skillbar_1.png");
        }

        if (this.skillLevel == null) {
            this.skillLevel = SpriteLoader.loadSpriteFrames("/skill_lv.png", 4, 1);
        }

        if (this.skillBarFill[0] == null) {
            this.skillBarFill[0] = SpriteLoader.loadSprite("/skillbar_2.png");
        }

        if (this.skillBarFill[1] == null) {
            this.skillBarFill[1] = SpriteLoader.loadSprite("/skillbar_3.png");
        }

        if (this.skillBarEnd == null) {
            this.skillBarEnd = SpriteLoader.loadSprite("/skillbar_4.png");
        }

        if (this.behaviorTimer > 80) {
            if (this.pet.updateBehavior(this.state)) {
                this.behaviorTimer = (short)(Math.abs(this.random.nextInt()) % 70);
            }
        } else {
            ++this.behaviorTimer;
        }

        this.centerOnCharacter(character);
    }

    private void updateVolume() {
        // The volume screen runs the system menu's logic, since releaseState keeps the system menu
        // sprites when moving from state 9 to 12.
        this.updateSystemMenu();
    }

    private void updateOptions() {
        // The frame is loaded once and centred; page 0..2 picks the image placed 32 and 40 pixels
        // inside it.
        if (this.optionFrame == null) {
            this.optionFrame = SpriteLoader.loadSprite("/option1.png");
            this.optionFrame.setPosition((this.screenWidth - this.optionFrame.getWidth()) / 2, (this.screenHeight - this.optionFrame.getHeight()) / 2);
        }

        if (this.optionPage == null) {
            if (this.optionPageIndex == 0) {
                this.optionPage = SpriteLoader.loadSprite("/option2.png");
            } else if (this.optionPageIndex == 1) {
                this.optionPage = SpriteLoader.loadSprite("/option3.png");
            } else if (this.optionPageIndex == 2) {
                this.optionPage = SpriteLoader.loadSprite("/option4.png");
            }

            this.optionPage.setPosition(this.optionFrame.getX() + 32, this.optionFrame.getY() + 40);
        }

    }

    private void drawRoom() {
        // The background and character move by the same amount, so the pet stays at its spot in
        // the room while the view scrolls.
        roomBackground.move(this.scrollSpeed, 0);
        character.move(this.scrollSpeed, 0);
        this.drawBase();
        if (this.levelUpSprite != null) {
            // Only one badge is shown: play is checked first, then training, then prayer.
            if (this.levelUps[0]) {
                this.levelUpSprite.setFrame(0);
            } else if (this.levelUps[1]) {
                this.levelUpSprite.setFrame(1);
            } else if (this.levelUps[2]) {
                this.levelUpSprite.setFrame(2);
            }

            this.levelUpSprite.setPosition(character.x + (character.getWidth() - this.levelUpSprite.getWidth()) / 2, character.y - this.levelUpSprite.getHeight());
            this.levelUpSprite.paint(this.g);
        }

        // Effects are glued to the character's top-left corner every frame.
        if (effects[0] != null) {
            effects[0].setPosition(character.x, character.y);
            effects[0].paint(this.g);
        }

        if (effects[1] != null) {
            effects[1].setPosition(character.x, character.y);
            effects[1].paint(this.g);
        }

        if (this.statChange[0] != 5) {
            this.drawStatChange(this.statChange);
        }

        if (this.fade != null) {
            this.fade.paint(this.g);
            // The fade runs backward here; updateFade clears it once it is back at frame 0.
            this.fade.prevFrame();
        }

    }

    private void drawActionMenu() {
        this.drawBase();
        this.bubble.setPosition(character.x + (character.getWidth() - this.bubble.getWidth()) / 2, character.y - this.bubble.getHeight());
        this.bubble.paint(this.g);
        // actionIndex is -1 while the menu opens. Icon frames 0..8 are the opening; entry icons
        // start at frame 9 (entry + 9).
        if (this.actionIndex != -1) {
            // On the option screen the icon first runs its iconSteps frames and then locks on the
            // normal or strong picture; in state 2 it shows the selected entry.
            if (this.state == 10) {
                if (this.iconSteps == 0) {
                    if (!this.strongMode) {
                        this.menuIcon.sequenceIndex = this.iconBaseFrame + 1;
                    } else {
                        this.menuIcon.sequenceIndex = this.iconBaseFrame + 2;
                    }
                }
            } else {
                this.menuIcon.sequenceIndex = this.actionIndex + 9;
            }

            this.menuIcon.setPosition(this.bubble.x, this.bubble.y);
            this.menuIcon.paint(this.g);
            // The name frame is drawn half-overlapping the top of the character, lower than where
            // updateActionMenu first placed it.
            this.nameFrame.setPosition(character.x + (character.getWidth() - this.nameFrame.getWidth()) / 2, character.y - this.nameFrame.getHeight() / 2);
            this.nameFrame.paint(this.g);
            if (this.state == 2) {
                this.menuName.setFrame(this.actionIndex);
            } else if (this.state == 10) {
                this.updateActionName();
            }

            this.menuName.setPosition(this.nameFrame.getX() + (this.nameFrame.getWidth() - this.menuName.getWidth()) / 2, this.nameFrame.getY() + (this.nameFrame.getHeight() - this.menuName.getHeight()) / 2);
            this.menuName.paint(this.g);
        } else {
            this.menuIcon.setPosition(this.bubble.x, this.bubble.y);
            this.menuIcon.paint(this.g);
        }

        // The hint stays on screen until drawHint returns true after its 19 frames.
        if (!this.hintDismissed && this.drawHint()) {
            this.hintDismissed = true;
        }

        // Runs every second frame. In state 2 the opening frames advance up to 8, where the menu
        // selects entry 6 by default.
        if (this.stateTimer++ > 0) {
            if (this.state == 10) {
                if (this.iconSteps > 0) {
                    this.menuIcon.nextFrame();
                    --this.iconSteps;
                }
            } else if (this.menuIcon.sequenceIndex <= 7) {
                this.menuIcon.nextFrame();
            } else if (this.menuIcon.sequenceIndex == 8) {
                this.actionIndex = 6;
            }

            this.bubble.nextFrame();
            this.nameFrame.nextFrame();
            this.stateTimer = 0;
            // After the bubble's first full run, it loops only over its last three frames.
            if (this.bubble.sequenceIndex == 0) {
                this.bubble.sequenceIndex = this.bubble.getFrameCount() - 3;
            }
        }

    }

    private void drawActionOption() {
        this.drawActionMenu();
    }

    private void drawTraining() {
        this.drawBase();
        // The animation advances every second frame until it reaches its last frame; the result is
        // then applied once and the room requested.
        if (character.sequenceIndex != character.getFrameCount() - 1) {
            if (this.stateTimer % 2 == 0) {
                character.nextFrame();
            }
        } else {
            // Stat 2 gains 1 (normal) or 3 (strong) plus the mood modifier, never below 0. Mood
            // drops 10 or 30. trainStat's result marks a level-up for the room.
            this.statChange[0] = 2;
            if (!this.strongMode) {
                this.statChange[1] = (byte)(1 + this.pet.getMoodModifier());
                if (this.statChange[1] <= 0) {
                    this.statChange[1] = 0;
                }

                this.levelUps[1] = this.pet.trainStat(this.statChange[0], this.statChange[1]);
                this.pet.trainStat(4, -10);
            } else {
                this.statChange[1] = (byte)(3 + this.pet.getMoodModifier());
                if (this.statChange[1] <= 0) {
                    this.statChange[1] = 0;
                }

                this.levelUps[1] = this.pet.trainStat(this.statChange[0], this.statChange[1]);
                this.pet.trainStat(4, -30);
            }

            this.stateChangePending = true;
            this.nextState = 1;
            this.stateTimer = 0;
        }

        if (this.stateTimer++ > 30000) {
            this.stateTimer = 0;
        }

    }

    private void drawPrayer() {
        this.drawBase();
        this.prayEffect.paint(this.g);
        // The character and the effect both advance every second frame; when the effect wraps to
        // frame 0 it is hidden, which ends the loop below.
        if (this.stateTimer % 2 == 0) {
            character.nextFrame();
            this.prayEffect.nextFrame();
            if (this.prayEffect.sequenceIndex == 0) {
                this.prayEffect.visible = false;
            }
        }

        if (!this.prayEffect.visible) {
            // After the effect is gone the result is applied only when the character animation has
            // wrapped to frame 0, so the pose finishes first. Granted prayers raise stat 3 by 1
            // (normal) or 2 (strong) plus the mood modifier, never below 0; mood then drops 5 or
            // 10.
            if (character.sequenceIndex == 0) {
                if (!this.strongMode) {
                    if (this.prayerGranted) {
                        this.statChange[0] = 3;
                        this.statChange[1] = (byte)(1 + this.pet.getMoodModifier());
                        if (this.statChange[1] <= 0) {
                            this.statChange[1] = 0;
                        }
                    } else if (!this.prayerGranted) {
                        // An ungranted prayer reports index 5, so no popup is shown and nothing is
                        // added.
                        this.statChange[0] = 5;
                        this.statChange[1] = 0;
                    }

                    this.levelUps[2] = this.pet.trainStat(this.statChange[0], this.statChange[1]);
                    this.pet.trainStat(4, -5);
                } else {
                    if (this.prayerGranted) {
                        this.statChange[0] = 3;
                        this.statChange[1] = (byte)(2 + this.pet.getMoodModifier());
                        if (this.statChange[1] <= 0) {
                            this.statChange[1] = 0;
                        }
                    } else if (!this.prayerGranted) {
                        this.statChange[0] = 5;
                        this.statChange[1] = 0;
                    }

                    this.levelUps[2] = this.pet.trainStat(this.statChange[0], this.statChange[1]);
                    this.pet.trainStat(4, -10);
                }

                this.stateChangePending = true;
                this.nextState = 1;
                this.stateTimer = 0;
            }
        } else if (character.sequenceIndex == 27 && !this.strongMode) {
            character.sequenceIndex = 6;
        } else if (character.sequenceIndex == 44 && this.strongMode) {
            character.sequenceIndex = 4;
        }

        if (this.stateTimer++ > 30000) {
            this.stateTimer = 0;
        }

    }

    private void drawPlay() {
        this.drawBase();
        // Stat 1 gains 1 (normal) or 3 (strong) plus the mood modifier, never below 0, once the
        // animation reaches its last frame; this activity leaves mood unchanged.
        if (this.stateTimer % 2 == 0) {
            if (character.sequenceIndex != character.getFrameCount() - 1) {
                character.nextFrame();
            } else {
                if (!this.strongMode) {
                    this.statChange[0] = 1;
                    this.statChange[1] = (byte)(1 + this.pet.getMoodModifier());
                    if (this.statChange[1] <= 0) {
                        this.statChange[1] = 0;
                    }
                } else {
                    this.statChange[0] = 1;
                    this.statChange[1] = (byte)(3 + this.pet.getMoodModifier());
                    if (this.statChange[1] <= 0) {
                        this.statChange[1] = 0;
                    }
                }

                this.levelUps[0] = this.pet.trainStat(this.statChange[0], this.statChange[1]);
                this.stateChangePending = true;
                this.nextState = 1;
                this.stateTimer = 0;
            }
        }

        if (this.stateTimer++ > 30000) {
            this.stateTimer = 0;
        }

    }

    private void drawSleep() {
        this.drawBase();
        // Walking steps 0 and 2 advance the character every frame; the animation steps 1 and 3
        // advance every second frame.
        if (this.sleepStep == 0) {
            character.nextFrame();
        } else if (this.sleepStep == 1) {
            if (this.stateTimer % 2 == 0) {
                character.nextFrame();
            }
        } else if (this.sleepStep == 2) {
            // Pillow and quilt are painted after drawBase has drawn the character, so they cover
            // the pet in the bed.
            if (this.pillow == null) {
                this.pillow = SpriteLoader.loadSprite("/pillow.png");
            }

            if (this.quilt == null) {
                this.quilt = SpriteLoader.loadSprite("/bedquilt.png");
            }

            this.pillow.setPosition(roomBackground.getX() + 313, roomBackground.getY() + 222);
            this.pillow.paint(this.g);
            this.quilt.setPosition(roomBackground.getX() + 173, roomBackground.getY() + 220);
            this.quilt.paint(this.g);
            character.nextFrame();
        } else if (this.sleepStep == 3) {
            if (this.stateTimer % 2 == 0) {
                character.nextFrame();
            }
        } else if (this.sleepStep == 4 && this.fade != null) {
            this.fade.paint(this.g);
            this.fade.nextFrame();
            if (this.fade.sequenceIndex == 0) {
                this.fade.sequenceIndex = character.getFrameCount() - 1;
                if (this.drawHint()) {
                    ++this.sleepStep;
                } else {
                    this.pauseCount = 1;
                }
            }
        }

        if (this.stateTimer++ > 30000) {
            this.stateTimer = 0;
        }

    }

    private void drawSystemMenu() {
        this.drawBase();
        this.bubble.setPosition(character.x + (character.getWidth() - this.bubble.getWidth()) / 2, character.y - this.bubble.getHeight());
        this.bubble.paint(this.g);
        // Same opening as the action menu: icon frames up to 8 play first, then entry 0 is
        // selected; the selected icon is systemIndex + 9.
        if (this.systemIndex != -1) {
            this.nameFrame.setPosition(character.x + (character.getWidth() - this.nameFrame.getWidth()) / 2, character.y - this.nameFrame.getHeight() / 2);
            this.nameFrame.paint(this.g);
            this.menuName.setFrame(this.systemIndex);
            this.menuName.setPosition(this.nameFrame.getX() + (this.nameFrame.getWidth() - this.menuName.getWidth()) / 2, this.nameFrame.getY() + (this.nameFrame.getHeight() - this.menuName.getHeight()) / 2);
            this.menuName.paint(this.g);
            this.menuIcon.sequenceIndex = this.systemIndex + 9;
        }

        this.menuIcon.setPosition(this.bubble.x, this.bubble.y);
        this.menuIcon.paint(this.g);
        if (this.stateTimer++ > 0) {
            if (this.menuIcon.sequenceIndex <= 7) {
                this.menuIcon.nextFrame();
            } else if (this.menuIcon.sequenceIndex == 8) {
                this.systemIndex = 0;
            }

            this.bubble.nextFrame();
            this.nameFrame.nextFrame();
            this.stateTimer = 0;
            if (this.bubble.sequenceIndex == 0) {
                this.bubble.sequenceIndex = this.bubble.getFrameCount() - 3;
            }
        }

    }

    private void drawStatus() {
        this.drawBase();
        // The status bubble sits 10 pixels lower than the menu bubbles.
        this.bubble.setPosition(character.x + (character.getWidth() - this.bubble.getWidth()) / 2, character.y - this.bubble.getHeight() + 10);
        this.bubble.paint(this.g);
        this.skillNames.setPosition(this.bubble.x + 16, this.bubble.y + (this.bubble.getHeight() - this.skillNames.getHeight()) / 2);
        this.skillNames.paint(this.g);
        // One row per stat 1 to 3. The fill loop draws the start piece at step 1 and a middle
        // piece for each later step while the stat is at least the step, up to 9; stat 4 gives a
        // start piece and three middle pieces. The end cap goes at stat × middle width − 1 pixels
        // from the bar's start.
        for(byte row = 0; row < 3; ++row) {
            this.skillBar.setPosition(this.skillNames.getX() + this.skillNames.getWidth() + 10, this.skillNames.getY() + this.skillNames.getHeight() / 4 * (row + 1) + 3);
            this.skillBar.paint(this.g);
            for(byte step = 0; step < 10 && this.pet.getStat(row + 1) >= step; ++step) {
                if (step == 1) {
                    this.skillBarFill[0].setPosition(this.skillBar.getX(), this.skillBar.getY());
                    this.skillBarFill[0].paint(this.g);
                } else if (step > 1) {
                    this.skillBarFill[1].setPosition(this.skillBarFill[0].getX() + this.skillBarFill[0].getWidth() + (step - 2) * this.skillBarFill[1].getWidth(), this.skillBarFill[0].getY());
                    this.skillBarFill[1].paint(this.g);
                }
            }

            this.skillBarEnd.setPosition(this.skillBar.getX() + this.pet.getStat(row + 1) * this.skillBarFill[1].getWidth() - 1, this.skillBar.getY() + (this.skillBar.getHeight() - this.skillBarEnd.getHeight()) / 2);
            this.skillBarEnd.paint(this.g);
            // The training count selects one of the four level frames.
            this.skillLevel.setFrame(this.pet.getTrainingCount(row + 1));
            this.skillLevel.setPosition(this.skillBar.getX() + this.skillBar.getWidth() + 5, this.skillBar.getY());
            this.skillLevel.paint(this.g);
        }

        this.nameLine.setPosition(this.skillNames.getX() + 65, this.skillNames.getY() + 2);
        // The cap is drawn right to left from a point two digit-widths past the line's end. Stat 0
        // is then drawn ending just left of the line, so it reads as value / cap.
        this.skillNumber.setPosition(this.nameLine.getX() + this.nameLine.getWidth() + this.skillNumber.getWidth() * 2, this.nameLine.getY());
        drawNumber(this.skillNumber, this.pet.statCap, this.g);
        this.nameLine.paint(this.g);
        this.skillNumber.setPosition(this.nameLine.getX() - this.skillNumber.getWidth(), this.nameLine.getY());
        drawNumber(this.skillNumber, (short)this.pet.getStat(0), this.g);
        if (this.stateTimer++ > 0) {
            this.bubble.nextFrame();
            this.stateTimer = 0;
            if (this.bubble.sequenceIndex == 0) {
                this.bubble.sequenceIndex = this.bubble.getFrameCount() - 3;
            }
        }

    }

    private void drawVolume() {
        this.drawSystemMenu();
        this.musicBar.setPosition(this.bubble.x + (this.bubble.getWidth() - this.musicBar.getWidth()) / 2, this.bubble.y);
        this.musicBar.paint(this.g);
        // One segment per 20 volume, each using its own frame; for example, volume 60 draws frames
        // 0, 1 and 2.
        if (MainCanvas.volume > 0) {
            for(byte level = 0; level < MainCanvas.volume / 20; ++level) {
                this.volumeBar.setFrame(level);
                this.volumeBar.setPosition(this.musicBar.getX() + level * this.volumeBar.getWidth() + 25, this.musicBar.getY() + 13);
                this.volumeBar.paint(this.g);
            }
        }

    }

    private void drawOptions() {
        this.drawBase();
        // Nothing is drawn until updateOptions has loaded the page, which happens on the first
        // frame.
        if (this.optionPage != null) {
            this.optionFrame.paint(this.g);
            this.optionPage.paint(this.g);
        }

    }

    private void releaseState() {
        // Called while state still holds the old value. It drops what the old state used, but
        // keeps sprites that nextState goes on using.
        switch(this.state) {
            case 1:
                // Leaving the room cancels any popup, stops the scroll and drops the idle effects.
                this.statChange[0] = 5;
                this.popupTimer = 0;
                this.scrollSpeed = 0;
                effects[0] = null;
                effects[1] = null;
                return;
            case 2:
                // The bubble and icon survive the move to the option screen (10) so its animation
                // continues. The character survives moves to 10, 1 and 5; for any other state its
                // position is saved and the sprite dropped, so the activity can load its own.
                if (this.nextState != 10) {
                    this.bubble = null;
                    this.menuIcon = null;
                }

                if (this.nextState != 10 && this.nextState != 1 && this.nextState != 5) {
                    this.targetX = character.x;
                    this.targetY = character.y;
                    character = null;
                }

                this.nameFrame = null;
                this.menuName = null;
                // All four idle timers restart from one shared random value after the menu closes.
                short start = (short)(Math.abs(this.random.nextInt()) % 70);
                this.sleepTimer = start;
                this.yawnTimer = start;
                this.walkTimer = start;
                this.behaviorTimer = start;
                this.hint = null;
                this.hintBackground = null;
                return;
            case 3:
                // Each activity saves its final position so the next loaded sprite appears at the
                // same spot.
                this.targetX = character.x;
                this.targetY = character.y;
                character = null;
                return;
            case 4:
                this.targetX = character.x;
                this.targetY = character.y;
                character = null;
                this.prayEffect = null;
                return;
            case 5:
                this.targetX = character.x;
                this.targetY = character.y;
                character = null;
                return;
            case 6:
                this.targetX = character.x;
                this.targetY = character.y;
                character = null;
                return;
            case 7:
                this.hint = null;
                this.hintBackground = null;
                return;
            case 8:
            default:
                return;
            case 9:
                this.systemIndex = -1;
                // Going to the volume screen (12) keeps all the system menu sprites, because
                // drawVolume draws the system menu underneath.
                if (this.nextState != 12) {
                    this.bubble = null;
                    this.menuIcon = null;
                    this.nameFrame = null;
                    this.menuName = null;
                }

                this.behaviorTimer = (short)(Math.abs(this.random.nextInt()) % 70);
                return;
            case 10:
                // From the option screen, the character is dropped only for an activity. Going
                // back to state 2 keeps the bubble, icon and frame, but menuName always goes
                // because state 2 needs the names sprite instead of the cost sprite.
                if (this.nextState != 1 && this.nextState != 2) {
                    this.targetX = character.x;
                    this.targetY = character.y;
                    character = null;
                }

                if (this.nextState != 2) {
                    this.bubble = null;
                    this.menuIcon = null;
                    this.nameFrame = null;
                }

                this.menuName = null;
                this.hint = null;
                this.hintBackground = null;
                return;
            case 11:
                this.bubble = null;
                this.menuIcon = null;
                this.nameFrame = null;
                this.menuName = null;
                this.behaviorTimer = (short)(Math.abs(this.random.nextInt()) % 70);
                return;
            case 12:
                this.bubble = null;
                this.menuIcon = null;
                this.nameFrame = null;
                this.menuName = null;
                this.behaviorTimer = (short)(Math.abs(this.random.nextInt()) % 70);
                return;
            case 13:
                this.optionFrame = null;
                this.optionPage = null;
                // The options screen always restarts at page 0.
                this.optionPageIndex = 0;
        }

    }

    private void centerOnCharacter(AnimSprite sprite) {
        this.targetX = sprite.x;
        // targetX is clamped so centring it never shows past either end of the background. The
        // view then moves one fifth of the remaining distance to centerX per frame; for example,
        // deltaX 50 moves 10, then 8, and so on. Integer division stops the movement when less
        // than 5 pixels remain.
        if (this.targetX < roomBackground.getX() + (this.screenWidth - sprite.getWidth()) / 2) {
            this.targetX = roomBackground.getX() + (this.screenWidth - sprite.getWidth()) / 2;
        } else if (this.targetX > roomBackground.getX() + roomBackground.getWidth() - this.screenWidth + (this.screenWidth - sprite.getWidth()) / 2) {
            this.targetX = roomBackground.getX() + roomBackground.getWidth() - this.screenWidth + (this.screenWidth - sprite.getWidth()) / 2;
        }

        this.deltaX = this.centerX - this.targetX;
        roomBackground.move(this.deltaX / this.scaleDivisor, 0);
        character.move(this.deltaX / this.scaleDivisor, 0);
    }

    private void startFade() {
        // The fade is created once at the room's corner; drawSleep plays it forward.
        if (this.fade == null) {
            this.fade = AnimSprite.load("act_black", "/newsprite/");
            this.fade.setPosition(this.roomX, this.roomY);
        }

    }

    private void updateFade() {
        // Called only while fadePending is set, so fade was set up by startFade and finishSleep.
        if (this.fade.sequenceIndex == 0) {
            this.fadePending = false;
            this.fade = null;
        }

    }

    private void updateActionName() {
        // The frame is the energy cost from handleActionOptionKey minus one: training costs 3 or 5
        // and shows frame 2 or 4, play 1 or 3 shows 0 or 2, prayer 2 or 4 shows 1 or 3, and the
        // last entry 2 or 3 shows 1 or 2.
        if (this.actionIndex == 0) {
            if (this.strongMode) {
                this.menuName.setFrame(4);
            } else {
                this.menuName.setFrame(2);
            }
        } else if (this.actionIndex == 2) {
            if (!this.strongMode) {
                this.menuName.setFrame(0);
            } else {
                this.menuName.setFrame(2);
            }
        } else if (this.actionIndex == 3) {
            if (!this.strongMode) {
                this.menuName.setFrame(1);
            } else {
                this.menuName.setFrame(3);
            }
        } else if (this.actionIndex == 5) {
            if (!this.strongMode) {
                this.menuName.setFrame(1);
            } else {
                this.menuName.setFrame(2);
            }
        }

    }

    private void drawStatChange(byte[] change) {
        // The popup starts 20 pixels below the character's top and rises one pixel per frame for
        // 19 frames. Stats 0..3 show a sign icon and one digit, using skillNumber frame change[1],
        // so amounts 0..9 can be shown. Stat 4 shows only the arrow.
        if (this.popupTimer < 19) {
            this.statName.setFrame(change[0]);
            this.statName.setPosition(character.x - this.statName.getWidth() - this.skillNumber.getWidth() - 3, character.y - this.popupTimer + 20);
            this.statName.paint(this.g);
            if (change[0] < 4) {
                this.statChangeIcons[0].setPosition(this.statName.getX() + this.statName.getWidth(), this.statName.getY() + (this.statName.getHeight() - this.statChangeIcons[0].getHeight()) / 2);
                this.statChangeIcons[0].paint(this.g);
                this.skillNumber.setFrame(change[1]);
                this.skillNumber.setPosition(this.statChangeIcons[0].getX() + this.statChangeIcons[0].getWidth(), this.statChangeIcons[0].getY() + (this.statChangeIcons[0].getHeight() - this.skillNumber.getHeight()) / 2);
                this.skillNumber.paint(this.g);
            } else if (change[0] == 4) {
                this.statChangeIcons[1].setPosition(this.statName.getX() + this.statName.getWidth(), this.statName.getY() + (this.statName.getHeight() - this.statChangeIcons[1].getHeight()) / 2);
                this.statChangeIcons[1].paint(this.g);
            }

            ++this.popupTimer;
        } else {
            // Writing index 5 back ends the popup, so drawRoom stops calling this.
            change[0] = 5;
            change[1] = 0;
            this.popupTimer = 0;
        }

    }

    private void finishSleep() {
        // Sleep raises mood by 10, refills energy to the growth stage value and advances the day;
        // after day 14 the loop ends and GameLoop.scene 9 follows.
        this.pet.trainStat(4, 10);
        this.pet.energy = this.pet.getGrowthStage();
        if (++this.pet.day > 14) {
            this.finished = true;
            GameLoop.scene = 9;
        }

        // Stats and training counts go through MainCanvas.skillExp and skillLevel, the same arrays
        // the resuming constructor reads.
        for(byte index = 0; index < 5; ++index) {
            MainCanvas.skillExp[index] = this.pet.getStat(index);
            MainCanvas.skillLevel[index] = this.pet.getTrainingCount(index);
        }

        // Every frame that reaches step 5 saves stats, training counts, question state, question
        // count, question set and day.
        MainCanvas.gameData.saveSkillExp(MainCanvas.skillExp);
        MainCanvas.gameData.saveSkillLevel(MainCanvas.skillLevel);
        MainCanvas.gameData.saveAssignQA(MainCanvas.assignedQuestions);
        MainCanvas.gameData.saveQuKnow(MainCanvas.knownQuestions);
        MainCanvas.gameData.saveOther(MainCanvas.questionCount, MainCanvas.questionSet, this.pet.day);
        this.targetX = character.x;
        this.targetY = character.y;
        character = null;
        // The room then plays the fade backward from its last frame; startFade has created it in
        // step 4.
        this.fadePending = true;
        this.sleepStep = 0;
        this.stateChangePending = true;
        this.nextState = 1;
        this.fade.sequenceIndex = this.fade.getFrameCount() - 1;
    }

    private void checkQuestions() {
        // The quiz stays open while questionCount is below the known-questions array length minus
        // 20. For example, with a length of 100 it is open up to count 79.
        if (MainCanvas.knownQuestions.length - 20 > MainCanvas.questionCount) {
            this.questionsExhausted = false;
        } else {
            this.questionsExhausted = true;
        }

    }

    private void drawBase() {
        // Painted back to front: room, sky 46 pixels below its top, ball, character, both icons,
        // day label, mood icon and status bar. Anything painted later covers what came before.
        roomBackground.paint(this.g);
        skyBackground.setPosition(roomBackground.getX(), roomBackground.getY() + 46);
        skyBackground.paint(this.g);
        ballSprite.setPosition(roomBackground.getX() + 255, roomBackground.getY() + 152);
        ballSprite.paint(this.g);
        character.paint(this.g);
        this.systemIcon.paint(this.g);
        this.backIcon.paint(this.g);
        this.dayLabel.paint(this.g);
        // Mood 71 or more shows frame 1, 30 to 70 frame 0, and 0 to 29 frame 2; a negative mood
        // keeps the previous frame.
        if (this.pet.getStat(4) >= 71) {
            this.moodIcon.setFrame(1);
        } else if (this.pet.getStat(4) >= 30) {
            this.moodIcon.setFrame(0);
        } else if (this.pet.getStat(4) >= 0) {
            this.moodIcon.setFrame(2);
        }

        this.moodIcon.paint(this.g);
        this.drawStatusBar();
    }

    // draws up to three digits right to left, starting at the sprite's position
    private static void drawNumber(Sprite sprite, short value, Graphics graphics) {
        // Each extra digit moves the sprite one width left, so callers set the position again
        // before each call. For example, 205 draws 5, then 0 (205 / 10 is not 0), then 2.
        sprite.setFrame(value % 10);
        sprite.paint(graphics);
        if (value / 10 != 0) {
            sprite.setFrame(value % 100 / 10);
            sprite.setPosition(sprite.getX() - sprite.getWidth(), sprite.getY());
            sprite.paint(graphics);
        }

        if (value / 100 != 0) {
            sprite.setFrame(value / 100);
            sprite.setPosition(sprite.getX() - sprite.getWidth(), sprite.getY());
            sprite.paint(graphics);
        }

    }

    // each icon holds four points of vigor
    private static void drawVigorIcons(Sprite sprite, Graphics graphics, byte vigor, byte count) {
        for(byte index = 0; index < count; ++index) {
            // Full icons use frame 4, a partly filled icon uses vigor % 4 and an empty one frame
            // 0. For example, vigor 6 over 3 icons draws frames 4, 2 and 0.
            if (index * 4 + 4 <= vigor) {
                sprite.setFrame(4);
            } else if (vigor < index * 4 + 4 && vigor > index * 4) {
                sprite.setFrame(vigor % 4);
            } else {
                sprite.setFrame(0);
            }

            sprite.setPosition(MainCanvas.offsetX + 4 + (sprite.getWidth() + 1) * index, MainCanvas.offsetY + 4);
            sprite.paint(graphics);
        }

    }

    private void bounceIcon(Sprite sprite) {
        // One offset per frame, so a bounce lasts four frames and stops with the index at 4, the
        // idle value the key handlers test.
        if (this.iconOffsetIndex < this.iconOffsets.length) {
            sprite.move(0, this.iconOffsets[this.iconOffsetIndex]);
            ++this.iconOffsetIndex;
        }

    }

    private boolean drawHint() {
        // Draws for 19 calls, then resets popupTimer and returns true on the 20th. The image is
        // loaded once and stays until releaseState drops it.
        if (this.popupTimer < 19) {
            if (this.hint == null) {
                // Menus (2 and 10) show the read hint when questions are exhausted, the sleep hint
                // when energy is 0, and otherwise the vigor hint. Bedtime (7) shows the hint for
                // the current day; other states show none.
                if (this.state != 2 && this.state != 10) {
                    if (this.state == 7) {
                        this.hint = SpriteLoader.loadSprite("/hint/hint_" + this.pet.day + ".png");
                    }
                } else if (this.questionsExhausted) {
                    this.hint = SpriteLoader.loadSprite("/hint/hint_read.png");
                } else {
                    this.hint = SpriteLoader.loadSprite("/hint/hint_vigor.png");
                    if (this.pet.energy == 0) {
                        this.hint = SpriteLoader.loadSprite("/hint/hint_sleep.png");
                    }
                }
            }

            if (this.hintBackground == null && this.hint != null) {
                this.hintBackground = SpriteLoader.loadSprite("/hint/hint_bg.png");
                if (this.state != 2 && this.state != 10) {
                    if (this.state == 7) {
                        this.hintBackground.setPosition(this.roomX + (this.screenWidth - this.hintBackground.getWidth()) / 2, this.roomY + (this.screenHeight - this.hintBackground.getHeight()) / 2);
                    }
                } else {
                    this.hintBackground.setPosition(this.roomX + 33, this.roomY + 38);
                }
            }

            if (this.hint != null) {
                this.hintBackground.paint(this.g);
                this.hint.setPosition(this.hintBackground.getX(), this.hintBackground.getY());
                this.hint.paint(this.g);
            }

            if (this.state == 7) {
                // At bedtime the save sprite blinks frame 0 on every second call for the first 14
                // calls, then stays on frame 1.
                if (this.popupTimer < 14) {
                    this.saveSprite.setFrame(0);
                    if (this.popupTimer % 2 == 0) {
                        if (this.saveSprite.isVisible()) {
                            this.saveSprite.setVisible(false);
                        } else {
                            this.saveSprite.setVisible(true);
                        }
                    }
                } else {
                    this.saveSprite.setVisible(true);
                    this.saveSprite.setFrame(1);
                }

                this.saveSprite.paint(this.g);
            }

            ++this.popupTimer;
            return false;
        }

        this.popupTimer = 0;
        return true;
    }

    private void drawStatusBar() {
        // The day number is drawn right-aligned against the day label. Energy and the growth stage
        // are drawn on either side of the vigor line, followed by pet.getLevel() vigor icons.
        this.dayNumber.setPosition(this.dayLabel.getX() - this.dayNumber.getWidth(), this.dayLabel.getY() + this.dayLabel.getHeight() - this.dayNumber.getHeight());
        drawNumber(this.dayNumber, this.pet.day, this.g);
        this.vigorNumber.setPosition(this.vigorLine.getX() - this.vigorNumber.getWidth(), this.vigorLine.getY());
        drawNumber(this.vigorNumber, (short)this.pet.energy, this.g);
        this.vigorLine.paint(this.g);
        this.vigorNumber.setPosition(this.vigorLine.getX() + this.vigorNumber.getWidth() + this.vigorLine.getWidth(), this.vigorLine.getY());
        drawNumber(this.vigorNumber, (short)this.pet.getGrowthStage(), this.g);
        drawVigorIcons(this.vigorIcon, this.g, this.pet.energy, this.pet.getLevel());
    }

    private static byte pause(byte tenths) {
        int millis;
        // Tenths of a second become milliseconds, and zero skips the sleep. Returning 0 lets
        // render clear pauseCount in the same assignment.
        if ((millis = tenths * 100) != 0) {
            try {
                Thread.sleep((long)millis);
            } catch (Exception e) {
            }
        }

        return 0;
    }
}
