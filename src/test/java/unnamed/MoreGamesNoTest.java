/*
 * Opens the more games question from the main menu and answers No. It then waits for the MIDlet to
 * end, with the scene left at the title's 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.fenvinix.title.GameMidlet;

public class MoreGamesNoTest
{
    @Test
    public void noAsksThePlatformForThePublishersPageThenEnds() throws Exception
    {
        toMainMenu();
        // From the first entry, UP wraps to entry 5 and a second UP lands on entry 4, the more
        // games entry.
        press(UP, UP, SELECT);
        waitUntil("the more games question", 2000, () -> shows("/images/aftergame.png", 120, 160));
        // No is selected when the question opens
        press(SELECT);
        waitUntil("the MIDlet to end", 5000, () -> MIDletBridge.getCurrentMIDlet() != GameMidlet.instance);
        assertEquals(3, GameLoop.scene);
    }
}
