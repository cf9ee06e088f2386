package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A saved game on its last day, continued from the title: the night after day 14 leads to the
 * final test's menu, then the tutorial, the test, the rank screen and its save, and back to the
 * room. The steps run in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FinalTest
{
    @Test
    public void step1_theNightAfterDay14LeadsToTheFinalTestsMenu() throws Exception
    {
        start();
        // the five records a night saves, as finishSleep writes them: day 14 comes next
        short[] order = new short[140];
        boolean[] known = new boolean[140];
        for (short i = 0; i < 140; i++)
        {
            order[i] = i;
            known[i] = true;
        }
        MainCanvas.gameData.saveSkillExp(new byte[] {30, 5, 6, 7, 80});
        MainCanvas.gameData.saveSkillLevel(new byte[] {0, 1, 2, 3, 0});
        MainCanvas.gameData.saveAssignQA(order);
        MainCanvas.gameData.saveQuKnow(known);
        MainCanvas.gameData.saveOther((short) 40, (short) 2, (short) 14);
        toMainMenu();
        press(DOWN, SELECT);
        waitUntil("the room", 5000, () -> GameLoop.scene == 8 && RoomScreen.character != null);
        assertEquals(2, MainCanvas.questionSet);
        assertEquals(40, MainCanvas.questionCount);
        press(SELECT);
        waitUntil("the action menu", 5000, () -> anywhere("/act_name.png"));
        press(UP, SELECT);
        waitUntil("the day's hint", 20000, () -> shows("/hint/hint_14.png", 120, 160));
        waitUntil("the final test's menu", 10000, () -> GameLoop.scene == 9);
        assertEquals(15, savedDay());
    }

    @Test
    public void step2_theTutorialThenTheTestThenTheRank() throws Exception
    {
        waitUntil("the two choices", 10000, () -> shows("/menu_option5.png", 120, 136));
        press(SELECT);
        waitUntil("the tutorial", 2000, () -> GameLoop.scene == 10);
        waitUntil("the test", 10000, () -> GameLoop.scene == 11);
        // the character answers the questions it knows; keys only close the help hint
        long end = System.currentTimeMillis() + 240000;
        while (GameLoop.scene == 11 && System.currentTimeMillis() < end)
        {
            press(SELECT);
            Thread.sleep(500);
        }
        assertEquals(12, GameLoop.scene);
        waitUntil("an ending animation", 20000, () -> endingShown());
        waitUntil("the first hint", 20000, () -> shows("/hint_16.png", 120, 160));
        // the rank screen saves the game to go on from day 1
        assertEquals(1, savedDay());
        waitUntil("the second hint", 10000, () -> shows("/hint_17.png", 120, 160));
        waitUntil("the third hint", 10000, () -> shows("/hint_18.png", 120, 160));
        waitUntil("the room again", 10000, () -> GameLoop.scene == 8 && RoomScreen.character != null);
    }

    private static boolean endingShown()
    {
        String[] endings = {"end_a", "end_b", "end_c", "end_d", "end_s"};
        for (int i = 0; i < endings.length; i++)
        {
            if (pixel(120, 160) == colour(AnimSprite.load(endings[i], "/newsprite/").imageSets[0].image))
            {
                return true;
            }
        }
        return false;
    }
}
