/*
 * Checks MainCanvas's key reading and volume range on the canvas that Emulator leaves once the
 * game loop is parked, so no screen loop takes the keys first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class CanvasTest
{
    static MainCanvas canvas;

    @BeforeClass
    public static void host() throws Exception
    {
        Emulator.parkGameLoop();
        canvas = Emulator.canvas;
    }

    @Test
    public void aKeyIsReadOnceAndTheFirstFourReadsAfterAResetComeUnmapped() throws Exception
    {
        // Resetting throttleCounter starts a count of reads during which a press is returned but
        // leftHeld stays false; four such presses pass before the fifth sets it.
        canvas.throttleCounter = 0;
        for (int i = 0; i < 4; i++)
        {
            canvas.keyPressed(-3);
            assertEquals(-3, canvas.getKeyStates());
            assertFalse(MainCanvas.leftHeld);
            canvas.keyReleased(-3);
        }
        canvas.keyPressed(-3);
        assertEquals(-3, canvas.getKeyStates());
        // layout 0 records that the key is still down, until it is released
        assertTrue(MainCanvas.leftHeld);
        // A second read with no new press gives 0, so each press is taken by one read only.
        assertEquals(0, canvas.getKeyStates());
        canvas.keyReleased(-3);
        assertFalse(MainCanvas.leftHeld);
        canvas.keyPressed(-4);
        assertEquals(-4, canvas.getKeyStates());
        assertTrue(MainCanvas.rightHeld);
        canvas.keyReleased(-4);
        canvas.keyPressed(Emulator.SELECT);
        canvas.keyPressed(53);
        // only the last press is kept
        assertEquals(53, canvas.getKeyStates());
    }

    @Test
    public void volumeTakes0To100AndRefusesTheRest() throws Exception
    {
        // setVolume returns whether the level was accepted; a refused value leaves the last
        // accepted level, 100 and then 0, in place.
        assertTrue(MainCanvas.setVolume(100));
        assertFalse(MainCanvas.setVolume(101));
        assertEquals(100, MainCanvas.getVolume());
        assertTrue(MainCanvas.setVolume(0));
        assertFalse(MainCanvas.setVolume(-1));
        assertEquals(0, MainCanvas.getVolume());
    }
}
