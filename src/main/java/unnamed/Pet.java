/*
 * Holds a pet's stats, training progress and wandering state, and drives the shared
 * RoomScreen.character sprite shown in the room. Stats 1 to 3 count up to 10 and roll over into
 * training counts, up to three each. trainStat keeps stat 4 between 0 and 100, and stat 4 sets
 * walk speed, walk animation and the training bonus; stat 0 collects food. updateBehavior moves
 * the sprite at random and turns it away from edges found by clampPosition. The load methods
 * create a sprite only while RoomScreen.character is null, so a caller must clear it before
 * switching animations.
 */
package unnamed;

import java.util.Random;

public final class Pet {
    private short screenWidth;
    /**
     * Shared frame counter for the animation methods; each one divides it by 2 or 3 to slow the
     * sprite and resets it to 0 when the animation ends.
     */
    public byte frame;
    /**
     * Passes left in the current random move; 0 means updateBehavior picks a new move on its next
     * call.
     */
    private byte actionTimer;
    private byte moveX;
    private byte moveY;
    private byte stepX;
    private byte stepY;
    /**
     * Edge code from the last clamp (same codes as clampPosition), used to flip the next move away
     * from that edge.
     */
    private byte pendingTurn;
    /**
     * Set when pose 2 is given for a move with positive x, and cleared when pose 0 is given for
     * negative x.
     */
    public boolean facingLeft;
    private byte stageIndex;
    /**
     * Index 0 is food, 1 to 3 are trained stats, and 4 is the stat that picks speed, walk
     * animation and training bonus; it starts at 70.
     */
    private byte[] stats = new byte[5];
    private byte[] trainingCounts = new byte[5];
    private short totalFood;
    /**
     * 4, 8, 12 or 16 once updateGrowthStage has run, and 0 before that.
     */
    private byte growthLevel;
    public byte energy;
    public short score;
    public short posY = 120;
    // the day of the 14 in the room, 1 for a new game
    public short day;
    /**
     * The most questions a player can learn, drawn beside stat 0: checkQuestions stops the quizzes
     * 20 short of the question count.
     */
    public short statCap = (short)(MainCanvas.knownQuestions.length - 20);
    public Random random = new Random();
    private int deltaX;
    private int deltaY;

    public Pet(short screenX, short screenY, short screenWidth, short screenHeight) {
        this.screenWidth = screenWidth;
        this.stats[4] = 70;
    }

    /**
     * Maps the training count of stat 2 to 4 per count plus 4, so 0 gives 4 and 3 gives 16; any
     * other count leaves growthLevel as it was.
     */
    public final void updateGrowthStage() {
        if (this.getTrainingCount(2) == 0) {
            this.growthLevel = 4;
        } else if (this.getTrainingCount(2) == 1) {
            this.growthLevel = 8;
        } else if (this.getTrainingCount(2) == 2) {
            this.growthLevel = 12;
        } else {
            if (this.getTrainingCount(2) != 3) return;
            this.growthLevel = 16;
        }
    }

    public final byte getGrowthStage() {
        this.updateGrowthStage();
        return this.growthLevel;
    }

    /**
     * Reads growthLevel as last set, so call getGrowthStage first for a fresh value. Worked
     * through: 4 gives 4/4+1=2, less 1 for a nonzero multiple of 4, so 1; 8 gives 2, 12 gives 3,
     * 16 gives 4, and 0 gives 1.
     */
    public final byte getLevel() {
        stageIndex = (byte)(this.growthLevel / 4 + 1);
        if (this.growthLevel % 4 == 0 && this.growthLevel != 0) {
            stageIndex = (byte)(stageIndex - 1);
        }
        return stageIndex;
    }

    /**
     * Copies the first five values; a shorter array throws an index exception.
     */
    public final void setStats(byte[] array) {
        for (byte i = 0; i < this.stats.length; i = (byte)(i + 1)) {
            this.stats[i] = array[i];
        }
    }

    public final void setTrainingCounts(byte[] array) {
        for (byte i = 0; i < this.trainingCounts.length; i = (byte)(i + 1)) {
            this.trainingCounts[i] = array[i];
        }
    }

