/*
 * Starts the MIDlet and presses the right soft key on the opening sound menu. It then waits until
 * the bridge's current MIDlet is no longer GameMidlet.instance.
 */
package unnamed;

import static unnamed.Emulator.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.fenvinix.title.GameMidlet;

public class SoundMenuExitTest
{
    @Test
    public void theRightSoftKeyInTheSoundMenuEndsTheMidlet() throws Exception
    {
        start();
        waitUntil("the sound menu", 5000, () -> shows("/images/musicbg.png", 120, 160));
        press(RIGHT_SOFT);
        waitUntil("the MIDlet to end", 5000, () -> MIDletBridge.getCurrentMIDlet() != GameMidlet.instance);
    }
}
