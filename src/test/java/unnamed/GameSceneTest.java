/*
 * Runs each GameScene mode on its own daemon thread and drives it with Emulator presses, following
 * it through the game's public fields. The host step parks the game loop and fills RoomScreen's
 * static backdrop sprites before any game is built. Mode 0 is played as a card-pairs game: one
 * pair that keeps the turn, then a mismatch that passes it, then the quit key. Mode 1 is played as
 * the pots game: one find, then a miss that ends it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The two mini-games, each run on the room's backdrop as RoomScreen runs them. */
public class GameSceneTest
{
    static byte result;

    @BeforeClass
    public static void host() throws Exception
    {
        parkGameLoop();
        // The games are run on the room's backdrop and read it from these static fields, so they
        // are set first.
        RoomScreen.roomBackground = SpriteLoader.loadSprite("/room.png");
        RoomScreen.skyBackground = SpriteLoader.loadSprite("/room_sky.png");
        RoomScreen.ballSprite = SpriteLoader.loadSprite("/room_ball.png");
    }

    private static Thread play(final GameScene game)
    {
        // result starts at -1 so that a value from runLoop can be told apart from none; it is
        // checked only after the thread has ended.
        result = -1;
        Thread loop = new Thread(() -> result = game.runLoop());
        loop.setDaemon(true);
        loop.start();
        return loop;
    }

    @Test
    public void aPairKeepsTheTurnAMismatchPassesItAndTheQuitKeyGives30() throws Exception
    {
        GameScene game = new GameScene(canvas, canvas.graphics, (byte) 0);
        Thread loop = play(game);
        waitUntil("the cards to be dealt face down", 10000, () -> game.phase == 0 && !game.revealed[0]);
        // Scans right from card 1 for the first card whose value matches card 0.
        int partner = 1;
        while (game.cardValues[partner] != game.cardValues[0])
        {
            partner++;
        }
        press(SELECT);
        assertTrue(game.revealed[0]);
        // From card 0 each RIGHT moves one card, so partner - 1 presses reach it: partner 4 takes
        // three.
        for (int i = 1; i < partner; i++)
        {
            press(RIGHT);
        }
        press(SELECT);
        waitUntil("the pair to count", 3000, () -> game.playerScore == 1 && game.picks == 0);
        assertFalse(game.computerTurn);
        assertTrue(game.revealed[partner]);

        // the next pick is recorded from the frame after the pair counts
        Thread.sleep(200);
        int first = game.cursor;
        int second = first + 1;
        // The second pick is the next face-down card after first with a different value, so the
        // two picks are sure to mismatch.
        while (game.revealed[second] || game.cardValues[second] == game.cardValues[first])
        {
            second++;
        }
        press(SELECT);
        // Revealed cards are passed over by the cursor, so RIGHT is pressed only for face-down
        // cards between the two picks.
        for (int i = first + 1; i < second; i++)
        {
            if (!game.revealed[i])
            {
                press(RIGHT);
            }
        }
        press(SELECT);
        waitUntil("the turn to pass", 3000, () -> game.computerTurn);
        assertFalse(game.revealed[first]);
        assertFalse(game.revealed[second]);
        assertEquals(1, game.playerScore);
        // the quit key works on the player's turn only
        pressUntil(RIGHT_SOFT, "the game to end", 60000, () -> !loop.isAlive());
        assertEquals(30, result);
    }

    @Test
    public void findingTheBallAddsTenAndAMissEndsThePotsGame() throws Exception
    {
        GameScene game = new GameScene(canvas, canvas.graphics, (byte) 1);
        Thread loop = play(game);
        waitUntil("the choice after the shuffle", 20000, () -> game.potPhase == 2);
        choosePot(game, game.targets[0]);
        waitUntil("the next level", 10000, () -> game.level == 5);
        assertEquals(40, game.points);
        waitUntil("the choice after the shuffle", 20000, () -> game.potPhase == 2);
        // Any pot but the one holding the ball: pot 1, or pot 2 when the ball is under pot 1.
        choosePot(game, game.targets[0] == 1 ? 2 : 1);
        waitUntil("the game to end", 10000, () -> !loop.isAlive());
        assertTrue(game.gameComplete);
        assertEquals(40, result);
    }

    /** Pots are numbered 1 to 4, two by two; the cursor starts on pot 1 and stays where it was. */
    private static void choosePot(GameScene game, int pot) throws Exception
    {
        // Pots 1 and 2 make the top row and 3 and 4 the bottom, so one UP or DOWN is needed when
        // the two pots sit on different rows.
        if ((game.cursorPot > 2) != (pot > 2))
        {
            press(pot > 2 ? DOWN : UP);
        }
        // Odd pots are on the left and even ones on the right: from pot 1 to pot 4 takes DOWN and
        // then RIGHT.
        if (game.cursorPot % 2 != pot % 2)
        {
            press(pot % 2 == 0 ? RIGHT : LEFT);
        }
        assertEquals(pot, game.cursorPot);
        press(SELECT);
    }
}