    /**
     * Returns true only when a stat in 1 to 3 reaches 10 and earns a training count; other indexes
     * always return false.
     */
    public final boolean trainStat(int index, int incValue) {
        if (index == 0) {
            this.addFood(incValue);
            return false;
        }
        if (index > 0 && index < 4) {
            if (this.trainingCounts[index] < 3) {
                // The gain is incValue plus the mood modifier (-1, 0 or 1). Example: stat 8,
                // incValue 3 and modifier 1 give 12, so the stat becomes 2 and its count rises by
                // one.
                this.stats[index] = (byte)(this.stats[index] + incValue + this.getMoodModifier());
                if (this.stats[index] >= 10) {
                    this.stats[index] = (byte)(this.stats[index] - 10);
                    trainingCounts[index] = (byte)(trainingCounts[index] + 1);
                    // On the third count the stat is pinned at 9, and every later call keeps it at
                    // 9.
                    if (this.trainingCounts[index] == 3) {
                        this.stats[index] = 9;
                    }
                    return true;
                }
            } else {
                this.stats[index] = 9;
            }
            return false;
        } else if (index == 4) {
            // Stat 4 is clamped to 0..100: 95 plus 10 gives 100, and 5 minus 10 gives 0.
            if (this.stats[index] + incValue > 100) {
                this.stats[index] = 100;
                return false;
            } else if (this.stats[index] + incValue < 0) {
                this.stats[index] = 0;
                return false;
            } else {
                this.stats[index] = (byte)(this.stats[index] + incValue);
                return false;
            }
        } else {
            return false;
        }
    }

    public final byte getStat(int index) {
        return this.stats[index];
    }

    public final byte getTrainingCount(int index) {
        return this.trainingCounts[index];
    }

    /**
     * Food goes into stat 0, which wraps past 127 as a byte, and into the running short total.
     */
    private void addFood(int value) {
        this.stats[0] = (byte)(this.stats[0] + value);
        this.totalFood = (short)(this.totalFood + value);
    }

    /**
     * Sets up an 18-pass move of 4 per pass in y with no x step, and clears any pending turn.
     */
    public final void resetBehavior() {
        this.actionTimer = 18;
        this.moveX = 0;
        this.moveY = 4;
        this.pendingTurn = 0;
    }

    public final boolean updateBehavior(byte behaviorId) {
        if (this.actionTimer == 0) {
            // Step size follows stat 4: 71 or more gives 4, 30 to 70 gives 3, and below 30 gives
            // 2.
            int maxStep = (this.stats[4] >= 71 ? 4 : (this.stats[4] >= 30 ? 3 : 2));
            // The move lasts 0, 12, 24 or 36 passes.
            this.actionTimer = (byte)(Math.abs(this.random.nextInt()) % 4 * 12);
            // nextInt can be negative, so moveX falls from -maxStep to maxStep; maxStep 3 gives -3
            // to 3.
            this.moveX = (byte)(this.random.nextInt() % (maxStep + 1));
            if (this.moveX == 0) {
                // With no x step, moveY is -maxStep, 0 or maxStep; 0 cancels the move by zeroing
                // the timer.
                this.moveY = (byte)(this.random.nextInt() % 2 * maxStep);
                if (this.moveY == 0) {
                    this.actionTimer = 0;
                }
            } else if (this.moveX < 0) {
                // With an x step, y takes the rest so that |x|+|y| equals maxStep, on a random
                // side: maxStep 4 and moveX -1 give moveY 3 or -3.
                if (Math.abs(this.random.nextInt()) % 2 == 0) {
                    this.moveY = (byte)((this.moveX + maxStep) * -1);
                } else {
                    this.moveY = (byte)(this.moveX + maxStep);
                }
            } else if (this.moveX > 0) {
                if (Math.abs(this.random.nextInt()) % 2 == 0) {
                    this.moveY = (byte)((this.moveX - maxStep) * -1);
                } else {
                    this.moveY = (byte)(this.moveX - maxStep);
                }
            }
            // The last edge hit flips the matching component away from it: top makes y positive,
            // right makes x negative, bottom makes y negative, and left makes x positive.
            if (this.pendingTurn == 1) {
                if (this.moveY < 0) {
                    this.moveY = (byte)(-this.moveY);
                }
            } else if (this.pendingTurn == 2) {
                if (this.moveX > 0) {
                    this.moveX = (byte)(-this.moveX);
                }
            } else if (this.pendingTurn == 3) {
                if (this.moveY > 0) {
                    this.moveY = (byte)(-this.moveY);
                }
            } else if (this.pendingTurn == 4) {
                if (this.moveX < 0) {
                    this.moveX = (byte)(-this.moveX);
                }
            }
            this.pendingTurn = 0;
            // The pose changes only when the x direction flips: pose 0 for negative x, pose 2 for
            // positive x.
            if (this.moveX < 0) {
                if (this.facingLeft) {
                    RoomScreen.character.pose = 0;
                    this.facingLeft = false;
                }
            } else if (this.moveX > 0 && !this.facingLeft) {
                RoomScreen.character.pose = 2;
                this.facingLeft = true;
            }
        }
        if (this.actionTimer > 0) {
            RoomScreen.character.move(this.moveX, this.moveY);
            RoomScreen.character.nextFrame();
            this.actionTimer = (byte)(this.actionTimer - 1);
        }
        // Clamping runs on every pass, even while standing still, and its edge code becomes the
        // next pendingTurn.
        this.pendingTurn = this.clampPosition();
        // For behavior ids 2, 9, 10 and 12 the top limit is 120 below the room top instead of 100,
        // applied only while moving up.
        if ((behaviorId == 2 || behaviorId == 9 || behaviorId == 10 || behaviorId == 12) && RoomScreen.character.y < RoomScreen.roomBackground.getY() + 120 && this.moveY < 0) {
            this.pendingTurn = 1;
            RoomScreen.character.setPosition(RoomScreen.character.x, RoomScreen.roomBackground.getY() + 120);
        }
        // Hitting any edge ends the move at once, so the next call picks a new move turned away
        // from that edge.
        if (this.pendingTurn != 0) {
            this.actionTimer = 0;
        }
        // Returns true when idle: steps are cleared and the sprite goes back to its first frame.
        if (this.actionTimer == 0) {
            this.moveX = 0;
            this.moveY = 0;
            RoomScreen.character.sequenceIndex = 0;
            return true;
        }
        return false;
    }

