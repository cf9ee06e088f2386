/*
 * Walks the title screens in one MIDlet run, pressing keys and waiting for the expected image,
 * menu cursor or scene. Each step starts on the screen and cursor the previous step left, and the
 * volume and menu positions carry across steps. The last step checks that exit stops the game loop
 * thread and ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.FixMethodOrder;
import org.microemu.MIDletBridge;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.fenvinix.title.GameMidlet;

/**
 * One game from the MIDlet's start through the title: the sound menu (off), the logo, the main
 * menu, the option menu, the help menu, more games (yes) and exit. The steps run in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest
{
    @Test
    public void step1_startBuildsTheCentredCanvasAndRunsTheSoundMenu() throws Exception
    {
        // start leaves the game on scene 0, the sound menu.
        start();
        assertEquals(240, MainCanvas.screenWidth);
        assertEquals(320, MainCanvas.screenHeight);
        assertEquals(0, MainCanvas.offsetX);
        assertEquals(23, MainCanvas.offsetY);
        assertEquals(0, GameLoop.scene);
        waitUntil("the sound menu", 5000, () -> shows("/images/musicbg.png", 120, 160));
    }

    @Test
    public void step2_soundOffGivesVolumeZeroAndScene1HandsOnToTheTitle() throws Exception
    {
        // DOWN moves to the sound off entry.
        press(DOWN, SELECT);
        waitUntil("the title", 5000, () -> GameLoop.scene == 3);
        assertEquals(0, MainCanvas.volume);
    }

    @Test
    public void step3_logoTakesAKeyOnceItReachedFrame39ThenTheMenuWraps() throws Exception
    {
        // a key pressed while the logo plays is dropped, so the first press keeps the logo
        press(SELECT);
        Thread.sleep(300);
        // The logo is still up, so mainMenuEntry reads -1.
        assertEquals(-1, mainMenuEntry());
        // SELECT is repeated because keys are dropped until the logo has played through.
        pressUntil(SELECT, "the main menu", 6000, () -> mainMenuEntry() == 0);
        press(UP);
        // UP from the first of six entries wraps to entry 5.
        waitUntil("the wrap to the last entry", 1000, () -> mainMenuEntry() == 5);
        press(DOWN);
        waitUntil("the wrap to the first entry", 1000, () -> mainMenuEntry() == 0);
    }

    @Test
    public void step4_optionMenuSetsTheVolumeOfThePlayingTrackAndShowsTheCredits() throws Exception
    {
        // Entry 2 opens the option menu, and its second entry is the volume screen.
        press(DOWN, DOWN, SELECT);
        waitUntil("the option menu", 2000, () -> threeEntryMenu("/menu_option2.png") == 0);
        press(DOWN, SELECT);
        waitUntil("the volume screen", 2000, () -> shows("/music_bar.png", 30, 140));
        press(RIGHT, RIGHT, LEFT);
        // Volume starts at 0 from step2: 0 + 20 + 20 - 20 = 20.
        assertEquals(20, MainCanvas.volume);
        press(SELECT);
        // Each sub-screen returns to the menu with the cursor on the entry just used, so one DOWN
        // reaches the next entry.
        waitUntil("the option menu again", 2000, () -> threeEntryMenu("/menu_option2.png") == 1);
        press(DOWN, SELECT);
        waitUntil("the credits", 2000, () -> shows("/staff.png", 120, 160));
        press(SELECT);
        waitUntil("the option menu after the credits", 2000, () -> threeEntryMenu("/menu_option2.png") == 2);
        press(DOWN, SELECT);
        waitUntil("the main menu", 2000, () -> mainMenuEntry() == 0);
    }

    @Test
    public void step5_helpMenuShowsTwoPagesThenOneAndReturnsAfterTheLast() throws Exception
    {
        // Entry 3 is help: its first entry shows two pages and its second shows one.
        press(DOWN, DOWN, DOWN, SELECT);
        waitUntil("the help menu", 2000, () -> threeEntryMenu("/menu_option3.png") == 0);
        press(DOWN, SELECT);
        waitUntil("the first page", 2000, () -> shows("/option3.png", 120, 160));
        press(SELECT);
        waitUntil("the second page", 2000, () -> shows("/option4.png", 120, 160));
        press(SELECT);
        waitUntil("the help menu after two pages", 2000, () -> threeEntryMenu("/menu_option3.png") == 1);
        press(DOWN, SELECT);
        waitUntil("the one page", 2000, () -> shows("/option2.png", 120, 160));
        press(SELECT);
        waitUntil("the help menu after one page", 2000, () -> threeEntryMenu("/menu_option3.png") == 2);
        // Two UPs from entry 2 reach entry 0, which returns to the main menu.
        press(UP, UP, SELECT);
        waitUntil("the main menu", 2000, () -> mainMenuEntry() == 0);
    }

    @Test
    public void step6_moreGamesYesGoesBackToTheMainMenu() throws Exception
    {
        // From entry 0, UP wraps to 5 and a second UP reaches 4, more games.
        press(UP, UP, SELECT);
        waitUntil("the more games question", 2000, () -> shows("/images/aftergame.png", 120, 160));
        // No is selected when the question opens, so DOWN moves to Yes. The menu returns with its
        // cursor on entry 4.
        press(DOWN, SELECT);
        waitUntil("the main menu", 2000, () -> mainMenuEntry() == 4);
    }

    @Test
    public void step7_exitStopsTheLoopAndEndsTheMidlet() throws Exception
    {
        // DOWN moves to entry 5, exit. GameLoop.stopped is already set when the press returns.
        press(DOWN, SELECT);
        assertTrue(GameLoop.stopped);
        waitUntil("the game loop to end", 5000, () -> !gameLoopRuns());
        waitUntil("the MIDlet to end", 5000, () -> MIDletBridge.getCurrentMIDlet() != GameMidlet.instance);
    }

    /**
     * Scans every live thread's stack and returns true if any frame is inside GameLoop.run.
     */
    private static boolean gameLoopRuns()
    {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
        {
            for (StackTraceElement frame : stack)
            {
                if (frame.getClassName().equals(GameLoop.class.getName()) && frame.getMethodName().equals("run"))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
