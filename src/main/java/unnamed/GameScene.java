/*
 * Runs one of two minigames, chosen by the mode given to the constructor: a memory game that pairs
 * 24 cards against a computer opponent, and a shell game where the player tracks balls hidden
 * under four shuffled pots. runLoop drives each frame as readInput, updateGame, renderAndPause,
 * then a frameDelay sleep, and each step switches on mode to the card or pot routines. These
 * routines hand work to each other through fields: phase, picks and the card arrays in mode 0, and
 * potPhase, targets and the pot arrays in mode 1. Setting pause buys one extra sleep after the
 * next flush, and setting quit ends runLoop, which returns points.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class GameScene {

  /**
   * Loads images and state for the chosen mode alone, so the other mode's sprites and arrays stay
   * null and the routines of one mode can run only in a scene built for it.
   */
  public GameScene(MainCanvas mainCanvas, Graphics g, byte gameMode) {
    // phase 3 makes the first updateCards call go to restartCardRound, which shows every card face
    // up during a 5 s pause before hiding them.
    phase = 3;
    // This is the value runLoop returns. It stays 30 when no result changes it, for example when
    // key -7 ends a card game or the first pot level is missed.
    points = 30;
    canvas = mainCanvas;
    graphics = g;
    mode = gameMode;
    // Milliseconds slept per loop. In mode 1, setupLevel overrides it for each level.
    frameDelay = 28;
    screenWidth = MainCanvas.screenWidth;
    screenHeight = MainCanvas.screenHeight;
    if(gameMode == 0) {
      background = SpriteLoader.loadSprite("/background.png");
      background.setPosition((screenWidth - background.getWidth()) / 2, (screenHeight - background.getHeight()) / 2);
      overlay = SpriteLoader.loadSprite("/game_big_plus.png");
      overlay.setPosition((background.getX() + (background.getWidth() - overlay.getWidth()) / 2), (background.getY() + background.getHeight()) - overlay.getHeight() - 8);
      // The 4 frames of pic.png are the flip animation steps that flipFrames indexes, 0 to 3.
      cardSprite = SpriteLoader.loadSpriteFrames("/pic.png", 4, 1);
      cursorSprite = SpriteLoader.loadSprite("/poker_frame.png");
      // 6 by 2 gives 12 symbol frames, one for each card value 0 to 11.
      symbolSprite = SpriteLoader.loadSpriteFrames("/icon.png", 6, 2);
      timerSprite = SpriteLoader.loadSprite("/time.png");
      timerSprite.setPosition(background.getX() + 136, background.getY() + 125);
      // Shows 9 minus the elapsed seconds of the player's 10 s turn clock.
      countdownSprite = SpriteLoader.loadSpriteFrames("/count.png", 10, 1);
      countdownSprite.setPosition(timerSprite.getX() + (timerSprite.getWidth() - countdownSprite.getWidth()) / 2, timerSprite.getY() + timerSprite.getHeight() + 1);
      digitSprite = SpriteLoader.loadSpriteFrames("/number.png", 10, 1);
      // Both two-frame sprites swap frames in drawCardBoard to show whose turn it is.
      smileSprite = SpriteLoader.loadSpriteFrames("/smile.png", 2, 1);
      smileSprite.setPosition(background.getX() + 15, (background.getY() + background.getHeight() - smileSprite.getHeight()) - 9);
      catSprite = SpriteLoader.loadSpriteFrames("/cat.png", 2, 1);
      catSprite.setPosition(background.getX() + 136, (background.getY() + background.getHeight() - catSprite.getHeight()) - 9);
      winnerSprite = SpriteLoader.loadSprite("/game_winner.png");
      // pickedCards holds the board indices of the current turn's two picks, and times holds the
      // start and current millis of a timed wait.
      pickedCards = new byte[2];
      times = new long[2];
      random = new Random();
      initCards();
      playTrackZero();
    } else
    if(gameMode == 1) {
      background = SpriteLoader.loadSprite("/background.png");
      background.setPosition((screenWidth - background.getWidth()) / 2, (screenHeight - background.getHeight()) / 2);
      ball = SpriteLoader.loadSprite("/ball.png");
      potFront = SpriteLoader.loadSprite("/pot2.png");
      pots = new AnimSprite[4];
      pots[0] = AnimSprite.load("game_pot_lr", "/newsprite/");
      pots[1] = AnimSprite.load("game_pot_ud", "/newsprite/");
      pots[2] = AnimSprite.load("game_pot_line1", "/newsprite/");
      pots[3] = AnimSprite.load("game_pot_line2", "/newsprite/");
      // Index 0 is the top-left pot, 1 top-right, 2 bottom-left and 3 bottom-right. targets,
      // chosenPot and cursorPot use 1 to 4 for the same pots.
      potPositions = new int[][] {
        {
          background.getX() + 21, background.getY() + 2
        }, {
          background.getX() + 120, background.getY() + 2
        }, {
          background.getX() + 21, background.getY() + 84
        }, {
          background.getX() + 120, background.getY() + 84
        }
      };
      holes = new Sprite[4];
      byte pot = 0;
      do
      {
        if(pot >= 4)
          break;
        // Each pot gets its own Sprite so its frame can animate on its own. It starts on the last
        // frame and is drawn 8 px above its listed position.
        holes[pot] = SpriteLoader.loadSpriteFrames("/pot3.png", 4, 1);
        holes[pot].setFrame(holes[pot].getFrameSequenceLength() - 1);
        holes[pot].setPosition(potPositions[pot][0], potPositions[pot][1] - 8);
        pot++;
      } while(true);
      rightMark = SpriteLoader.loadSprite("/right.png");
      rightMark.setPosition(background.getX() + (background.getWidth() - rightMark.getWidth()) / 2, background.getY() + 80);
      wrongMark = SpriteLoader.loadSprite("/wrong.png");
      // wrongMark shares rightMark's spot, so blinkResult can show either one in the same place.
      wrongMark.setPosition(rightMark.getX(), rightMark.getY());
      random = new Random();
      times = new long[2];
      initPots();
      playTrackOne();
    }
  }

  /**
   * Lays out 24 cards in a 5-column grid, so rows 0 to 3 are full and row 4 holds only indices 20
   * to 23. Every card starts revealed with flipFrames 4, which shows its symbol without a card
   * back for the opening display. cardState -1 marks each card as not yet seen by the computer.
   */
  private void initCards() {
    columns = 5;
    rows = 5;
    cardCount = 24;
    gap = 3;
    revealed = new boolean[cardCount];
    cardValues = new byte[cardCount];
    flipFrames = new byte[cardCount];
    cardState = new byte[cardCount];
    for(int i = 0; i < cardCount; i++) {
      revealed[i] = true;
      // Values repeat every cardCount / 2, so each value 0..11 sits on exactly two cards.
      cardValues[i] = (byte)(i % (cardCount / 2));
      flipFrames[i] = 4;
      cardState[i] = -1;
    }

    // shuffle the card pairs
    for(int j = 0; j < cardCount; j++) {
      // Swaps each position with a random one. Only positions move, so each value still appears on
      // exactly two cards.
      int k = Math.abs(random.nextInt()) % cardCount;
      byte value = cardValues[j];
      cardValues[j] = cardValues[k];
      cardValues[k] = value;
    }

  }

  /**
   * Pot levels count down from 6 to 1. cursorPot starts on pot 1, the top-left one, and blinkCount
   * gives 9 frames of result blinking.
   */
  private void initPots() {
    potVisible = new boolean[4];
    potFilled = new boolean[4];
    showAllPots();
    level = 6;
    setupLevel();
    chosenPot = -1;
    cursorPot = 1;
    blinkCount = 9;
  }

  /**
   * Stops and replaces the shared MainCanvas.music player with a looping game_0 MIDI at the
   * current volume. playTrackOne does the same with game_1.
   */
  private static void playTrackZero() {
    if(MainCanvas.music != null)
      MainCanvas.music.stop();
    MainCanvas.music = null;
    MainCanvas.music = new MidiPlayer("/sounds/game_0.mid", "audio/midi");
    MainCanvas.music.looping = true;
    MainCanvas.music.setVolume(MainCanvas.getVolume());
    MainCanvas.music.play(1);
  }

  private static void playTrackOne() {
    if(MainCanvas.music != null)
      MainCanvas.music.stop();
    MainCanvas.music = null;
    MainCanvas.music = new MidiPlayer("/sounds/game_1.mid", "audio/midi");
    MainCanvas.music.looping = true;
    MainCanvas.music.setVolume(MainCanvas.getVolume());
    MainCanvas.music.play(1);
  }

  /**
   * Blocks the caller until quit is set, one frame per pass. An interrupted frame sleep is ignored
   * and the loop goes on.
   */
  public final byte runLoop() {
    do
    {
      if(quit)
        break;
      readInput();
      updateGame();
      renderAndPause();
      try
      {
        if(frameDelay != 0)
          Thread.sleep(frameDelay);
      }
      catch(InterruptedException e) { }
    } while(true);
    return points;
  }

  /**
   * Takes one key value per frame. Pot keys count only in potPhase 2, while the player is choosing
   * pots.
   */
  private void readInput() {
    switch(mode) {
      case 0:
        inputState = canvas.getKeyStates();
        // Card keys are read only in phase 0 on the player's turn. candidate is copied from cursor
        // so moves start at the framed card.
        if(phase != 0 || computerTurn)
          break;
        candidate = cursor;
        handleCardKey(inputState);
        break;

      case 1:
        inputState = canvas.getKeyStates();
        if(potPhase == 2)
          handlePotKey(inputState);
        break;
      default:
        break;
    }
  }

  private void updateGame() {
    switch(mode) {
      case 0:
        updateCards();
      break;
      case 1:
        updatePots();
      break;
      default:
        break;
    }
  }

  /**
   * Sleeps only after flushGraphics, so the frame just drawn stays on screen during both the pause
   * and the ball delay.
   */
  private void renderAndPause() {
    switch(mode) {
      case 0:
        drawCardBoard();
      break;
      case 1:
        drawPotStage();
      break;
      default:
        break;
    }
    canvas.flushGraphics();
    pause = pauseMs(pause);
    delayBall(ballDelay);
  }

  // Moves the cursor; recursion skips over cards that are already face up.
  private void handleCardKey(int key) {
    switch(key) {
      // Ends runLoop at the next check without changing points.
      case -7:
        quit = true;
      return;

      case -3:
      case 52:
        // At index 0 this sets candidate to cardCount, so the decrement below wraps to the last
        // card, 23.
        candidate = candidate - 1 >= 0 ? candidate : cardCount;
        candidate--;
        if(revealed[candidate])
          handleCardKey(key);
        cursor = candidate;
      return;

      case -4:
      case 54:
        // Wraps from the last card, 23, back to 0.
        candidate = candidate + 1 < cardCount ? candidate + 1 : 0;
        if(revealed[candidate])
          handleCardKey(key);
        cursor = candidate;
      return;

      case -1:
      case 50:
        // Up subtracts 5, and from the top row it adds 19 instead. For example, 2 goes to 21 and 7
        // goes to 2.
        candidate = candidate < 0 ? cardCount - 1 : (candidate - columns < 0 ? candidate + ((rows - 1) * columns - 1) : candidate - columns);
        if(revealed[candidate])
          handleCardKey(key);
        cursor = candidate;
      return;

      case -2:
      case 56:
        // Down adds 5 while the result stays below 24, else it subtracts 19. For example, 21 goes
        // to 2, and 19 goes to 0 because 24 is off the board.
        candidate = candidate > cardCount - 1 ? 0 : (candidate + columns < cardCount ? candidate + columns : candidate - ((rows - 1) * columns - 1));
        if(revealed[candidate])
          handleCardKey(key);
        cursor = candidate;
      return;

      case -5:
      case 53:
        // Starts the flip animation at frame 1, counts the pick, then moves cursor to the lowest
        // hidden card so the next move begins on a hidden one.
        revealed[cursor] = true;
        flipFrames[cursor] = 1;
        picks++;
        for(int j = 0; j < cardCount; j++)
          if(!revealed[j]) {
            cursor = j;
            break;
          }

      break;
      default:
      break;
    }
  }

  /**
   * Pots are laid out as 1 2 over 3 4. An arrow moves cursorPot when a pot lies that way. Then, if
   * the pot now under cursorPot is potFilled, it steps back the opposite way. For example, left
   * from 2 reaches 1, and returns to 2 if pot 1 is filled.
   */
  private void handlePotKey(int key) {
    switch(key) {
      case -3:
      case 52:
        if(cursorPot == 4 || cursorPot == 2)
          cursorPot--;
        if(potFilled[cursorPot - 1])
          cursorPot++;
      break;
      case -1:
      case 50:
        if(cursorPot > 2)
          cursorPot -= 2;
        if(potFilled[cursorPot - 1])
          cursorPot += 2;
      break;
      case -4:
      case 54:
        if(cursorPot == 3 || cursorPot == 1)
          cursorPot++;
        if(potFilled[cursorPot - 1])
          cursorPot--;
      break;
      case -2:
      case 56:
        if(cursorPot < 3)
          cursorPot += 2;
        if(potFilled[cursorPot - 1])
          cursorPot -= 2;
      break;
      case -5:
      case 53:
        // Marking the pot filled keeps the cursor from landing on it again this level.
        chosenPot = cursorPot;
        potFilled[chosenPot - 1] = true;
      break;
      default:
      break;
    }
  }

  /**
   * Handles the opening reveal, the computer's picks, the player's 10 s clock and the scoring of a
   * finished pair. The computer's memory lives in cardState: -1 means never seen, 0 to 11 is a
   * value seen on a hidden card, and 100 means matched or picked this turn.
   */
  private void updateCards() {
    if(phase == 3)
      restartCardRound();
    // computer opponent's turn: prefer a known pair, else pick at random
    if(computerTurn && phase == 0)
      if(timeCount > 20) {
        // A random card is the fallback when memory offers no match.
        cursor = Math.abs(random.nextInt()) % cardCount;
        if(picks == 0) {
          // Scans every pair of remembered cards. When several pairs match, the one with the
          // highest first index wins.
          for(byte i = 0; i < cardState.length; i++) {
            for(byte j = (byte)(i + 1); j < cardState.length; j++)
              if(cardState[i] == cardState[j] && cardState[i] != -1 && cardState[i] != 100)
                cursor = i;

          }

        } else
        if(picks == 1) {
          // Looks for a remembered card with the same value as the first pick, excluding the first
          // pick itself.
          for(byte i = 0; i < cardState.length; i++)
            if(cardState[i] == cardValues[pickedCards[0]] && i != pickedCards[0] && cardState[i] != -1 && cardState[i] != 100)
              cursor = i;

        }
        // While cursor is on a face-up card, it rolls again until it reaches a card the computer
        // has never seen (cardState -1). It prints each attempt to System.out.
        do {
          if(!revealed[cursor])
            break;
          while(cardState[cursor] != -1) 
            cursor = Math.abs(random.nextInt()) % cardCount;
          System.out.println((new StringBuffer()).append(cursor).append(" -> ").append(cardState[cursor]).append(" -> ").append(revealed[cursor]).toString());
        } while(true);
        pickedCards[picks] = (byte)cursor;
        revealed[cursor] = true;
        flipFrames[cursor] = 1;
        // Setting 100 keeps the pair scan and the reroll from choosing this card again this turn.
        // A mismatch below replaces it with the card's value.
        cardState[cursor] = 100;
        picks++;
        for(int j = 0; j < cardCount; j++)
          if(!revealed[j]) {
            cursor = j;
            break;
          }

        // Resetting the counter makes the next pick wait until timeCount passes 20 again, that is,
        // 21 idle frames.
        timeCount = 0;
      } else {
        timeCount++;
      }
    // The player's turn clock. For example, 3400 ms elapsed gives frame 9 - 3 = 6. After 10 s the
    // first pick is hidden again and the turn passes to the computer.
    if(picks < 2 && phase == 0 && !computerTurn) {
      if(times[0] == 0L) {
        times[0] = System.currentTimeMillis();
      } else {
        times[1] = System.currentTimeMillis();
        if(times[1] - times[0] < 10000L)
          countdownSprite.setFrame(9 - (int)(times[1] - times[0]) / 1000);
        else {
          revealed[pickedCards[0]] = false;
          computerTurn = !computerTurn;
          timeCount = 0;
          phase = 0;
          picks = 0;
        }
      }
      // Stores the card under the cursor in the slot of the next pick. picks is below 2 here, so
      // the index is 0 or 1.
      pickedCards[picks] = (byte)cursor;
    }
    if(picks != 2) return;
    // This runs every frame while picks is 2. The result is applied only after more than 10
    // further frames, so both picks stay visible meanwhile.
    if(cardValues[pickedCards[0]] == cardValues[pickedCards[1]]) {
      phase = 1;
      cardState[pickedCards[0]] = 100;
      cardState[pickedCards[1]] = 100;
    } else {
      phase = 2;
      cardState[pickedCards[0]] = cardValues[pickedCards[0]];
      cardState[pickedCards[1]] = cardValues[pickedCards[1]];
    }
    // Scoring is held back until timeCount passes 10, so both picked cards stay visible for those
    // frames.
    if(timeCount > 10) {
      if(phase == 1) {
        revealed[pickedCards[0]] = true;
        revealed[pickedCards[1]] = true;
        // A match on the computer's turn counts toward computerScore, and one on the player's
        // turn toward playerScore. The same side keeps the turn after a match.
        if(computerTurn)
          computerScore++;
        else
          playerScore++;
      } else
      if(phase == 2) {
        revealed[pickedCards[0]] = false;
        revealed[pickedCards[1]] = false;
        computerTurn = !computerTurn;
      }
      // The game ends when all 12 pairs are claimed, or when either side has more than 6 pairs,
      // which is a majority that can't be caught.
      if(computerScore + playerScore == cardCount / 2 || computerScore > cardCount / 4 || playerScore > cardCount / 4)
        gameOver = true;
      // Clearing times[0] restarts the player's 10 s clock the next time the player's turn runs.
      times[0] = 0L;
      countdownSprite.setFrame(0);
      timeCount = 0;
      phase = 0;
      picks = 0;
    } else {
      timeCount++;
    }
  }

  /**
   * Handles the non-drawing half of each pot phase. Phase 0 waits 3 s before the pots come down,
   * phase 1 starts each shuffle move, and phase 2 checks the player's choice. Phase 3 is handled
   * by drawPotStage alone.
   */
  private void updatePots() {
    switch(potPhase) {
      case 0:
        if(times[0] == 0L) {
          times[0] = System.currentTimeMillis();
        } else {
          times[1] = System.currentTimeMillis();
          if(times[1] - times[0] < 3000L)
            waitLevel = false;
          else
            waitLevel = true;
        }
      return;

      case 2:
        // Waits until the chosen pot's lift animation, run by drawPotStage, has reached its last
        // frame.
        if(chosenPot == -1 || holes[chosenPot - 1].getFrame() != holes[chosenPot - 1].getFrameSequenceLength() - 1)
        return;
        for(byte target = 0; target < targets.length; target++)
          if(targets[target] == chosenPot) {
            crackCount++;
            if(crackCount == targets.length) {
              potPhase = 3;
              pause = 5;
              // Each cleared level adds 10 to the returned points.
              points += 10;
            } else {
              // Clearing chosenPot lets the player pick again when a second ball is still hidden.
              chosenPot = -1;
            }
            for(byte pot = 0; pot < 4; pot++)
              if(!potFilled[pot]) {
                cursorPot = (byte)(pot + 1);
                break;
              }

            break;
          } else
          if(target == targets.length - 1) {
            potPhase = 3;
            // A pot without a ball ends the game after the result blink.
            gameComplete = true;
          }

      break;

      case 1:
        // ballReleased true means the previous move has finished. A new random direction 0 to 7 is
        // drawn and one move is counted off ballsLeft.
        if(ballsLeft > 0 && ballReleased) {
          ballReleased = false;
          ballsLeft--;
          moveDirection = (byte)(Math.abs(random.nextInt()) % 8);
        }
        if(ballsLeft <= 0)
          return;
      break;

      default:
      break;
    }
  }

  /**
   * Draws the room backdrop, board, turn faces, timer, scores and cards in that order, so later
   * items paint over earlier ones.
   */
  private void drawCardBoard() {
    RoomScreen.roomBackground.paint(graphics);
    RoomScreen.skyBackground.setPosition(RoomScreen.roomBackground.getX(), RoomScreen.roomBackground.getY() + 46);
    RoomScreen.skyBackground.paint(graphics);
    RoomScreen.ballSprite.setPosition(RoomScreen.roomBackground.getX() + 255, RoomScreen.roomBackground.getY() + 152);
    RoomScreen.ballSprite.paint(graphics);
    background.paint(graphics);
    overlay.paint(graphics);
    if(computerTurn) {
      smileSprite.setFrame(1);
      catSprite.setFrame(0);
    } else {
      smileSprite.setFrame(0);
      catSprite.setFrame(1);
    }
    smileSprite.paint(graphics);
    catSprite.paint(graphics);
    timerSprite.paint(graphics);
    countdownSprite.paint(graphics);
    drawScores();
    for(int i = 0; i < cardCount; i++) {
      if(revealed[i]) {
        symbolSprite.setFrame(cardValues[i]);
        // Card i sits at column i % 5 and row i / 5, at 7 px plus one card size plus gap per step
        // from the board corner. For example, card 7 is at column 2, row 1. The symbol is centred
        // inside that cell.
        symbolSprite.setPosition(background.getX() + 7 + (i % columns) * (cardSprite.getWidth() + gap) + (cardSprite.getWidth() - symbolSprite.getWidth()) / 2, background.getY() + 7 + (i / columns) * (cardSprite.getHeight() + gap) + (cardSprite.getHeight() - symbolSprite.getHeight()) / 2);
        symbolSprite.paint(graphics);
      }
      // flipFrames 4 is the resting face-up state, where no card back is drawn. Hiding counts 4
      // down to 0 and draws frames 3 to 0. Revealing counts up from 1 and draws frames 1 to 3.
      if(!revealed[i]) {
        if(flipFrames[i] > 0)
          flipFrames[i]--;
        cardSprite.setFrame(flipFrames[i]);
      } else
      if(flipFrames[i] != 4) {
        cardSprite.setFrame(flipFrames[i]);
        if(flipFrames[i] < 4)
          flipFrames[i]++;
      }
      if(flipFrames[i] != 4) {
        cardSprite.setPosition(background.getX() + 7 + (i % columns) * (cardSprite.getWidth() + gap), background.getY() + 7 + (i / columns) * (cardSprite.getHeight() + gap));
        cardSprite.paint(graphics);
      }
    }

    // The cursor frame is drawn only on the player's turn before the second pick, 2 px up and left
    // of the card.
    if(picks != 2 && !computerTurn) {
      cursorSprite.setPosition(((background.getX() + 7) - 2) + (cursor % columns) * (cardSprite.getWidth() + gap), ((background.getY() + 7) - 2) + (cursor / columns) * (cardSprite.getHeight() + gap));
      cursorSprite.paint(graphics);
    }
    if(gameOver) {
      // If playerScore is ahead, the result is 100 points and the winner mark over smileSprite.
      // Behind or level gives 70, and a tie hides the mark.
      if(computerScore < playerScore) {
        points = 100;
        winnerSprite.setPosition(smileSprite.getX() + (smileSprite.getWidth() - winnerSprite.getWidth()) / 2, (smileSprite.getY() - winnerSprite.getHeight()) + 10);
      } else
      if(playerScore < computerScore) {
        points = 70;
        winnerSprite.setPosition(catSprite.getX() + (catSprite.getWidth() - winnerSprite.getWidth()) / 2, (catSprite.getY() - winnerSprite.getHeight()) + 10);
      } else
      if(playerScore == computerScore) {
        points = 70;
        winnerSprite.setVisible(false);
      }
      winnerSprite.paint(graphics);
      // Holds the final board for 5 s, then ends runLoop.
      pause = 50;
      quit = true;
    }
  }

  /**
   * Draws and advances the pot phases. Phase 0 shows the balls and then lowers the pots, phase 1
   * plays the shuffle moves, phase 2 is the player's choice, and phase 3 blinks the result and
   * moves to the next level.
   */
  private void drawPotStage() {
    RoomScreen.roomBackground.paint(graphics);
    RoomScreen.skyBackground.setPosition(RoomScreen.roomBackground.getX(), RoomScreen.roomBackground.getY() + 46);
    RoomScreen.skyBackground.paint(graphics);
    RoomScreen.ballSprite.setPosition(RoomScreen.roomBackground.getX() + 255, RoomScreen.roomBackground.getY() + 152);
    RoomScreen.ballSprite.paint(graphics);
    background.paint(graphics);
    if(potPhase == 0) {
      drawTargets();
      byte pot = 0;
      do
      {
        if(pot >= 4)
          break;
        holes[pot].paint(graphics);
        // After the 3 s wait every hole steps one frame down per frame. All four start on the same
        // last frame, so they reach 0 together. pause 10 then holds for 1 s before shuffling.
        if(waitLevel) {
          if(holes[pot].getFrame() - 1 == -1) {
            ballReleased = false;
            potPhase = 1;
            pause = 10;
          } else {
            holes[pot].setFrame(holes[pot].getFrame() - 1);
          }
        } else {
          holes[pot].setFrame(holes[pot].getFrameSequenceLength() - 1);
        }
        pot++;
      } while(true);
    } else
    if(potPhase == 1) {
      // Shuffling ends when ballsLeft reaches 0. The direction just drawn is not played. At level
      // 6 the 10 loaded gives 10 moves: the first runs before any decrement, and the drop to 0
      // ends the shuffle. frameDelay goes back to 28 for choosing.
      if(ballsLeft <= 0) {
        frameDelay = 28;
        potPhase = 2;
      } else
      if(!ballReleased && moveBall(pots[moveDirection / 2], moveDirection)) {
        // Each ball follows the swap just played. targets[1] exists only from level 3 down.
        shiftTarget((byte)0);
        if(targets.length != 1)
          shiftTarget((byte)1);
        showAllPots();
        ballReleased = true;
      }
    } else
    if(potPhase == 2) {
      drawTargets();
      if(crackCount == targets.length) {
        potPhase = 3;
      } else {
        // The chosen pot plays its lift through frames 1 to 3 and is held on the last frame by
        // turning a wrap to 0 back into the last frame. The pot under the cursor is drawn with
        // potFront, and the others with their hole sprite.
        for(byte pot = 0; pot < 4; pot++)
          if(chosenPot == pot + 1) {
            holes[pot].paint(graphics);
            holes[pot].nextFrame();
            if(holes[pot].getFrame() == 0)
              holes[pot].setFrame(holes[pot].getFrameSequenceLength() - 1);
          } else {
            if(cursorPot == pot + 1) {
              potFront.setPosition(potPositions[pot][0], potPositions[pot][1]);
              potFront.paint(graphics);
            } else {
              holes[pot].paint(graphics);
            }
          }

      }
    } else
    if(potPhase == 3 && blinkResult()) {
      // Level 0 means all six levels are cleared.
      level--;
      if(level != 0) {
        times[0] = 0L;
        waitLevel = false;
        crackCount = 0;
        chosenPot = -1;
        for(byte pot = 0; pot < 4; pot++)
          potFilled[pot] = false;

        setupLevel();
        potPhase = 0;
      } else {
        gameComplete = true;
      }
      // gameComplete is set by a miss or after level 1. Either way runLoop stops, and "END" is
      // printed.
      if(gameComplete) {
        quit = true;
        System.out.println("END");
      }
    }
  }

  /**
   * Needs two calls. The first sets a 5 s pause over the frame that shows every symbol. The second
   * turns all cards face down at once, at flipFrames 0 with no animation, and starts play in phase
   * 0.
   */
  private void restartCardRound() {
    if(timeCount++ > 0) {
      for(int i = 0; i < cardCount; i++) {
        revealed[i] = false;
        flipFrames[i] = 0;
      }

      timeCount = 0;
      phase = 0;
    } else {
      pause = 50;
    }
  }

  /**
   * Shows each score doubled, in one or two digit frames. For example, playerScore 6 gives 12:
   * frame 1 is drawn 6 px left and frame 2 is drawn 6 px right of x + 69. The computer's score is
   * drawn 37 px further right.
   */
  private void drawScores() {
    int i = playerScore * 2;
    if(i >= 10) {
      digitSprite.setFrame(i / 10);
      digitSprite.setPosition((background.getX() + 69) - 6, (background.getY() + background.getHeight()) - digitSprite.getHeight() - 13);
      digitSprite.paint(graphics);
      digitSprite.setFrame(i % 10);
      digitSprite.setPosition((background.getX() + 69) + 6, (background.getY() + background.getHeight()) - digitSprite.getHeight() - 13);
      digitSprite.paint(graphics);
    } else {
      digitSprite.setFrame(i);
      digitSprite.setPosition(background.getX() + 69, (background.getY() + background.getHeight()) - digitSprite.getHeight() - 13);
      digitSprite.paint(graphics);
    }
    i = computerScore * 2;
    if(i >= 10) {
      digitSprite.setFrame(i / 10);
      digitSprite.setPosition(((background.getX() + 69 + 37) - 6), (background.getY() + background.getHeight()) - digitSprite.getHeight() - 13);
      digitSprite.paint(graphics);
      digitSprite.setFrame(i % 10);
      digitSprite.setPosition(((background.getX() + 69 + 37) + 6), (background.getY() + background.getHeight()) - digitSprite.getHeight() - 13);
      digitSprite.paint(graphics);
    } else {
      digitSprite.setFrame(i);
      digitSprite.setPosition(background.getX() + 69 + 37, (background.getY() + background.getHeight()) - digitSprite.getHeight() - 13);
      digitSprite.paint(graphics);
    }
  }

  // Plays one frame of the shuffle animation; true once the animation has wrapped around.
  private boolean moveBall(AnimSprite shuffle, byte direction) {
    // Moves 0 and 2 are anchored at pot 0, 3 at pot 1 and 1 at pot 2. The diagonal moves 4 to 7
    // are anchored at the board corner.
    if(direction == 0 || direction == 2) {
      shuffle.setPosition(potPositions[0][0], potPositions[0][1]);
    } else
    if(direction == 3) {
      shuffle.setPosition(potPositions[1][0], potPositions[1][1]);
    } else
    if(direction == 1) {
      shuffle.setPosition(potPositions[2][0], potPositions[2][1]);
    } else {
      shuffle.setPosition(background.getX(), background.getY());
    }
    // Still pots are drawn before the shuffle frame, so the moving pots paint over them.
    updatePotCover(direction);
    shuffle.paint(graphics);
    shuffle.nextFrame();
    return shuffle.sequenceIndex == 0;
  }

  // Moves a hidden ball to the pot it was swapped into by the given move.
  private void shiftTarget(byte target) {
    // For example, a ball in pot 1 goes to pot 2 on move 0, to pot 3 on move 2 and to pot 4 on a
    // diagonal move 6 or 7. Other moves leave it in place.
    if(targets[target] == 1) {
      if(moveDirection == 0)
        targets[target] = 2;
      else
      if(moveDirection == 2)
        targets[target] = 3;
      else
      if(moveDirection == 6 || moveDirection == 7)
        targets[target] = 4;
    } else
    if(targets[target] == 2) {
      if(moveDirection == 0)
        targets[target] = 1;
      else
      if(moveDirection == 3)
        targets[target] = 4;
      else
      if(moveDirection == 4 || moveDirection == 5)
        targets[target] = 3;
    } else
    if(targets[target] == 3) {
      if(moveDirection == 1)
        targets[target] = 4;
      else
      if(moveDirection == 2)
        targets[target] = 1;
      else
      if(moveDirection == 4 || moveDirection == 5)
        targets[target] = 2;
    } else
    if(targets[target] == 4)
      if(moveDirection == 1)
        targets[target] = 3;
      else
      if(moveDirection == 3)
        targets[target] = 2;
      else
      if(moveDirection == 6 || moveDirection == 7)
        targets[target] = 1;
  }

  /**
   * Draws one ball per target, centred across the pot and 5 px above its bottom, using potFront's
   * size.
   */
  private void drawTargets() {
    for(byte target = 0; target < targets.length; target++) {
      ball.setPosition(potPositions[targets[target] - 1][0] + (potFront.getWidth() - ball.getWidth()) / 2, (potPositions[targets[target] - 1][1] + potFront.getHeight()) - ball.getHeight() - 5);
      ball.paint(graphics);
    }

  }

  // Hides the two pots taking part in the move and draws the others.
  private void updatePotCover(byte direction) {
    if(direction == 0) {
      potVisible[0] = false;
      potVisible[1] = false;
    } else
    if(direction == 1) {
      potVisible[2] = false;
      potVisible[3] = false;
    } else
    if(direction == 2) {
      potVisible[0] = false;
      potVisible[2] = false;
    } else
    if(direction == 3) {
      potVisible[1] = false;
      potVisible[3] = false;
    } else
    if(direction == 4 || direction == 5) {
      potVisible[1] = false;
      potVisible[2] = false;
    } else
    if(direction == 6 || direction == 7) {
      potVisible[0] = false;
      potVisible[3] = false;
    }
    // The uninvolved pots are drawn at frame 0 in their resting spots. showAllPots makes all four
    // eligible again after each move.
    for(byte pot = 0; pot < 4; pot++)
      if(potVisible[pot]) {
        holes[pot].setFrame(0);
        holes[pot].setPosition(potPositions[pot][0], potPositions[pot][1] - 8);
        holes[pot].paint(graphics);
      }

  }

  private void showAllPots() {
    for(byte pot = 0; pot < 4; pot++)
      potVisible[pot] = true;

  }

  /**
   * Each call is one blink frame with a 200 ms pause. It toggles the right or wrong mark 9 times,
   * then returns true and resets blinkCount for the next level. A miss also sets gameComplete
   * here.
   */
  private boolean blinkResult() {
    pause = 2;
    drawTargets();
    for(byte pot = 0; pot < 4; pot++)
      holes[pot].paint(graphics);

    if(blinkCount > 0) {
      if(crackCount != targets.length) {
        wrongMark.setVisible(!wrongMark.isVisible());
        wrongMark.paint(graphics);
        gameComplete = true;
      } else {
        rightMark.setVisible(!rightMark.isVisible());
        rightMark.paint(graphics);
      }
      blinkCount--;
      return false;
    } else {
      blinkCount = 9;
      return true;
    }
  }

  /**
   * From level 6 down to 1, the shuffle gets longer (10, 10, 20, 20, 30, 40 moves) and faster,
   * with less frame sleep and a shorter gap between moves.
   */
  private void setupLevel() {
    if(level == 6) {
      ballsLeft = 10;
      frameDelay = 28;
      ballDelay = 8;
    } else
    if(level == 5) {
      ballsLeft = 10;
      frameDelay = 10;
      ballDelay = 7;
    } else
    if(level == 4) {
      ballsLeft = 20;
      frameDelay = 5;
      ballDelay = 6;
    } else
    if(level == 3) {
      ballsLeft = 20;
      frameDelay = 3;
      ballDelay = 5;
    } else
    if(level == 2) {
      ballsLeft = 30;
      frameDelay = 1;
      ballDelay = 4;
    } else
    if(level == 1) {
      ballsLeft = 40;
      frameDelay = 0;
      ballDelay = 3;
    }
    // From level 3 down there are two balls, and the second goes in pot 1 or 2 so it never shares
    // the first ball's pot. For example, a first ball in 1 puts the second in 2, and a first ball
    // in 3 puts the second in 1.
    if(level <= 3) {
      targets = null;
      targets = new byte[2];
      targets[0] = (byte)(Math.abs(random.nextInt()) % 4 + 1);
      if(targets[0] == 1)
        targets[1] = 2;
      else
        targets[1] = 1;
    } else {
      targets = null;
      targets = new byte[1];
      targets[0] = (byte)(Math.abs(random.nextInt()) % 4 + 1);
    }
  }

  /**
   * Sleeps delay * 10 ms between shuffle moves only, while ballReleased shows a move has finished.
   * For example, level 6 gives 80 ms.
   */
  private void delayBall(byte delay) {
    if(delay != 0 && potPhase == 1 && ballReleased) {
      try {
        Thread.sleep(delay * 10);
      }
      catch(Exception e) { }
    }
  }

  /**
   * For example, pause 50 from restartCardRound sleeps 5 s.
   */
  private static byte pauseMs(byte tenths) {
    if(tenths != 0) {
      // Sleeps tenths * 100 ms and returns 0, so the caller's pause is used once.
      try {
        Thread.sleep(tenths * 100);
      }
      catch(Exception e) { }
    }
    return 0;
  }

  /**
   * 0 selects the card game and 1 the pot game, and every per-frame switch branches on it.
   */
  public byte mode;

  /**
   * Checked once per loop pass, so the current frame still finishes after it is set.
   */
  public boolean quit;

  public byte frameDelay;

  public byte points;

  public MainCanvas canvas;

  public Graphics graphics;

  public Sprite background;

  public Sprite overlay;

  public Sprite cardSprite;

  public Sprite cursorSprite;

  public Sprite symbolSprite;

  public Sprite timerSprite;

  public Sprite countdownSprite;

  public Sprite digitSprite;

  public Sprite smileSprite;

  public Sprite catSprite;

  public Sprite winnerSprite;

  /**
   * With 5 columns and 24 cards, index / columns is the row and index % columns is the column.
   */
  public byte columns;

  public byte cardCount;

  public byte rows;

  public byte gap;

  /**
   * True while a card is face up, whether picked, matched or in the opening display.
   */
  public boolean[] revealed;

  public byte[] cardValues;

  /**
   * Flip animation step per card, from 0 (back shown) to 4 (face up with no back drawn).
   */
  public byte[] flipFrames;

  /**
   * Card game step: 3 is the opening reveal, 0 is picking, 1 is a matched pair pending and 2 is a
   * mismatch pending.
   */
  public byte phase;

  /**
   * Frame counter shared by the opening reveal, the computer's pick delay and the result delay.
   * Each of these resets it before the next uses it.
   */
  public int timeCount;

  /**
   * Picks made this turn, 0 to 2. Reaching 2 triggers scoring.
   */
  public byte picks;

  public byte[] pickedCards;

  public int cursor;

  /**
   * Working index for handleCardKey. Copied from cursor each frame so moves start from the framed
   * card.
   */
  public int candidate;

  public Random random;

  public int inputState;

  public int screenWidth;

  public int screenHeight;

  public boolean gameOver;

  public boolean computerTurn;

  public byte computerScore;

  public byte playerScore;

  /**
   * Tenths of a second to sleep after the next flush. pauseMs sets it back to 0.
   */
  public byte pause;

  /**
   * times[0] is the wait's start, where 0 means not started, and times[1] is the latest reading.
   */
  public long times[];

  /**
   * The computer's memory per card: -1 unseen, 0 to 11 a seen value, 100 taken.
   */
  public byte[] cardState;

  public Sprite ball;

  public Sprite potFront;

  public Sprite rightMark;

  public Sprite wrongMark;

  public Sprite holes[];

  /**
   * One shuffle animation per pair of directions, indexed by moveDirection / 2.
   */
  public AnimSprite pots[];

  public int potPositions[][];

  public boolean potVisible[];

  /**
   * Pots already chosen this level. Cleared when a new level starts.
   */
  public boolean potFilled[];

  /**
   * False while a shuffle move is playing, and true once it has finished and the next move may
   * start.
   */
  public boolean ballReleased;

  /**
   * 0 and 1 swap a row, 2 and 3 swap a column, and 4 to 7 swap a diagonal.
   */
  public byte moveDirection;

  public byte ballsLeft;

  public byte level;

  /**
   * Balls found this level. The level is cleared when it equals targets.length.
   */
  public byte crackCount;

  /**
   * Pot numbers, 1 to 4, of the hidden balls. Updated after every shuffle move.
   */
  public byte targets[];

  /**
   * Pot number the player chose, or -1 while none is being checked.
   */
  public byte chosenPot;

  public byte cursorPot;

  public boolean gameComplete;

  public byte blinkCount;

  /**
   * Pot game step: 0 show and lower, 1 shuffle, 2 choose, 3 blink result.
   */
  public byte potPhase;

  /**
   * Becomes true 3 s into phase 0 and starts lowering the pots.
   */
  public boolean waitLevel;

  /**
   * Tens of milliseconds to wait between shuffle moves.
   */
  public byte ballDelay;

}