    /**
     * Only mode 0 acts: two calls per sprite frame, with effects[0] kept in step when present. A
     * 5-frame sprite ends when frame reaches 10, which returns true and resets the counter.
     */
    public final boolean playAnimation(int mode) {
        if (mode == 0) {
            RoomScreen.character.sequenceIndex = this.frame / 2;
            if (RoomScreen.effects[0] != null) {
                RoomScreen.effects[0].sequenceIndex = this.frame / 2;
            }
            this.frame = (byte)(this.frame + 1);
            if (RoomScreen.character.getFrameCount() == this.frame / 2) {
                this.frame = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * effects[1] must be set before this is called. With playOnce it ends like playAnimation.
     * Otherwise it loops: when frame/2 reaches 24, the counter goes back to 10, so sprite frames 5
     * to 23 repeat and false is always returned.
     */
    public final boolean playSleepAnimation(boolean playOnce) {
        RoomScreen.character.sequenceIndex = this.frame / 2;
        RoomScreen.effects[1].sequenceIndex = this.frame / 2;
        this.frame = (byte)(this.frame + 1);
        if (playOnce) {
            if (RoomScreen.character.getFrameCount() == this.frame / 2) {
                this.frame = 0;
                return true;
            }
            return false;
        } else {
            if (24 == this.frame / 2) {
                this.frame = 10;
            }
            return false;
        }
    }

    /**
     * Three calls per sprite frame instead of two; it ends when frame/3 equals the frame count.
     */
    public final boolean playSpecialAnimation() {
        RoomScreen.character.sequenceIndex = this.frame / 3;
        this.frame = (byte)(this.frame + 1);
        if (RoomScreen.character.getFrameCount() == this.frame / 3) {
            this.frame = 0;
            return true;
        }
        return false;
    }

    /**
     * Picks the walk animation with the same stat 4 bands as the step size; a negative stat 4
     * loads nothing.
     */
    public final void startWaitAnimation(int x, int y) {
        if (RoomScreen.character == null) {
            if (this.getStat(4) >= 71) {
                loadSprite(x,y,"wait_walk_happy_a");
            } else if (this.getStat(4) >= 30) {
                loadSprite(x,y,"wait_walk_normal_a");
            } else {
                if (this.getStat(4) < 0) return;
                loadSprite(x,y,"wait_walk_tired_a");
            }
        }
    }

    /**
     * +1 at 71 or more, 0 from 30 to 70, -1 from 0 to 29, and 0 when negative.
     */
    public final byte getMoodModifier() {
        if (this.stats[4] >= 71) {
            return 1;
        }
        if (this.stats[4] >= 30) {
            return 0;
        }
        if (this.stats[4] >= 0) {
            return -1;
        }
        return 0;
    }

    public final void loadSprite(int x, int y, String animId) {
        if (RoomScreen.character == null) {
            RoomScreen.character = AnimSprite.load(animId, "/newsprite/");
            placeSprite(x, y, animId);
        }
    }

    /**
     * Facing follows facingLeft, so a new animation faces the way the last move did.
     */
    private void placeSprite(int x, int y, String animId) {
        RoomScreen.character.name = animId;
        RoomScreen.character.setPosition(x, y);
        if (this.facingLeft) {
            RoomScreen.character.pose = 2;
        } else {
            RoomScreen.character.pose = 0;
        }
    }

    /**
     * Picks one of two variants at random for the given size, under the same null rule as
     * loadSprite.
     */
    public final void loadFitnessSprite(boolean isLarge, int x, int y) {
        if (RoomScreen.character == null) {
            if (!isLarge) {
                if (Math.abs(this.random.nextInt()) % 2 == 0) {
                    RoomScreen.character = AnimSprite.load("act_fitness_s_a", "/newsprite/");
                    placeSprite(x, y, "act_fitness_s_a");
                } else {
                    RoomScreen.character = AnimSprite.load("act_fitness_s_b", "/newsprite/");
                    placeSprite(x, y, "act_fitness_s_b");
                }
            } else if (isLarge) {
                if (Math.abs(this.random.nextInt()) % 2 == 0) {
                    RoomScreen.character = AnimSprite.load("act_fitness_l_a", "/newsprite/");
                    placeSprite(x, y, "act_fitness_l_a");
                } else {
                    RoomScreen.character = AnimSprite.load("act_fitness_l_b", "/newsprite/");
                    placeSprite(x, y, "act_fitness_l_b");
                }
            }
        }
    }

    public final void loadPraySprite(boolean isLarge, int x, int y) {
        if (RoomScreen.character == null) {
            if (!isLarge) {
                RoomScreen.character = AnimSprite.load("act_pray_s", "/newsprite/");
                placeSprite(x, y, "act_pray_s");
            } else if (isLarge) {
                RoomScreen.character = AnimSprite.load("act_pray_l", "/newsprite/");
                placeSprite(x, y, "act_pray_l");
            }
        }
    }

    /**
     * Unlike the other loaders, this sets no sprite name and faces the sprite by where it stands:
     * at or right of the room's middle gives pose 2, left of it pose 0.
     */
    public final void loadEatSprite(boolean isLarge, int x, int y) {
        if (RoomScreen.character == null) {
            String animId = "";
            if (!isLarge) {
                int randInt = Math.abs(this.random.nextInt()) % 2;
                if (randInt == 0) {
                    animId = "act_eat_s_a";
                    RoomScreen.character = AnimSprite.load(animId, "/newsprite/");
                } else if (randInt == 1) {
                    animId = "act_eat_s_b";
                    RoomScreen.character = AnimSprite.load(animId, "/newsprite/");
                }
            } else if (isLarge) {
                int randInt2 = Math.abs(this.random.nextInt()) % 2;
                if (randInt2 == 0) {
                    animId = "act_eat_l_a";
                    RoomScreen.character = AnimSprite.load(animId, "/newsprite/");
                } else if (randInt2 == 1) {
                    animId = "act_eat_l_b";
                    RoomScreen.character = AnimSprite.load(animId, "/newsprite/");
                }
            }
            RoomScreen.character.setPosition(x, y);
            if (RoomScreen.roomBackground.getX() + RoomScreen.roomBackground.getWidth() / 2 <= RoomScreen.character.x) {
                RoomScreen.character.pose = 2;
            } else {
                RoomScreen.character.pose = 0;
            }
        }
    }

    public static boolean isLastFrame() {
        return RoomScreen.character.sequenceIndex == RoomScreen.character.getFrameCount() - 1;
    }

    /**
     * Steps toward the target by about 4 per call, split by the ratio of the distances, and
     * returns true once both distances were 0 at the start of a call.
     */
    public final boolean moveToward(int targetX, int targetY) {
        this.deltaX = RoomScreen.character.x - targetX;
        this.deltaY = RoomScreen.character.y - targetY;
        if (this.deltaX > 0) {
            RoomScreen.character.pose = 0;
        } else if (this.deltaX < 0) {
            RoomScreen.character.pose = 2;
        }
        // Example: deltaX 20 and deltaY 5 give stepX 20/5+1=5, capped at 4, so stepY is 0; deltaX
        // 6 and deltaY 4 give stepX 2 and stepY 2.
        if (Math.abs(this.deltaX) > Math.abs(this.deltaY)) {
            if (this.deltaY != 0) {
                this.stepX = (byte)(Math.abs(this.deltaX) / Math.abs(this.deltaY) + 1);
            } else {
                this.stepX = 4;
            }
            if (this.stepX > 4) {
                this.stepX = 4;
            }
            this.stepY = (byte)(4 - this.stepX);
        } else if (Math.abs(this.deltaY) >= Math.abs(this.deltaX)) {
            if (this.deltaX != 0) {
                this.stepY = (byte)(Math.abs(this.deltaY) / Math.abs(this.deltaX) + 1);
            } else {
                this.stepY = 4;
            }
            if (this.stepY > 4) {
                this.stepY = 4;
            }
            this.stepX = (byte)(4 - this.stepY);
        }
        // Deltas are current minus target, so a positive delta means the target lies the other way
        // and the step is negated.
        if (this.deltaX > 0) {
            this.stepX = (byte)(-this.stepX);
        }
        if (this.deltaY > 0) {
            this.stepY = (byte)(-this.stepY);
        }
        RoomScreen.character.move(this.stepX, this.stepY);
        // Within 3 of the target on an axis, the sprite snaps to it, so the next call sees a delta
        // of 0.
        if (this.deltaX < 4 && this.deltaX > -4) {
            RoomScreen.character.setPosition(targetX, RoomScreen.character.y);
        }
        if (this.deltaY < 4 && this.deltaY > -4) {
            RoomScreen.character.setPosition(RoomScreen.character.x, targetY);
        }
        // Background and character shift by the same amount, which puts the character at the
        // screen's horizontal centre and scrolls the room instead.
        RoomScreen.roomBackground.move((this.screenWidth - RoomScreen.character.getWidth()) / 2 - RoomScreen.character.x, 0);
        RoomScreen.character.move((this.screenWidth - RoomScreen.character.getWidth()) / 2 - RoomScreen.character.x, 0);
        // The deltas are from before the move, so it is the call after the sprite lands that
        // returns true.
        if (this.deltaY == 0 && this.deltaX == 0) {
            return true;
        }
        return false;
    }

    // Keeps the character inside the room; returns the edge hit: 1 top, 2 right, 3 bottom, 4 left, 0 none.
    private byte clampPosition() {
        // The top limit is 100 below the room's top edge.
        if (RoomScreen.character.y < RoomScreen.roomBackground.getY() + 100) {
            RoomScreen.character.setPosition(RoomScreen.character.x, RoomScreen.roomBackground.getY() + 100);
            return 1;
        }
        // The bottom keeps a gap of 3 between the sprite's bottom and the room's bottom.
        if (RoomScreen.character.y + RoomScreen.character.getHeight() + 3 > RoomScreen.roomBackground.getY() + RoomScreen.roomBackground.getHeight()) {
            RoomScreen.character.setPosition(RoomScreen.character.x, RoomScreen.roomBackground.getY() + RoomScreen.roomBackground.getHeight() - RoomScreen.character.getHeight() - 3);
            return 3;
        }
        // The x limits are offset by (screenWidth minus sprite width)/2, where moveToward centres
        // the sprite; at this limit, centring puts the room's left edge at screen x 0.
        if (RoomScreen.character.x < RoomScreen.roomBackground.getX() + (this.screenWidth - RoomScreen.character.getWidth()) / 2) {
            RoomScreen.character.setPosition(RoomScreen.roomBackground.getX() + (this.screenWidth - RoomScreen.character.getWidth()) / 2, RoomScreen.character.y);
            return 4;
        }
        // At this limit, centring the sprite puts the room's right edge at the screen's right
        // edge.
        if (RoomScreen.character.x > RoomScreen.roomBackground.getX() + RoomScreen.roomBackground.getWidth() - this.screenWidth + (this.screenWidth - RoomScreen.character.getWidth()) / 2) {
            RoomScreen.character.setPosition(RoomScreen.roomBackground.getX() + RoomScreen.roomBackground.getWidth() - this.screenWidth + (this.screenWidth - RoomScreen.character.getWidth()) / 2, RoomScreen.character.y);
            return 2;
        }
        return 0;
    }
}
