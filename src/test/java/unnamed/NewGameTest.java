/*
 * The steps play one new game through simulated key presses, and each step begins on the screen
 * the previous one left. State passes between steps through static fields of MainCanvas, GameLoop
 * and RoomScreen and through the record stores that the game writes. Most checks wait on a drawn
 * image or a field value within a time limit rather than on a fixed delay. A step run alone, or
 * out of name order, does not start where it expects.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One game from the MIDlet's start: sound on, continue refused, a new game through the tutorial
 * into the room, a night's sleep and its save, the system menu, quit, and continue. The steps run
 * in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest
{
    /**
     * The title's player, recorded in step1 so that step3 can tell when the intro has switched to
     * its own track.
     */
    private static MidiPlayer titleTrack;

    @Test
    public void step1_soundOnGivesVolume40() throws Exception
    {
        toMainMenu();
        assertEquals(40, MainCanvas.volume);
        titleTrack = MainCanvas.music;
        assertTrue(titleTrack.looping);
    }

    @Test
    public void step2_continueIsRefusedWithoutASave() throws Exception
    {
        // DOWN moves to continue. With no SkillExp store the scene stays at the title's 3, and the
        // sleep gives the game time to react before the asserts.
        press(DOWN, SELECT);
        Thread.sleep(300);
        assertEquals(3, GameLoop.scene);
        assertFalse(hasStore("SkillExp"));
        // Returns to the first entry, so step3's SELECT starts a new game.
        press(UP);
    }

    @Test
    public void step3_newGameRunsTheIntroAndTheTutorialIntoTheRoom() throws Exception
    {
        press(SELECT);
        waitUntil("the intro", 2000, () -> GameLoop.scene == 4);
        waitUntil("the intro's pre track", 2000, () -> MainCanvas.music != titleTrack);
        assertTrue(MainCanvas.music.looping);
        // The intro plays through before its closing choice appears, hence the long wait.
        waitUntil("the choice after the intro", 30000, () -> shows("/menu_option4.png", 120, 136));
        press(SELECT);
        waitUntil("the tutorial", 2000, () -> GameLoop.scene == 5);
        // Scene 6 is not enough on its own: character is set only once the room is built, and
        // step4 reads it.
        waitUntil("the room", 10000, () -> GameLoop.scene == 6 && RoomScreen.character != null);
        // QuestionLoader(0): one of the five files, its 140 questions in a shuffled order
        assertTrue(MainCanvas.questionSet >= 0 && MainCanvas.questionSet < 5);
        assertEquals(140, MainCanvas.texts.length);
        assertEquals(140, MainCanvas.assignedQuestions.length);
        boolean shuffled = false;
        for (int i = 0; i < 140; i++)
        {
            // Any slot that does not hold its own index shows the order is not the identity.
            shuffled |= MainCanvas.assignedQuestions[i] != i;
        }
        assertTrue(shuffled);
    }

    @Test
    public void step4_roomIdleScrollsAndShowsMoodDayAndVigor() throws Exception
    {
        waitUntil("the room's status", 2000, () -> shows("/kimothi.png", 8, 72) && shows("/vigor_icon.png", 6, 30)
            && shows("/day.png", 225, 30));
        // The background's x falls as the view moves right, so the scroll is measured against this
        // start value.
        int x = RoomScreen.roomBackground.getX();
        hold(RIGHT, 600);
        waitUntil("the room to scroll left", 2000, () -> RoomScreen.roomBackground.getX() < x);
        int right = RoomScreen.roomBackground.getX();
        hold(LEFT, 600);
        waitUntil("the room to scroll back", 2000, () -> RoomScreen.roomBackground.getX() > right);
        // the room never scrolls past its edges
        hold(LEFT, 3000);
        // Holding LEFT long enough pins the background at MainCanvas.offsetX, its left edge.
        waitUntil("the left edge", 3000, () -> RoomScreen.roomBackground.getX() == MainCanvas.offsetX);
        // Waits for the pet's animation name to change from the walking one to an idle one.
        waitUntil("an idle animation", 20000, () -> RoomScreen.character != null
            && !"wait_walk_normal_a".equals(RoomScreen.character.name) && RoomScreen.character.name != null);
    }

    @Test
    public void step5_sleepShowsTheDaysHintSavesAndStartsDayTwo() throws Exception
    {
        openActionMenu();
        // UP from the entry the action menu opens on reaches sleep, as RoomActionsTest's choose
        // also does.
        press(UP, SELECT);
        waitUntil("the day's hint", 20000, () -> shows("/hint/hint_1.png", 120, 160));
        // The Other store appears only once the night's save is written.
        waitUntil("the save", 10000, () -> hasStore("Other"));
        assertEquals(2, savedDay());
        // mood 70 + 10 for the night
        assertEquals(80, record("SkillExp")[4]);
        assertEquals(140, record("QuKnow").length);
        // AssignQA holds 140 shorts, so 280 bytes.
        assertEquals(280, record("AssignQA").length);
        // A name starting with wait_ marks the pet standing in the room again.
        waitUntil("the room again", 5000, () -> RoomScreen.character != null
            && RoomScreen.character.name != null && RoomScreen.character.name.startsWith("wait_"));
    }

    @Test
    public void step6_systemMenuStatusOptionsVolumeAndQuit() throws Exception
    {
        openSystemMenu();
        // The first system menu entry is the status page, and SELECT closes it.
        press(SELECT);
        waitUntil("the status page", 2000, () -> anywhere("/skillname.png"));
        press(SELECT);
        openSystemMenu();
        // The second entry is the options, shown as three pages, each closed with SELECT.
        press(RIGHT, SELECT);
        waitUntil("the first option page", 2000, () -> shows("/option2.png", 120, 160));
        press(SELECT);
        waitUntil("the second option page", 2000, () -> shows("/option3.png", 120, 160));
        press(SELECT);
        waitUntil("the third option page", 2000, () -> shows("/option4.png", 120, 160));
        press(SELECT);
        openSystemMenu();
        press(RIGHT, RIGHT, SELECT);
        Thread.sleep(300);
        press(RIGHT);
        // Volume was 40 from step1, so one RIGHT step adds 20. The three LEFTs below go 60, 40,
        // 20, 0.
        assertEquals(60, MainCanvas.volume);
        press(LEFT, LEFT, LEFT);
        assertEquals(0, MainCanvas.volume);
        press(LEFT_SOFT);
        openSystemMenu();
        // DOWN then SELECT on the system menu quits to the title, scene 3.
        press(DOWN, SELECT);
        waitUntil("the title", 3000, () -> GameLoop.scene == 3);
    }

    @Test
    public void step7_continueRestoresTheSavedGame() throws Exception
    {
        // Repeats SELECT because the logo drops keys until it has played through.
        pressUntil(SELECT, "the main menu", 8000, () -> mainMenuEntry() == 0);
        MidiPlayer track = MainCanvas.music;
        byte[] stats = record("SkillExp");
        // Clearing these three arrays makes the asserts below prove that continue reloaded them
        // from the stores.
        MainCanvas.skillExp = null;
        MainCanvas.knownQuestions = null;
        MainCanvas.assignedQuestions = null;
        press(DOWN, SELECT);
        // A continued game enters the room as scene 8, not 6.
        waitUntil("the room", 5000, () -> GameLoop.scene == 8 && RoomScreen.character != null);
        assertArrayEquals(stats, MainCanvas.skillExp);
        assertEquals(140, MainCanvas.knownQuestions.length);
        assertEquals(140, MainCanvas.assignedQuestions.length);
        // Continue starts a different player from the one playing on the title.
        assertNotSame(track, MainCanvas.music);
        // the restored day goes on: the next night saves day 3
        openActionMenu();
        press(UP, SELECT);
        waitUntil("the next save", 25000, () -> savedDayIs(3));
    }

    /**
     * Turns any exception from savedDay into false, so waitUntil keeps polling instead of failing.
     */
    private static boolean savedDayIs(int day)
    {
        try
        {
            return savedDay() == day;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /** The room opens its menus only while the pet stands still; they open over 16 frames. */
    private static void openActionMenu() throws Exception
    {
        press(SELECT);
        waitUntil("the action menu", 5000, () -> anywhere("/act_name.png"));
    }

    private static void openSystemMenu() throws Exception
    {
        // Repeats RIGHT_SOFT until the menu's label is drawn, for at most 8 seconds.
        pressUntil(RIGHT_SOFT, "the system menu", 8000, () -> anywhere("/sys_name.png"));
    }
}
