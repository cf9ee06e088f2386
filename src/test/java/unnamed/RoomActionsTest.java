/*
 * The room's activity loop runs on a daemon thread while the tests press keys and read room.state
 * and the pet as each action ends. The states used are 1 room, 2 action menu, 10 option screen, 3
 * training, 4 prayer, 5 quiz, 6 play, 7 sleep and 8 mini-game. Vigor, mood and the day carry over
 * between steps, so each expected number follows from every earlier step. The choose helper
 * assumes the action menu opens on entry 6.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The room's actions, played with keys in a room built as GameLoop's scene 6 builds it (the
 * questions of QuestionLoader(0), then a new RoomScreen), so that the pet's stats and vigor can be
 * read as each action ends. The steps run in order on one pet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoomActionsTest
{
    /**
     * The action menu's indices as room.actionIndex reports them; choose steps the cursor to them.
     */
    static final int TRAINING = 0, QUIZ = 1, PLAY = 2, PRAYER = 3, SLEEP = 4, MINI_GAME = 5;

    static RoomScreen room;

    @BeforeClass
    public static void enterTheRoom() throws Exception
    {
        parkGameLoop();
        room = new RoomScreen(canvas, canvas.graphics);
        // activityLoop does not return, so it gets its own thread. As a daemon thread it does not
        // keep the JVM alive after the tests.
        Thread loop = new Thread(room::activityLoop);
        loop.setDaemon(true);
        loop.start();
        // character is set only once the room has finished building.
        waitUntil("the room", 5000, () -> RoomScreen.character != null);
    }

    @Test
    public void step1_trainingPaysThreeVigorAndRaisesStat2() throws Exception
    {
        assertEquals(4, room.pet.energy);
        choose(TRAINING);
        waitUntil("the option screen", 2000, () -> room.state == 10);
        press(SELECT);
        // Confirming takes the training's 3 vigor at once, 4 - 3 leaving 1, before the training
        // state begins.
        assertEquals(1, room.pet.energy);
        waitUntil("the training", 2000, () -> room.state == 3);
        waitUntil("the room", 5000, () -> room.state == 1);
        // mood 70 gives no modifier: one point, and training costs 10 mood
        assertEquals(1, room.pet.getStat(2));
        assertEquals(60, room.pet.getStat(4));
    }

    @Test
    public void step2_tooLittleVigorShowsTheVigorHintAndStartsNothing() throws Exception
    {
        choose(PRAYER);
        waitUntil("the option screen", 2000, () -> room.state == 10);
        press(DOWN);
        // DOWN on the option screen switches to the strong choice. With 1 vigor left the strong
        // prayer is refused, so the state stays 10 and no vigor is spent.
        assertTrue(room.strongMode);
        press(SELECT);
        waitUntil("the vigor hint", 2000, () -> anywhere("/hint/hint_vigor.png"));
        assertEquals(10, room.state);
        assertEquals(1, room.pet.energy);
        // The first LEFT_SOFT backs out to the action menu (2), the second to the room (1).
        press(LEFT_SOFT);
        waitUntil("the action menu", 2000, () -> room.state == 2);
        press(LEFT_SOFT);
        waitUntil("the room", 2000, () -> room.state == 1);
    }

    @Test
    public void step3_playPaysOneVigorAndRaisesStat1ThenTheSleepHint() throws Exception
    {
        choose(PLAY);
        waitUntil("the option screen", 2000, () -> room.state == 10);
        press(SELECT);
        waitUntil("the play", 2000, () -> room.state == 6);
        waitUntil("the room", 5000, () -> room.state == 1);
        // Play costs 1 vigor, 1 - 1 leaving 0.
        assertEquals(0, room.pet.energy);
        assertEquals(1, room.pet.getStat(1));
        // play costs no mood
        assertEquals(60, room.pet.getStat(4));
        // With no vigor, choosing the quiz shows the sleep hint and stays in the action menu.
        choose(QUIZ);
        waitUntil("the sleep hint", 2000, () -> anywhere("/hint/hint_sleep.png"));
        assertEquals(2, room.state);
        press(LEFT_SOFT);
        waitUntil("the room", 2000, () -> room.state == 1);
    }

    @Test
    public void step4_sleepRefillsVigorAndAddsMood() throws Exception
    {
        choose(SLEEP);
        waitUntil("the sleep", 2000, () -> room.state == 7);
        // Day 2 together with state 1 marks the night as finished.
        waitUntil("the next day", 25000, () -> room.pet.day == 2 && room.state == 1);
        assertEquals(4, room.pet.energy);
        // Mood 60 + 10 for the night.
        assertEquals(70, room.pet.getStat(4));
    }

    @Test
    public void step5_prayerRaisesStat3OnlyWhenGranted() throws Exception
    {
        choose(PRAYER);
        waitUntil("the option screen", 2000, () -> room.state == 10);
        press(SELECT);
        // A normal prayer costs 2 of the refilled 4 vigor.
        assertEquals(2, room.pet.energy);
        waitUntil("the prayer", 2000, () -> room.state == 4);
        waitUntil("the room", 10000, () -> room.state == 1);
        // Stat 3 rises by one only when room.prayerGranted is set.
        assertEquals(room.prayerGranted ? 1 : 0, room.pet.getStat(3));
        // The prayer costs 5 mood whether granted or not: 70 - 5 = 65.
        assertEquals(65, room.pet.getStat(4));
    }

    @Test
    public void step6_thePotsGameRaisesMoodByItsPoints() throws Exception
    {
        choose(MINI_GAME);
        waitUntil("the option screen", 2000, () -> room.state == 10);
        press(SELECT);
        // The mini-game takes the remaining 2 vigor.
        assertEquals(0, room.pet.energy);
        waitUntil("the mini-game", 2000, () -> room.state == 8);
        long end = System.currentTimeMillis() + 60000;
        // Keeps pressing SELECT until the game leaves state 8, for at most a minute.
        while (room.state == 8 && System.currentTimeMillis() < end)
        {
            press(SELECT);
        }
        waitUntil("the room", 10000, () -> room.state == 1);
        // a game is worth 30 points at least
        assertTrue(room.pet.getStat(4) >= 95);
        choose(SLEEP);
        waitUntil("the next day", 25000, () -> room.pet.day == 3 && room.state == 1);
    }

    @Test
    public void step7_strongModeIsTheCardGameAndItsQuitKey() throws Exception
    {
        // The night after step6 took mood to at least 95 + 10, clamped to 100, so this leaves 40.
        // The 70 asserted below is 40 + 30.
        room.pet.trainStat(4, -60);
        choose(MINI_GAME);
        waitUntil("the option screen", 2000, () -> room.state == 10);
        press(UP, SELECT);
        // The strong mini-game costs 3 of the 4 vigor.
        assertEquals(1, room.pet.energy);
        waitUntil("the card game", 3000, () -> anywhere("/poker_frame.png"));
        // the right soft key quits on the player's turn, once the board is dealt
        pressUntil(RIGHT_SOFT, "the room", 15000, () -> room.state == 1);
        assertEquals(70, room.pet.getStat(4));
    }

    @Test
    public void step8_theQuizAsksUnknownQuestionsAndCostsMood() throws Exception
    {
        choose(SLEEP);
        waitUntil("the next day", 25000, () -> room.pet.day == 4 && room.state == 1);
        // Questions asked so far, before this quiz.
        short asked = MainCanvas.questionCount;
        choose(QUIZ);
        // The quiz takes 3 vigor as soon as it is confirmed, leaving 1.
        assertEquals(1, room.pet.energy);
        waitUntil("the quiz", 2000, () -> room.state == 5);
        long end = System.currentTimeMillis() + 90000;
        while (room.state == 5 && System.currentTimeMillis() < end)
        {
            press(SELECT);
        }
        waitUntil("the room", 5000, () -> room.state == 1);
        // One quiz asks at least five questions.
        assertTrue(MainCanvas.questionCount >= asked + 5);
        int known = 0;
        for (int i = 0; i < MainCanvas.knownQuestions.length; i++)
        {
            known += MainCanvas.knownQuestions[i] ? 1 : 0;
        }
        // Stat 0 always equals the number of questions marked known.
        assertEquals(known, room.pet.getStat(0));
        // Mood 70 from step7, + 10 for the night, - 20 for the quiz.
        assertEquals(60, room.pet.getStat(4));
    }

    @Test
    public void step9_noQuestionsLeftShowsTheReadingHint() throws Exception
    {
        // Putting the count 20 from the end makes the quiz report no questions left, so it sets
        // questionsExhausted and stays in the menu.
        MainCanvas.questionCount = (short) (MainCanvas.knownQuestions.length - 20);
        choose(QUIZ);
        waitUntil("the reading hint", 2000, () -> anywhere("/hint/hint_read.png"));
        assertTrue(room.questionsExhausted);
        assertEquals(2, room.state);
        press(LEFT_SOFT);
        waitUntil("the room", 2000, () -> room.state == 1);
    }

    @Test
    public void stepA_aStatPast10LevelsUpWithItsAnimation() throws Exception
    {
        choose(SLEEP);
        waitUntil("the next day", 25000, () -> room.pet.day == 5 && room.state == 1);
        // Stat 2 at 9 with mood 60, so no modifier: one point of training reaches 10 and levels up
        // to count 1, stat 0.
        room.pet.setStats(new byte[] {0, 0, 9, 0, 60});
        choose(TRAINING);
        waitUntil("the option screen", 2000, () -> room.state == 10);
        press(SELECT);
        waitUntil("the level-up", 8000, () -> RoomScreen.character != null && "level_up".equals(RoomScreen.character.name));
        assertEquals(1, room.pet.getTrainingCount(2));
        assertEquals(0, room.pet.getStat(2));
        // levelUps[1] clears when the level-up animation ends.
        waitUntil("the end of the level-up", 8000, () -> !room.levelUps[1]);
        // the next night refills the larger vigor of the next growth stage
        choose(SLEEP);
        waitUntil("the next day", 25000, () -> room.pet.day == 6 && room.state == 1);
        // Growth stage for training count 1 is 4 × 2 = 8, and the night refills vigor to that.
        assertEquals(8, room.pet.energy);
        assertFalse(room.levelUps[1]);
    }

    /** Opens the action menu and confirms one entry, from the back entry it opens on. */
    private static void choose(int entry) throws Exception
    {
        press(SELECT);
        // Waits until the menu is open with the cursor on entry 6, since every path below starts
        // there.
        waitUntil("the action menu", 5000, () -> room.state == 2 && room.actionIndex == 6);
        if (entry == SLEEP)
        {
            // From 6, UP reaches sleep (4) and RIGHT reaches the mini-game (5). The first LEFT
            // reaches 3 and each further LEFT steps down one, so entry 0 takes four LEFTs.
            press(UP);
        }
        else if (entry == MINI_GAME)
        {
            press(RIGHT);
        }
        else
        {
            press(LEFT);
            for (int i = entry; i < 3; i++)
            {
                press(LEFT);
            }
        }
        // Checks the cursor before confirming, so a wrong path fails here rather than starting
        // another action.
        assertEquals(entry, room.actionIndex);
        press(SELECT);
    }
}
