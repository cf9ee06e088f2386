/*
 * Plays the end-of-round result: the rank byte passed in becomes a target score and a rank level,
 * and the score counts up on screen. A rank badge then spins and settles, a mark and a words panel
 * appear, progress is saved and a rank-specific ending animation plays. Three hint images follow
 * before GameLoop.scene is set to 8 and runLoop returns. renderFrame advances through the flags
 * counting, showingRank, showingMark, showingWords, showingEnd and showingHint, all sharing
 * tickCounter, and a stage can set sleepTicks to add 100 ms pauses after the frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class RankScreen {
	/**
	 * Milliseconds slept each frame; sleepTicks adds whole 100 ms units on top.
	 */
	public int frameDelay = 30;
	public boolean stopped;
	public MainCanvas canvas;
	public int keyStates;

	public Graphics graphics;
	public Sprite digitSprite;
	public Sprite rankSprite;
	public Sprite markSprite;
	public Sprite wordsSprite;
	public Sprite hintSprite;
	public Sprite hintBgSprite;

	public boolean counting;
	public boolean showingRank;
	public boolean showingMark;
	public boolean showingWords;
	public boolean showingEnd;
	public boolean showingHint;

	public int targetScore;
	public int score;
	/**
	 * rankLevel 0 to 4 picks the badge's final frame, the words frame and the ending animation;
	 * rankFrames counts the full badge spins left.
	 */
	public byte rankLevel, rankFrames;
	/**
	 * tickCounter is shared by every stage and reset when a stage advances; endCounter paces the
	 * ending animation alone.
	 */
	public byte tickCounter, endCounter;
	public int scoreSpeed;
	public byte sleepTicks;
	public byte hintIndex;

	public RankScreen(MainCanvas canvas, Graphics g, byte rank) {
		this.canvas = canvas;
		this.graphics = g;
		// Holds the raw rank until initScore turns it into a score.
		this.targetScore = rank;

		initScore();
	}

	private void initScore() {
		RoomScreen.roomBackground = SpriteLoader
				.loadSprite("/certified_bg2.png");
		RoomScreen.roomBackground.setPosition(MainCanvas.offsetX,
				MainCanvas.offsetY);
		digitSprite = SpriteLoader.loadSpriteFrames("/certified_point.png", 10, 1);
		rankSprite = SpriteLoader.loadSpriteFrames("/certified_rank.png", 6, 1);
		rankSprite.setPosition(RoomScreen.roomBackground.getX() + 159,
				RoomScreen.roomBackground.getY() + 198);
		rankSprite.setVisible(false);
		markSprite = SpriteLoader.loadSprite("/certified_mark.png");
		markSprite.setPosition(RoomScreen.roomBackground.getX() + 172,
				RoomScreen.roomBackground.getY() + 160);
		markSprite.setVisible(false);
		wordsSprite = SpriteLoader.loadSpriteFrames("/certified_words.png", 1, 5);
		wordsSprite.setPosition(RoomScreen.roomBackground.getX() + 78,
				RoomScreen.roomBackground.getY() + 125);
		wordsSprite.setVisible(false);

		hintSprite = SpriteLoader.loadSprite("/hint_16.png");
		hintSprite.setPosition(
				(MainCanvas.screenWidth - hintSprite.getWidth()) / 2,
				(MainCanvas.screenHeight - hintSprite.getHeight()) / 2);
		hintBgSprite = SpriteLoader.loadSprite("/hint/hint_bg.png");
		hintBgSprite.setPosition(
				(MainCanvas.screenWidth - hintBgSprite.getWidth()) / 2,
				(MainCanvas.screenHeight - hintBgSprite.getHeight()) / 2);

		counting = true;
		rankFrames = 3;

		// Ranks 0 to 3 give level 0, 4 to 7 level 1, 8 to 11 level 2, 12 to 14 level 3 and 15
		// level 4; any other rank keeps its raw value as the score, at level 0.
		if (targetScore == 0) {
			targetScore = 0;
			rankLevel = 0;
		} else if (targetScore == 1) {
			targetScore = 2000;
			rankLevel = 0;
		} else if (targetScore == 2) {
			targetScore = 4000;
			rankLevel = 0;
		} else if (targetScore == 3) {
			targetScore = 6000;
			rankLevel = 0;
		} else if (targetScore == 4) {
			targetScore = 8000;
			rankLevel = 1;
		} else if (targetScore == 5) {
			targetScore = 10000;
			rankLevel = 1;
		} else if (targetScore == 6) {
			targetScore = 14000;
			rankLevel = 1;
		} else if (targetScore == 7) {
			targetScore = 18000;
			rankLevel = 1;
		} else if (targetScore == 8) {
			targetScore = 22000;
			rankLevel = 2;
		} else if (targetScore == 9) {
			targetScore = 26000;
			rankLevel = 2;
		} else if (targetScore == 10) {
			targetScore = 30000;
			rankLevel = 2;
		} else if (targetScore == 11) {
			targetScore = 40000;
			rankLevel = 2;
		} else if (targetScore == 12) {
			targetScore = 50000;
			rankLevel = 3;
		} else if (targetScore == 13) {
			targetScore = 60000;
			rankLevel = 3;
		} else if (targetScore == 14) {
			targetScore = 77700;
			rankLevel = 3;
		} else if (targetScore == 15) {
			targetScore = 99999;
			rankLevel = 4;
		}
	}

	/** Runs the rank screen until it is stopped. */
	public final void runLoop() {
		while (!stopped) {
			pollKeys();
			renderFrame();
			canvas.flushGraphics();
			// delay sleeps the extra pause renderFrame asked for and returns 0, so a stage must
			// set sleepTicks again on each frame it wants slowed.
			sleepTicks = delay(sleepTicks);
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException ex) {
			}
		}
	}

	private void pollKeys() {
		keyStates = canvas.getKeyStates();
	}

	/**
	 * Paints a frame with the ranking score and advances the reveal effects
	 * (score count-up, rank, mark, words, end animation and hints).
	 */
	private void renderFrame() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, canvas.getWidth() + 20, canvas.getHeight() + 20);
		RoomScreen.roomBackground.paint(graphics);
		drawScore();
		rankSprite.paint(graphics);
		markSprite.paint(graphics);
		wordsSprite.paint(graphics);

		if (counting) {
			// tickCounter is 0 here, so this fires every frame. The step grows by 10 each frame,
			// making the score after n frames 5·n·(n+1): 2000 is reached at frame 20 (2100,
			// clamped) and 99999 at frame 141.
			if (++tickCounter > 0) {
				scoreSpeed += 10;
				score += scoreSpeed;
				if (score >= targetScore) {
					score = targetScore;
					counting = false;
					showingRank = true;
				}
				tickCounter = 0;
			}
			return;
		}

		if (showingRank) {
			rankSprite.setVisible(true);
			// The wait between badge frames grows as spins run out: a step every frame with 3
			// spins left, then every 3, 5 and finally 7 frames.
			if (++tickCounter > (3 - rankFrames) * 2) {
				rankSprite.nextFrame();
				if (rankFrames > 0) {
					if (rankSprite.getFrame() == 0) {
						// Frame 0 is skipped on each wrap, so spins cycle from frame 1.
						rankSprite.setFrame(1);
						rankFrames--;
					}
				} else if (rankSprite.getFrame() == 4 - rankLevel + 1) {
					showingRank = false;
					showingMark = true;
				}
				tickCounter = 0;
			}
			return;
		}

		if (showingMark) {
			if (++tickCounter > 5) {
				markSprite.setVisible(true);
				showingWords = true;
				showingMark = false;
				tickCounter = 0;
				return;
			}
			// Each waiting frame adds 100 ms, so the mark appears after 6 frames of at least 130
			// ms each.
			sleepTicks = 1;
			return;
		}

		if (showingWords) {
			if (++tickCounter > 5) {
				// Words frame is 4 - rankLevel, so level 4 shows frame 0.
				wordsSprite.setFrame(4 - rankLevel);
				wordsSprite.setVisible(true);
				showingEnd = true;
				showingWords = false;
				tickCounter = 0;
				return;
			}
			sleepTicks = 1;
			return;
		}

		if (showingEnd) {
			if (++tickCounter > 9) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, canvas.getWidth() + 20,
						canvas.getHeight() + 20);
				// Pinned at 10 so every later frame goes straight to showEnd until that clears
				// showingEnd and restarts the count for the first hint.
				tickCounter = 10;
				showEnd();
				return;
			}
			sleepTicks = 1;
			return;
		}
		if (showingHint) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, canvas.getWidth() + 20,
					canvas.getHeight() + 20);

			hintBgSprite.paint(graphics);
			hintSprite.paint(graphics);

			// Each hint stays 41 frames; the first two timeouts load the next hint image, and the
			// third stops the loop and sets GameLoop.scene to 8.
			if (++tickCounter > 40) {
				if (hintIndex == 0) {
					hintSprite = null;
					hintSprite = SpriteLoader.loadSprite("/hint_17.png");
					hintSprite.setPosition(
							(MainCanvas.screenWidth - hintSprite.getWidth()) / 2,
							(MainCanvas.screenHeight - hintSprite.getHeight()) / 2);
				} else if (hintIndex == 1) {
					hintSprite = null;
					hintSprite = SpriteLoader.loadSprite("/hint_18.png");
					hintSprite.setPosition(
							(MainCanvas.screenWidth - hintSprite.getWidth()) / 2,
							(MainCanvas.screenHeight - hintSprite.getHeight()) / 2);
				} else {
					stopped = true;
					GameLoop.scene = 8;
				}
				hintIndex++;
				tickCounter = 0;
				return;
			}
			sleepTicks = 1;
		}
	}

	private void drawScore() {
		// Digits are drawn right to left from the units slot, each further left by its width plus
		// 1. Higher digits appear only when the score reaches them, so 2100 draws 0, 0, 1, 2 and
		// no leading zero.
		digitSprite.setFrame(score % 10);
		digitSprite.setPosition(RoomScreen.roomBackground.getX() + 111,
				RoomScreen.roomBackground.getY() + 206);
		digitSprite.paint(graphics);

		if (score / 10 > 0) {
			digitSprite.setFrame((score % 100) / 10);
			digitSprite.setPosition(
					digitSprite.getX() - (1 + digitSprite.getWidth()),
					digitSprite.getY());
			digitSprite.paint(graphics);
		}

		if (score / 100 > 0) {
			digitSprite.setFrame((score % 1000) / 100);
			digitSprite.setPosition(
					digitSprite.getX() - (1 + digitSprite.getWidth()),
					digitSprite.getY());
			digitSprite.paint(graphics);
		}

		if (score / 1000 > 0) {
			digitSprite.setFrame((score % 10000) / 1000);
			digitSprite.setPosition(
					digitSprite.getX() - (1 + digitSprite.getWidth()),
					digitSprite.getY());
			digitSprite.paint(graphics);
		}

		if (score / 10000 > 0) {
			digitSprite.setFrame((score % 100000) / 10000);
			digitSprite.setPosition(
					digitSprite.getX() - (1 + digitSprite.getWidth()),
					digitSprite.getY());
			digitSprite.paint(graphics);
		}
	}

	private void showEnd() {
		String animRes;
		// Loading, saving and the music stop run only while RoomScreen.character is null; the
		// animation assigned here keeps it set, so later frames just paint and step it.
		if (RoomScreen.character == null) {
			if (rankLevel == 0) {
				animRes = "end_d";
				RoomScreen.character = AnimSprite.load(animRes, "/newsprite/");
			} else if (rankLevel == 1) {
				animRes = "end_c";
				RoomScreen.character = AnimSprite.load(animRes, "/newsprite/");
			} else if (rankLevel == 2) {
				animRes = "end_b";
				RoomScreen.character = AnimSprite.load(animRes, "/newsprite/");
			} else if (rankLevel == 3) {
				animRes = "end_a";
				RoomScreen.character = AnimSprite.load(animRes, "/newsprite/");
			} else if (rankLevel == 4) {
				animRes = "end_s";
				RoomScreen.character = AnimSprite.load(animRes, "/newsprite/");
			}

			RoomScreen.character.setPosition(
					(MainCanvas.screenWidth - RoomScreen.character.getWidth()) / 2,
					(MainCanvas.screenHeight - RoomScreen.character.getHeight()) / 2);

			MainCanvas.gameData.saveSkillExp(MainCanvas.skillExp);
			MainCanvas.gameData.saveSkillLevel(MainCanvas.skillLevel);
			MainCanvas.gameData.saveAssignQA(MainCanvas.assignedQuestions);
			MainCanvas.gameData.saveQuKnow(MainCanvas.knownQuestions);
			MainCanvas.gameData.saveOther(MainCanvas.questionCount, MainCanvas.questionSet, (short) 1);
			if (MainCanvas.music != null) {
				MainCanvas.music.stop();
				MainCanvas.music = null;
			}
		}

		RoomScreen.character.paint(graphics);
		// The ending animation steps every other frame. When its sequenceIndex is back at 0, a
		// 1-second pause (10 ticks) comes before the first hint, and tickCounter restarts for it.
		if (++endCounter > 1) {
			RoomScreen.character.nextFrame();
			if (RoomScreen.character.sequenceIndex == 0) {
				sleepTicks = 10;
				showingEnd = false;
				showingHint = true;
				tickCounter = 0;
			}
			endCounter = 0;
		} else {
			sleepTicks = 1;
		}

	}

	// Sleeps for the given number of 100 ms ticks and resets the tick count
	private static byte delay(byte ticks) {
		int delayMs;
		if ((delayMs = ticks * 100) != 0) {
			try {
				Thread.sleep(delayMs);
			} catch (Exception ex) {
			}
		}
		return 0;
	}
}
