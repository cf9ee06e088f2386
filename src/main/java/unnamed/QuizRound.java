/*
 * Runs one reading-quiz round as a blocking loop. The character walks to a table, up to six
 * questions are typed into a speech bubble, the player picks one of four shuffled answers, and a
 * result animation plays; the number of credited answers is then returned. runQuiz repeats key
 * handling, rendering for the current state and any deferred state change about every 33 ms.
 * Handlers only set nextState and pendingTransition, and finishState applies the change after the
 * frame, so switchState can clean up based on the state being left. States are 0 walking, 1
 * question text, 2 answering and 3 result. The character, backgrounds and ball are shared static
 * fields of RoomScreen, which this class moves and replaces.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class QuizRound {
	/**
	 * Shared by shuffle, the result-animation pick in switchState and rollCorrect.
	 */
	public Random random;

	public MainCanvas canvas;//畫布
    /**
     * Its font is set once in the constructor and its color in renderTextState; every draw call
     * here goes through it.
     */
    public Graphics graphics;//畫筆
    public AnimSprite bubbleSprite; //表情框
    /**
     * Marker drawn beside the highlighted answer row; hidden while the look icon is selected.
     */
    public Sprite selectSprite;
    /**
     * Two-frame icon at the bubble's lower right; frame 1 marks it as selected (choice 4), frame 0
     * otherwise.
     */
    public Sprite lookSprite;
    public Sprite rightSprite; // 答對圖示
    public Sprite wrongSprite; // 答錯圖示
    /**
     * Made visible when a page of text is full or the question is complete; a key press in state 1
     * hides it again.
     */
    public AnimSprite cornerSprite;//表情框的角
    public AnimSprite tableSprite;//桌子
    /**
     * Copied from MainCanvas once; areaWidth is also used to center the character horizontally on
     * each walking frame.
     */
    public short originX;
    public short originY;
    public short areaWidth;
    
    /**
     * Character position minus its target spot at the table; positive means the character is right
     * of or below the spot. Recomputed each walking frame by slidePage.
     */
    public short offsetX;
    public short offsetY;
    /**
     * Holds the character's position while RoomScreen.character is replaced by another animation,
     * so the new sprite starts at the same place.
     */
    public int savedX;
    public int savedY;
    /**
     * Starts true, so the first walking frame always runs snapPage, which recomputes it.
     */
    public boolean overlapsTable = true;/* are character and table overlapping?
    						(顯示文暑的過程下 要不要把人跟桌子移開)*/
    public boolean atRest;// has the character reached the table?

    /**
     * Per-frame step of the walk; in slidePage the two magnitudes add up to 4 pixels, and snapPage
     * sets only moveX, to -4 or 4.
     */
    public byte moveX;
    public byte moveY;
    
    /**
     * Drives animation pacing (every 3rd, 4th or 6th frame) and the delay before typing; wraps to
     * 0 after passing 30000 so it stays inside a short.
     */
    public short frameCounter;

    /**
     * Fixed pause per loop iteration, giving at most about 30 iterations a second.
     */
    public byte sleepMillis; //毫秒

    /**
     * Set only by renderResultState after the closing table blink; ends runQuiz.
     */
    public boolean finished;
    
    public byte difficulty;// 0..3, higher means a better chance in rollCorrect
    
    /**
     * Replaced by the constructor argument, which must hold at least six ids because questionIndex
     * runs up to 5; each id also indexes MainCanvas.knownQuestions.
     */
    public short[] questionIds = new short[6];// ids of the questions in MainCanvas.texts
    
    public byte questionIndex;// currently question being answered [0,5]
    
    /**
     * Counts only answers that were chosen correctly and also passed rollCorrect; runQuiz returns
     * it.
     */
    public byte score;// currently correct answers
    
    /**
     * Row where lines[0] is drawn; set by renderAnswerState after shuffling and reset whenever a
     * new question is parsed.
     */
    public byte correctIndex = -1;// -1 表示還沒決定正確答案的位置
    
    /**
     * Rows 0..3 are answers; 4 is the look icon, which leads back to the question text.
     */
    public byte choice;//選到哪個答案
    
    /**
     * The four answers in text order; lines[0] is the one counted as correct, since correctIndex
     * marks the row where order holds 0.
     */
    public String[] lines = new String[4];
    
    /**
     * Extra pause in units of 100 ms for the current frame only; sleepTicks consumes it and resets
     * it to 0, so a renderer that wants a slower pace sets it every frame.
     */
    public byte delayTicks;
    
    /**
     * Set when charIndex reaches the end of pageChars; a key press in state 1 then moves to
     * answering.
     */
    public boolean pageDone;//文字都播完整了嗎
    
    /**
     * 0 walking to the table, 1 showing the question, 2 choosing an answer, 3 result animation.
     */
    public byte state;
    
    /**
     * Target state, applied by finishState only when pendingTransition is set.
     */
    public byte nextState;
    
    /**
     * Deferred so the frame that asked for the change is still drawn in the old state before
     * switchState runs.
     */
    public boolean pendingTransition;
    
    

    /**
     * Width of one wide character in the current font, measured once per question and used as the
     * fixed column width.
     */
    public byte charWidth;
    
    /**
     * Columns per text line: bubble width divided by charWidth, minus two.
     */
    public byte charsPerLine;
    
    /**
     * Exclusive end of the characters drawn so far; grows by one per frame while text is typed.
     */
    public byte charIndex;
    
    /**
     * Index of the first character on the current page; a key press moves it to charIndex to start
     * the next page.
     */
    public byte charStart;
    
    /**
     * Question text before the first space; null means the next text frame must parse the current
     * question.
     */
    public char[] pageChars;
    
    /**
     * While true the table animates every third frame; reaching sequence index 23 stops it.
     */
    public boolean tableVisible;//桌子動畫播放中
    
    /**
     * Whether the confirmed row was correctIndex; picks the right or wrong icon and animation and
     * decides whether the round goes on.
     */
    public boolean chosenCorrect;
    
    /**
     * Counts toggles for the answer-icon blink and later for the closing table blink; reset to 0
     * between the two.
     */
    public byte blinkCount;
    
    /**
     * Set after the sixth question or the first wrong choice; switches renderResultState to the
     * closing blink.
     */
    public boolean allAnswered;
    
    /**
     * Set by OK on an answer row; while true, renderAnswerState blinks the result icon instead of
     * placing the selector.
     */
    public boolean revealing;
    
    /**
     * order[row] is the index into lines shown on that row; always a permutation of 0..3.
     */
    public byte[] order = new byte[4];
    
    /**
     * Read once per frame and compared as a whole value, so only an exact match to one listed key
     * acts.
     */
    public int keyState;
    
    /**
     * Picks one of four result animations.
     */
    public byte randomIndex;
    
    /**
     * Loads and positions every sprite relative to the bubble or the room background, measures the
     * character's distance to the table, stores the difficulty and question list, and starts the
     * reading music. RoomScreen must already hold its room background and character.
     */
    public QuizRound(MainCanvas canvas, Graphics graphics, byte difficulty, short[] questionIds) {
    	this.random = new Random();
    	
    	this.state = 0;// 初始狀態
        this.nextState = 0;
        
        this.canvas = canvas;
        this.graphics = graphics;
        
        this.sleepMillis = 33;
        
        this.originX = (short) MainCanvas.offsetX;
        this.originY = (short) MainCanvas.offsetY;
        this.areaWidth = (short) MainCanvas.screenWidth;
        
        // The bubble is centered horizontally in the drawing area, 15 pixels below its top.
        this.bubbleSprite = AnimSprite.load("interface_q_bubble", "/newsprite/");
        this.bubbleSprite.setPosition(
                this.originX + (this.areaWidth - this.bubbleSprite.getWidth()) / 2,
                this.originY + 15);
        
        this.cornerSprite = AnimSprite.load("interface_q_3coner", "/newsprite/");
        this.cornerSprite.setPosition(
                this.bubbleSprite.x + this.bubbleSprite.getWidth() - 20,
                this.bubbleSprite.y + this.bubbleSprite.getHeight() - 22);
        this.cornerSprite.visible = false;
        
        // Centered on the room background and resting on its bottom edge; renderReadState repeats
        // this every frame because the background scrolls.
        this.tableSprite =  AnimSprite.load("act_read_table", "/newsprite/"); //桌子動畫
        this.tableSprite.setPosition(
                RoomScreen.roomBackground.getX() + (RoomScreen.roomBackground.getWidth() - this.tableSprite.getWidth()) / 2,
                RoomScreen.roomBackground.getY() + RoomScreen.roomBackground.getHeight() - this.tableSprite.getHeight());
        
        // Small plain system font; charWidth and row heights are measured from it later.
        graphics.setFont(Font.getFont(0, 0, 8));
        
        this.selectSprite = SpriteLoader.loadSprite("/q_select.png");// 選擇時的標誌
        this.lookSprite = SpriteLoader.loadSpriteFrames("/look_q.png", 2, 1);
        // Right-aligned with the bubble and overlapping its bottom edge by half the icon's height.
        this.lookSprite.setPosition(
                this.bubbleSprite.x + this.bubbleSprite.getWidth() - this.lookSprite.getWidth(),
                this.bubbleSprite.y + this.bubbleSprite.getHeight() - this.lookSprite.getHeight() / 2);
        
        this.rightSprite = SpriteLoader.loadSprite("/right.png");//答對
        // Both result icons share one spot centered on the bubble's top edge and stay hidden until
        // an answer is confirmed.
        this.rightSprite.setPosition(
                this.bubbleSprite.x + (this.bubbleSprite.getWidth() - this.rightSprite.getWidth()) / 2,
                this.bubbleSprite.y);
        this.rightSprite.setVisible(false);
        
        this.wrongSprite = SpriteLoader.loadSprite("/wrong.png");//答錯
        this.wrongSprite.setPosition(
                this.bubbleSprite.x + (this.bubbleSprite.getWidth() - this.wrongSprite.getWidth()) / 2,
                this.bubbleSprite.y);
        this.wrongSprite.setVisible(false);
        
        //下面兩行是計算角色和桌子的距離
        this.offsetX = (short) (RoomScreen.character.x - (this.tableSprite.x + (this.tableSprite.getWidth() - RoomScreen.character.getWidth()) / 2));
        this.offsetY = (short) (RoomScreen.character.y - (this.tableSprite.y + this.tableSprite.getHeight() - RoomScreen.character.getHeight()));
        
        // Span-intersection test on the x axis; the field already starts true, and snapPage
        // recomputes it on the first walking frame.
        if (this.tableSprite.x + this.tableSprite.getWidth() > RoomScreen.character.x &&
                RoomScreen.character.x + RoomScreen.character.getWidth() > this.tableSprite.x)
            this.overlapsTable = true;//角色與桌子水平重疊
        
        this.difficulty = difficulty;
        this.questionIds = questionIds;
        
        playReadingMusic();
    }
    
    /**
     * Stops any current music, then starts the reading MIDI looping at the canvas volume and
     * replaces MainCanvas.music with it.
     */
    private static void playReadingMusic() {
        if (MainCanvas.music != null) {
        	MainCanvas.music.stop();
        }
        MainCanvas.music = null;
        MainCanvas.music = new MidiPlayer("/sounds/read.mid", "audio/midi");
        MainCanvas.music.looping = true;
        MainCanvas.music.setVolume(MainCanvas.getVolume());
        MainCanvas.music.play(1);
    }
    
    /**
     * Blocks the caller until finished is set, then returns the score, 0 to 6. Each iteration
     * handles keys, renders and flushes, applies a pending state change and sleeps sleepMillis; an
     * interrupted sleep is ignored.
     */
    public final byte runQuiz() {
        while (!this.finished) {
            this.handleInputState();
            this.updateAndRender();

            if (this.pendingTransition)
                this.finishState();

            try {
                Thread.sleep(this.sleepMillis);
            }
            catch (InterruptedException ex) { }
        }

        return this.score;
    }
    
    /**
     * Only states 1 and 2 read keys; walking and the result animation ignore input.
     */
    private void handleInputState() {
        if (this.state == 0) {//走向桌子的狀態,不處理按鍵
        	
        } 
        else if (this.state == 1) {//發問狀態下,去監聽看有沒有按鍵
        	this.handleIdleKeys();
        } 
        else if (this.state == 2) {//作答狀態下,監聽方向鍵跟OK鍵
        	this.handleNavKeys();
        }
    }
    
    /**
     * Draws the frame for the current state, shows it with flushGraphics, then spends any extra
     * delay the renderer asked for.
     */
    private void updateAndRender() {
        if (this.state == 0) {
        	this.renderReadState();
        }
        else if (this.state == 1) {
        	this.renderTextState();
        }
        else if (this.state == 2) {
        	this.renderAnswerState();
        }
        else if (this.state == 3) {
        	this.renderResultState();
        }

        this.canvas.flushGraphics();
        this.delayTicks = sleepTicks(this.delayTicks);
    }
    
    /**
     * Runs switchState while state still holds the old value, so its cleanup depends on the state
     * being left and on nextState. Clearing keyState and the canvas key keeps a press from the old
     * state from acting again in the new one.
     */
    private void finishState() {
    	this.switchState();

        this.keyState = 0;
        this.canvas.clearKey();
        this.pendingTransition = false;
        this.state = this.nextState;

        System.gc();
    }
    
    /**
     * Any of the listed keys, the directions and OK by their codes in handleNavKeys, advances the
     * text. A visible corner means a full page or the end of the text: hiding it starts the next
     * page at charIndex, replays the table animation, and sets frameCounter to 15 so typing skips
     * one frame. If the whole question is shown, the same press also asks for state 2.
     */
    private void handleIdleKeys() {
        this.keyState = this.canvas.getKeyStates();

        switch (this.keyState) {
            case -5:
            case 53:
            case -4:
            case 54:
            case -3:
            case 52:
            case -2:
            case 56:
            case -1:
            case 50:
                if (this.cornerSprite.visible) {// 如果文字顯示完整
                    this.cornerSprite.visible = false;
                    this.charStart = this.charIndex;
                    this.tableVisible = true;
                    this.frameCounter = 15;
                }

                if (this.pageDone) {
                    this.nextState = 2;
                    this.pendingTransition = true;
                }
                
				break;
            default:
				break;
        }
    }
    
    /**
     * Up and down cycle through five positions, wrapping at both ends; left from the icon goes to
     * row 3, right always goes to the icon. OK on the icon returns to state 1 to replay the
     * question; OK on a row records whether it is correctIndex and starts the reveal.
     */
    private void handleNavKeys() {//作答時期的動作
        //按ok就選擇答案,選到看題目圖示則回到題目

        this.keyState = this.canvas.getKeyStates();

        switch (this.keyState) {
            case -1:
            case 50:// up
                // Example: from row 0, up goes to 4, the look icon; from 4, down goes to row 0.
                if (this.choice - 1 >= 0)
                    --this.choice;
                else
                    this.choice = 4;// look icon

                return;
            case -2:
            case 56:// down
                if (this.choice + 1 < 5) {
                    ++this.choice;
                } 
                else {
                    this.choice = 0;
                }

                return;
            case -3:
            case 52://left
                if (this.choice == 4) {
                    this.choice = 3;
                }

                return;
            case -4:
            case 54://right
                if (this.choice != 4) {
                    this.choice = 4;
                }
                return;
            case -5:
            case 53://ok
            	if (this.choice == 4) {
                    this.nextState = 1;
                    this.pendingTransition = true;
                }
                else {
                    this.chosenCorrect = this.choice == this.correctIndex;

                    this.revealing = true;
                } 
            	
            	return;
            default:
				return;
        }
    }
    
    /**
     * First steps the character sideways until it no longer overlaps the table, then walks it to
     * the reading spot, then waits at rest until the reading animation reaches sequence index 1
     * before asking for state 1.
     */
    private void renderReadState() {
        if (this.overlapsTable) {
            this.snapPage();
        }
        else if (this.atRest) {
            this.delayTicks = 1;//放慢更新
            if (RoomScreen.character.sequenceIndex == 1) {
                this.nextState = 1;
                this.pendingTransition = true;
            }
        }
        else {
            this.slidePage();
        }

        // Scrolls the scene so the character sits horizontally centered: background and character
        // shift by the same amount. Example: areaWidth 240, character width 40 at x 150 gives a
        // shift of 100 - 150 = -50, putting the character at x 100.
        RoomScreen.roomBackground.move((this.areaWidth - RoomScreen.character.getWidth()) / 2 - RoomScreen.character.x, 0);
        RoomScreen.character.move((this.areaWidth - RoomScreen.character.getWidth()) / 2 - RoomScreen.character.x, 0);
        RoomScreen.roomBackground.paint(this.graphics);
        
        // Sky and ball keep fixed offsets from the background, so they follow the scroll; every
        // renderer repeats this placement.
        RoomScreen.skyBackground.setPosition(
                RoomScreen.roomBackground.getX(),
                RoomScreen.roomBackground.getY() + 46);
        RoomScreen.skyBackground.paint(this.graphics);
        RoomScreen.ballSprite.setPosition(
                RoomScreen.roomBackground.getX() + 255,
                RoomScreen.roomBackground.getY() + 152);
        RoomScreen.ballSprite.paint(this.graphics);
        RoomScreen.character.paint(this.graphics);
        RoomScreen.character.nextFrame();
        
        // Re-anchoring the table to the scrolled background each frame lets slidePage measure
        // against its current place on the next frame.
        this.tableSprite.setPosition(
                RoomScreen.roomBackground.getX() + (RoomScreen.roomBackground.getWidth() - this.tableSprite.getWidth()) / 2, 
                RoomScreen.roomBackground.getY() + RoomScreen.roomBackground.getHeight() - this.tableSprite.getHeight());

        // The table stays hidden while the character is moved off it; its animation then plays up
        // to sequence index 16 and holds there.
        if (!this.overlapsTable) {
        	this.tableSprite.paint(this.graphics);
        	if (this.tableSprite.sequenceIndex < 16) {
        		this.tableSprite.nextFrame();
        	}
        }
    }
    
    /**
     * On the first frame of a question, parses MainCanvas.texts into the question and four
     * answers. Each frame then paints the scene, loops the sprite animations and types the
     * question one character per frame, pausing after every four lines until a key is pressed.
     */
    private void renderTextState() {
        if (this.pageChars == null) {
        	// Measured from one wide sample character so every glyph gets the same column width.
        	this.charWidth = (byte) this.graphics.getFont().charWidth('\u54c8');
        	this.charsPerLine = (byte) ((this.bubbleSprite.getWidth() / this.charWidth) - 2);
        	byte positionIndex = 1;
            while (positionIndex < 4) {
            	this.lines[positionIndex] = null;
            	positionIndex++;
            }
            
            // Forces renderAnswerState to shuffle the answers again for this question.
            this.correctIndex = -1;// 還沒決定正確答案位置的意思

            byte[] spaceIndices = new byte[4];

            //indexOf 是在尋找字串中第一次出現的符號
            spaceIndices[0] = (byte)MainCanvas.texts[questionIds[questionIndex]].indexOf(" ");
            
            // The text is the question and then four answers, each separated by a single space, so
            // the question itself holds no space. Example: in "Q? A B C D" the spaces are at 2, 4,
            // 6 and 8, giving question "Q?" and answers A, B, C, D. There must be at least four
            // spaces, at positions that fit in a byte.
            this.pageChars = new char[spaceIndices[0]];//第一個空白前是題目
            MainCanvas.texts[questionIds[questionIndex]].getChars(0,spaceIndices[0], this.pageChars,0);
            positionIndex = 1;

            // Each answer runs from just past one space up to the next space.
            while (positionIndex < 4) {
                spaceIndices[positionIndex] = (byte)MainCanvas.texts[questionIds[questionIndex]].indexOf(" ", spaceIndices[positionIndex - 1] + 1);
                this.lines[positionIndex - 1] = MainCanvas.texts[questionIds[questionIndex]].substring(spaceIndices[positionIndex - 1] + 1,
                                                                                            spaceIndices[positionIndex]);
                ++positionIndex;
            }

            // The last answer runs to the end of the text.
            this.lines[3] = MainCanvas.texts[questionIds[questionIndex]].substring(spaceIndices[3] + 1);
            // Set once per question; later character and string drawing uses this color.
            this.graphics.setColor(81, 55, 32);// text color
        }

        RoomScreen.roomBackground.paint(this.graphics);
        
        RoomScreen.skyBackground.setPosition(
                RoomScreen.roomBackground.getX(),
                RoomScreen.roomBackground.getY() + 46);
        RoomScreen.skyBackground.paint(this.graphics);
        RoomScreen.ballSprite.setPosition(
                RoomScreen.roomBackground.getX() + 255,
                RoomScreen.roomBackground.getY() + 152);
        RoomScreen.ballSprite.paint(this.graphics);
        RoomScreen.character.paint(this.graphics);
        
        this.tableSprite.paint(this.graphics);
        this.bubbleSprite.paint(this.graphics);
        this.cornerSprite.paint(this.graphics);

        // Animations advance only on every third frame.
        if (this.frameCounter % 3 == 0) {
            this.bubbleSprite.nextFrame();//跳格子
            this.cornerSprite.nextFrame();
            RoomScreen.character.nextFrame();
            if (this.tableVisible) {
                this.tableSprite.nextFrame();
            }
        }

        // After its opening frames the bubble loops on sequence indices 7 and 8.
        if (this.bubbleSprite.sequenceIndex == 9) {
            this.bubbleSprite.sequenceIndex = 7;
        }

        // Index 16 is skipped to 17, and reaching 23 wraps to 17 and stops the table, so each key
        // press plays 17..22 once.
        if (this.tableSprite.sequenceIndex == 16) {
            this.tableSprite.sequenceIndex = 17;
        } else if (this.tableSprite.sequenceIndex == 23) {
            this.tableSprite.sequenceIndex = 17;
            this.tableVisible = false;
        }

        // The character has two loops, 3..6 and 8..11.
        if (RoomScreen.character.sequenceIndex == 7) {
            RoomScreen.character.sequenceIndex = 3;
        } else if (RoomScreen.character.sequenceIndex == 12) {
            RoomScreen.character.sequenceIndex = 8;
        }

        // While waiting for a key the character holds index 8, except in frames 50..57 of every
        // 100, where it may play a few frames of the 8..11 loop; while typing it is kept in the
        // 3..6 loop.
        if (this.cornerSprite.visible) {
            if (RoomScreen.character.sequenceIndex > 2 && RoomScreen.character.sequenceIndex < 8) {
                RoomScreen.character.sequenceIndex = 8;
            }

            if (this.frameCounter % 100 < 50 || this.frameCounter % 100 > 57)
                RoomScreen.character.sequenceIndex = 8;
        } else if (!this.cornerSprite.visible &&
                (RoomScreen.character.sequenceIndex < 3 ||
                RoomScreen.character.sequenceIndex > 7)) {
            RoomScreen.character.sequenceIndex = 3;
        }

        if (this.frameCounter > 15) {//逐字顯示,滿四行就停下等按鍵
            this.drawChars(this.pageChars, this.charIndex, this.bubbleSprite.x + 15, this.bubbleSprite.y + 13);

            // One more character is shown per frame until four full lines (charsPerLine * 4)
            // follow charStart; then the corner appears and typing waits. Example: with 10 per
            // line, charIndex stops at charStart + 40 after 40 characters are drawn.
            if (this.charIndex < this.pageChars.length) {
                if ((this.charIndex - this.charStart) / (this.charsPerLine * 4) == 0)
                    ++this.charIndex;
                else
                    this.cornerSprite.visible = true;
            } else {
                // With every character shown, the corner and pageDone together let the next key
                // press move to answering.
                this.cornerSprite.visible = true;
                this.pageDone = true;
            }
        }

        if (this.frameCounter++ > 30000)
            this.frameCounter = 0;
    }
    
    /**
     * Either blinks the result icon after a confirmed answer or, on normal frames, shuffles the
     * answers once per question and places the selector; the scene, options and icons are painted
     * in both cases.
     */
    private void renderAnswerState() {
        if (this.revealing) {//開始閃動對or錯的燈泡
        	// Each blink frame gets an extra 100 ms. The icon toggles every frame; blinkCount runs
        	// 0 through 5, so it toggles six times, ending hidden, before state 3 is requested.
        	this.delayTicks = 1;
            if (this.chosenCorrect) {
            	this.rightSprite.setVisible(isHidden(this.rightSprite));
            }
            else {
            	this.wrongSprite.setVisible(isHidden(this.wrongSprite));
            }
        	
        	if (this.blinkCount > 4) {
                this.blinkCount = 0;
                this.revealing = false;
                this.pendingTransition = true;
                this.nextState = 3;
            }
            else {
                ++this.blinkCount;
            }
        }
        else {//作答狀態下的一般動作
            //第一次進來要先找出正確答案對應code的index
        	if (this.correctIndex < 0) {// 還沒決定正確答案位置的意思
                
            	byte bLength = 0;
                while (bLength < this.order.length) {
                    this.order[bLength] = bLength;//填答案code
                    ++bLength;
                }

                // order becomes a permutation of 0..3, so exactly one slot holds 0; that slot,
                // where lines[0] is drawn, becomes correctIndex. This runs only once per question,
                // so returning from the look icon keeps the same layout.
                this.order = this.shuffle(this.order);//打亂答案擺放順序
                bLength = 0;

                while (bLength < this.order.length) {

                    if (this.order[bLength] == 0)
                        this.correctIndex = bLength;//記下正確答案被排到哪一格

                    ++bLength;
                }
                
                System.out.println("正確答案 " + this.correctIndex);
            }


            // Centers the marker vertically in row choice: the four rows form a block centered in
            // the bubble, and the marker is centered within one font height.
            if (this.choice != 4) {
                this.selectSprite.setPosition(this.bubbleSprite.x + 13,
                                     this.bubbleSprite.y + (this.bubbleSprite.getHeight() - this.graphics.getFont().getHeight() * 4) / 2 +
                                     (this.graphics.getFont().getHeight() - this.selectSprite.getHeight()) / 2 +
                                     this.graphics.getFont().getHeight() * this.choice);
            }

            // When choice is 4, the look icon replaces the marker as the highlight.
            if (this.choice == 4) {
            	this.selectSprite.setVisible(false);
                this.lookSprite.setFrame(1);
            }
            else {
            	this.selectSprite.setVisible(true);
                this.lookSprite.setFrame(0);
            }
        }
        //不管是不是閃燈泡這些動作都照做
        RoomScreen.roomBackground.paint(this.graphics);
        RoomScreen.skyBackground.setPosition(
                RoomScreen.roomBackground.getX(),
                RoomScreen.roomBackground.getY() + 46);
        RoomScreen.skyBackground.paint(this.graphics);
        
        RoomScreen.ballSprite.setPosition(
                RoomScreen.roomBackground.getX() + 255,
                RoomScreen.roomBackground.getY() + 152);
        RoomScreen.ballSprite.paint(this.graphics);
        RoomScreen.character.paint(this.graphics);
        
        this.tableSprite.paint(this.graphics);
        this.bubbleSprite.paint(this.graphics);
        this.selectSprite.paint(this.graphics);
        this.rightSprite.paint(this.graphics);
        this.wrongSprite.paint(this.graphics);

        if (this.frameCounter % 3 == 0) {
            RoomScreen.character.nextFrame();
            this.bubbleSprite.nextFrame();
            if (this.tableVisible) {
                this.tableSprite.nextFrame();
            }
        }

        // Options are drawn after the bubble so they appear on top of it.
        this.drawOptions(this.lines);
        this.lookSprite.paint(this.graphics);
        // The bubble and table follow the same loop rules as in the text state; the character
        // loops 13..19.
        if (this.bubbleSprite.sequenceIndex == 9) {
            this.bubbleSprite.sequenceIndex = 7;
        }

        if (this.tableSprite.sequenceIndex == 23) {
            this.tableSprite.sequenceIndex = 17;
            this.tableVisible = false;
        }

        if (RoomScreen.character.sequenceIndex == 20) {
            RoomScreen.character.sequenceIndex = 13;
        }

        if (this.frameCounter++ > 30000)
            this.frameCounter = 0;
    }
    
    /**
     * Plays the result animation to its last frame, then scores the question and either moves to
     * the next question or ends the round; once the round has ended, blinks the table and sets
     * finished.
     */
    private void renderResultState() {
        // Holds the table on sequence index 16 for the whole result state.
        this.tableSprite.sequenceIndex = 16;
        RoomScreen.roomBackground.paint(this.graphics);
        RoomScreen.skyBackground.setPosition(
                RoomScreen.roomBackground.getX(),
                RoomScreen.roomBackground.getY() + 46);
        RoomScreen.skyBackground.paint(this.graphics);
        RoomScreen.ballSprite.setPosition(
                RoomScreen.roomBackground.getX() + 255,
                RoomScreen.roomBackground.getY() + 152);
        RoomScreen.ballSprite.paint(this.graphics);
        RoomScreen.character.paint(this.graphics);
        
        this.tableSprite.paint(this.graphics);
        if (!this.allAnswered) {
        	if (this.frameCounter % 4 == 0) {
                RoomScreen.character.nextFrame();
            }
        	
        	// Scoring runs once, on the frame the character reaches its last frame; the state
        	// change or allAnswered keeps it from repeating.
        	if (RoomScreen.character.sequenceIndex == RoomScreen.character.getFrameCount() - 1) {
                // A correct choice is credited only if rollCorrect also succeeds; either way
                // MainCanvas.knownQuestions records the outcome and the round moves on. A wrong
                // choice ends the round without touching knownQuestions.
                if (this.chosenCorrect) {
                    if (this.rollCorrect()) {
                        MainCanvas.knownQuestions[this.questionIds[this.questionIndex]] = true;
                        ++this.score;
                    }
                    else {
                        MainCanvas.knownQuestions[this.questionIds[this.questionIndex]] = false;
                    }
                    
                    ++this.questionIndex;
                    // Six questions per round; questionIndex 6 ends it.
                    if (this.questionIndex == 6)
                        this.allAnswered = true;
                    else {
                        this.nextState = 1;
                        this.pendingTransition = true;
                    }
                }
                else {
                    this.allAnswered = true;
                }
            }
        }
        else if (this.frameCounter % 6 == 0) {
        	if (this.blinkCount < 4) {
        		 this.tableSprite.visible = this.tableSprite.visible ? false : true;
            	 this.blinkCount++;
        	}
        	else {
        		this.finished = true;
        	}
        }

        if (this.frameCounter++ > 30000)
            this.frameCounter = 0;
    }
    
    
    /**
     * Runs with state still holding the old value; leaving states 1 or 2 resets the typing and
     * selection fields so the next text state types from the start.
     */
    private void switchState() {//只會在要轉換state的時候用到
    	
    	if (this.state == 0) {//走向桌子的狀態下 什麼都沒做

        } 
    	else if (this.state == 1) {// 文字創建狀態下做一些初始化,而且每次都會
            this.cornerSprite.visible = false;
            this.pageDone = false;
            this.choice = 0;
            this.frameCounter = 15;
            this.charStart = 0;
            this.charIndex = 0;
        } 
    	else if (this.state == 2) {// 作答狀態下
            // The same reset applies when leaving for state 1 or 3; pageChars is kept, so going
            // back to the question replays the parsed text without parsing or shuffling again.
            this.cornerSprite.visible = false;
            this.pageDone = false;
            this.choice = 0;
            this.frameCounter = 15;
            this.charStart = 0;
            this.charIndex = 0;

            // Swaps in one of four success or failure animations at random, at the character's
            // current position.
            if (this.nextState == 3) {//作答完成,換成答對或答錯的角色動畫
                this.savedX = RoomScreen.character.x;
                this.savedY = RoomScreen.character.y;

                RoomScreen.character = null;
                
                // Always 0..3: even when Math.abs returns a negative for the smallest int, that
                // value is divisible by 4.
                this.randomIndex = (byte)(Math.abs(this.random.nextInt()) % 4);

                if (this.chosenCorrect) {
                    if (this.randomIndex == 0)
                    	RoomScreen.character = AnimSprite.load("act_read_a1", "/newsprite/");
                    else if (this.randomIndex == 1)
                    	RoomScreen.character = AnimSprite.load("act_read_b1", "/newsprite/");
                    else if (this.randomIndex == 2)
                    	RoomScreen.character = AnimSprite.load("act_read_c1", "/newsprite/");
                    else if (this.randomIndex == 3)
                    	RoomScreen.character = AnimSprite.load("act_read_d1", "/newsprite/");
                } 
                else {
                    if (this.randomIndex == 0)
                    	RoomScreen.character = AnimSprite.load("act_read_a2", "/newsprite/");
                    else if (this.randomIndex == 1)
                    	RoomScreen.character = AnimSprite.load("act_read_b2", "/newsprite/");
                    else if (this.randomIndex == 2)
                    	RoomScreen.character = AnimSprite.load("act_read_c2", "/newsprite/");
                    else if (this.randomIndex == 3)
                    	RoomScreen.character = AnimSprite.load("act_read_d2", "/newsprite/");
                }

                RoomScreen.character.setPosition(this.savedX, this.savedY);;
            } 
        } 
    	else if (this.state == 3) {// 結果狀態下 換回一般閱讀動畫
            // State 3 only leads to state 1. Clearing pageChars makes the next text frame parse
            // the question at the advanced questionIndex and shuffle its answers; the character
            // returns to the reading animation at sequence index 2.
            this.pageChars = null;
            this.savedX = RoomScreen.character.x;
            this.savedY = RoomScreen.character.y;
            RoomScreen.character = null;
            RoomScreen.character = AnimSprite.load("act_read", "/newsprite/");
            RoomScreen.character.setPosition(this.savedX, this.savedY);

            RoomScreen.character.sequenceIndex = 2;
            this.choice = 0;
        }
    }
    
    /**
     * Draws chars from charStart up to end on a grid of charsPerLine columns, with rows spaced by
     * the font height minus 2. Example: with 10 columns, 12-pixel characters and offset 23 from
     * charStart, the character goes to column 3 (x + 36), row 2.
     */
    private void drawChars(char[] chars, byte end, int x, int y) {
        for (int index = this.charStart; index < end; ++index) {
        	this.graphics.drawChar(chars[index], //要畫的字元
                         x + (index - this.charStart) % this.charsPerLine * this.charWidth,//由左往右和換行要加的距離
                         y + (index - this.charStart) / this.charsPerLine * (this.graphics.getFont().getHeight() - 2),//第幾行*字型高度
                         17);//17 = HCENTER|TOP
        }
    }
    
    /**
     * Draws answer order[row] on each of the four rows, 30 pixels in from the bubble's left edge,
     * with the rows forming a block centered vertically in the bubble.
     */
    private void drawOptions(String[] options) {
        for (int index = 0; index < options.length; ++index) {
        	this.graphics.drawString(options[order[index]],
                           this.bubbleSprite.x + 30,
                           this.bubbleSprite.y + (this.bubbleSprite.getHeight() - this.graphics.getFont().getHeight() * 4) / 2 +
                           this.graphics.getFont().getHeight() * index,
                           20);//錨點 20 = TOP|LEFT
        }
    }
    
    /**
     * Shuffles in place by swapping each position with a random one and returns the same array;
     * the contents stay a permutation of the input.
     */
    private byte[] shuffle(byte[] values) {
        byte index = 0;

        while (index < values.length) {
            byte index2 = (byte)(Math.abs(this.random.nextInt()) % values.length);
            byte temp = values[index];
            values[index] = values[index2];
            values[index2] = temp;
            ++index;
        }

        return values;
    }
    
    /**
     * Walks the character one step toward the reading spot, 10 pixels higher than the spot the
     * constructor measures. The 4-pixel step is split between the axes by the ratio of the
     * distances. Each axis is snapped onto the spot when within 3 pixels, and once both distances
     * were zero at the start of a call, the reading animation is loaded and atRest set.
     */
    private void slidePage() {
        this.offsetX = (short)(RoomScreen.character.x - (this.tableSprite.x + (this.tableSprite.getWidth() - RoomScreen.character.getWidth()) / 2));
        this.offsetY = (short)(RoomScreen.character.y - (this.tableSprite.y + this.tableSprite.getHeight() - RoomScreen.character.getHeight() - 10));

        if (this.offsetX > 0) {//代表角色在桌子右邊,
        	RoomScreen.character.pose = 0;
        } 
        else if (this.offsetX < 0) {
        	RoomScreen.character.pose = 2;
        }

        // Example: distances 15 and 10 give 15/10 + 1 = 2, so 2 px on each axis; 30 and 10 give 4
        // and 0. With one distance zero the whole 4 px go to the other axis. Equal distances take
        // neither branch and reuse the previous frame's step.
        if (Math.abs(this.offsetX) > Math.abs(this.offsetY)) {//如果x差距比y大
            this.moveX = (byte) (this.offsetY != 0 ? Math.abs(this.offsetX) / Math.abs(this.offsetY) + 1 : 4);
            if (this.moveX > 4) {
                this.moveX = 4;
            }

            this.moveY = (byte) (4 - this.moveX);
        } else if (Math.abs(this.offsetY) > Math.abs(this.offsetX)) {
            this.moveY = (byte) (this.offsetX != 0 ? Math.abs(this.offsetY) / Math.abs(this.offsetX) + 1 : 4);
            if (this.moveY > 4) {
                this.moveY = 4;
            }

            this.moveX = (byte) (4 - this.moveY);
        }

        // Steps are negated to head toward the spot, since positive offsets mean the character is
        // right of or below it.
        if (this.offsetX > 0)
            this.moveX = (byte) -this.moveX;
        if (this.offsetY > 0)
            this.moveY = (byte) -this.moveY;

        RoomScreen.character.move(this.moveX,this.moveY);

        // Snapping within 3 pixels lets the offsets reach exactly zero even though steps are up to
        // 4 pixels.
        if (this.offsetX < 4 && this.offsetX > -4) {
        	RoomScreen.character.setPosition(this.tableSprite.x + (this.tableSprite.getWidth() - RoomScreen.character.getWidth()) / 2, RoomScreen.character.y);//座標
        }

        if (this.offsetY < 4 && this.offsetY > -4) {
        	RoomScreen.character.setPosition(RoomScreen.character.x, this.tableSprite.y + this.tableSprite.getHeight() - RoomScreen.character.getHeight() - 10);
        }

        // Offsets were measured before this frame's move and snap, so arrival is detected one
        // frame after the character lands.
        if (this.offsetY == 0 && this.offsetX == 0) {
            this.savedX = RoomScreen.character.x;
            this.savedY = RoomScreen.character.y;//存完x y

            RoomScreen.character = null;
            this.atRest = true;//角色已走到桌前
            RoomScreen.character = AnimSprite.load("act_read","/newsprite/");
            RoomScreen.character.setPosition(this.savedX,this.savedY);
        }
    }
    
    private void snapPage() {//角色與桌子重疊時往旁邊移開
    	
    	 // Steps 4 pixels per frame away from the table's center spot: left if the character is
    	 // left of it, otherwise right. moveY keeps its current value, 0 unless slidePage has run.
    	 // The flag is cleared once the spans stop intersecting.
    	 if (this.tableSprite.x + (this.tableSprite.getWidth() - RoomScreen.character.getWidth()) / 2 > RoomScreen.character.x) {
             RoomScreen.character.pose = 0;
             this.moveX = -4;
         } 
    	 else {
             RoomScreen.character.pose = 2;
             this.moveX = 4;
         }

         RoomScreen.character.move(this.moveX,this.moveY);
         if (this.tableSprite.x + this.tableSprite.getWidth() > RoomScreen.character.x &&
                 RoomScreen.character.x + RoomScreen.character.getWidth() > this.tableSprite.x) {//還重疊就繼續移
             this.overlapsTable = true;
         } else {
             this.overlapsTable = false;
         }
         
    }
    
    /**
     * Returns the opposite of the sprite's visibility; passing the result to setVisible toggles
     * the sprite.
     */
    private static boolean isHidden(Sprite sprite) {
        return sprite.isVisible() ? false : true;
    }
    
    /**
     * Difficulty 0..3 sets a threshold of 50, 65, 80 or 95, compared with Math.abs(nextInt()) %
     * 100, so difficulty 1 passes for values below 65. Any other difficulty returns false.
     */
    private boolean rollCorrect() {
    	
    	if (this.difficulty == 0) {//標準50%
    		if (50 > Math.abs(this.random.nextInt()) % 100) {
                return true;
            }
    	}
    	else if (this.difficulty == 1) {//標準65%
    		if (65 > Math.abs(this.random.nextInt()) % 100) {
                return true;
            }
    	}
    	else if (this.difficulty == 2) {//標準80%
    		if (80 > Math.abs(this.random.nextInt()) % 100) {
                return true;
            }
    	}
    	else if (this.difficulty == 3) {//標準95%
    		if (95 > Math.abs(this.random.nextInt()) % 100) {
                return true;
            }
    	}

        return false;
    }
    
    /**
     * Sleeps 100 ms per tick when ticks is nonzero, ignoring any exception, and always returns 0
     * so the caller's counter is cleared after one use.
     */
    private static byte sleepTicks(byte ticks) {
        if (ticks != 0) {
            try {
                Thread.sleep(100 * ticks);
            }
            catch (Exception ex){}
        }

        return 0;
    }

}
