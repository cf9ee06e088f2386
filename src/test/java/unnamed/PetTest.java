/*
 * Tests Pet's stat arithmetic, mood modifier, vigor and walking directly, without keys. Each case
 * builds a fresh pet with pet(), so no test sees another's training. The walking test sets the
 * shared RoomScreen statics itself, because moveToward moves RoomScreen.character and compares
 * against the background.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PetTest
{
    @BeforeClass
    public static void host() throws Exception
    {
        Emulator.parkGameLoop();
    }

    private static Pet pet()
    {
        return new Pet((short) 0, (short) 23, (short) 240, (short) 273);
    }

    @Test
    public void aStatPast10LevelsUpUntilItsThirdLevelThenStaysAt9() throws Exception
    {
        Pet pet = pet();
        // 0 + 9 stays below 10, so there is no level-up.
        assertFalse(pet.trainStat(2, 9));
        // 9 + 3 is 12: the stat reaches 10, levels up once and keeps the 2 over.
        assertTrue(pet.trainStat(2, 3));
        assertEquals(2, pet.getStat(2));
        assertEquals(1, pet.getTrainingCount(2));
        // 2 + 8 is exactly 10: a second level, with nothing left over.
        assertTrue(pet.trainStat(2, 8));
        // The third level stops the count at 3 and holds the stat at 9 instead of 0.
        assertTrue(pet.trainStat(2, 10));
        assertEquals(3, pet.getTrainingCount(2));
        assertEquals(9, pet.getStat(2));
        // After the third level, training neither levels up nor moves the stat.
        assertFalse(pet.trainStat(2, 5));
        assertEquals(9, pet.getStat(2));
        assertEquals(3, pet.getTrainingCount(2));
    }

    @Test
    public void moodStaysWithin0And100AndSetsTheModifier() throws Exception
    {
        Pet pet = pet();
        assertEquals(70, pet.getStat(4));
        assertEquals(0, pet.getMoodModifier());
        // Mood 71 gives +1. Below, 29 gives -1 and 30 gives 0 again.
        pet.trainStat(4, 1);
        assertEquals(1, pet.getMoodModifier());
        // a happy pet trains one point more
        pet.trainStat(1, 2);
        // 0 + 2 + 1 from the modifier is 3.
        assertEquals(3, pet.getStat(1));
        // 71 + 500 is clamped to 100, and 100 - 71 gives 29.
        pet.trainStat(4, 500);
        assertEquals(100, pet.getStat(4));
        pet.trainStat(4, -71);
        assertEquals(29, pet.getStat(4));
        assertEquals(-1, pet.getMoodModifier());
        pet.trainStat(4, 1);
        assertEquals(0, pet.getMoodModifier());
        pet.trainStat(4, -500);
        assertEquals(0, pet.getStat(4));
    }

    @Test
    public void eachLevelOfStat2GivesFourVigorAndOneIcon() throws Exception
    {
        Pet pet = pet();
        for (int level = 0; level < 4; level++)
        {
            pet.setTrainingCounts(new byte[] {0, 0, (byte) level, 0, 0});
            // A stat 2 training count of n gives growth stage 4(n+1) and level n+1: 0 gives 4 and
            // 1, and 3 gives 16 and 4.
            assertEquals(4 * (level + 1), pet.getGrowthStage());
            assertEquals(level + 1, pet.getLevel());
        }
    }

    @Test
    public void moveTowardStepsFourPixelsAndArrivesOnTheCallAfterReaching() throws Exception
    {
        Pet pet = pet();
        RoomScreen.roomBackground = SpriteLoader.loadSprite("/room.png");
        RoomScreen.roomBackground.setPosition(-120, 23);
        RoomScreen.character = AnimSprite.load("wait_walk_normal_a", "/newsprite/");
        RoomScreen.character.setPosition(96, 200);
        int calls = 0;
        int lastY = RoomScreen.character.y;
        // The target is given relative to the background, so it stays fixed while the room
        // scrolls. moveToward returns true only on the call after the pet has reached it.
        while (!pet.moveToward(RoomScreen.roomBackground.getX() + 293, RoomScreen.roomBackground.getY() + 99))
        {
            // No call moves the pet more than 4 pixels vertically.
            assertTrue(Math.abs(RoomScreen.character.y - lastY) <= 4);
            lastY = RoomScreen.character.y;
            // The 100-call bound stops a pet that never arrives from hanging the test.
            assertTrue(++calls < 100);
        }
        assertEquals(RoomScreen.roomBackground.getX() + 293, RoomScreen.character.x);
        assertEquals(RoomScreen.roomBackground.getY() + 99, RoomScreen.character.y);
        // the room scrolls so the pet stays centred
        assertEquals((240 - RoomScreen.character.getWidth()) / 2, RoomScreen.character.x);
        // walking right faces right
        assertEquals(2, RoomScreen.character.pose);
        // a target as far down as it is across is walked to diagonally
        pet = pet();
        RoomScreen.character.move(-20, -20);
        calls = 0;
        while (!pet.moveToward(RoomScreen.roomBackground.getX() + 293, RoomScreen.roomBackground.getY() + 99))
        {
            assertTrue(++calls < 100);
        }
        // Only y is checked here, since the diagonal walk must end on the target's row.
        assertEquals(RoomScreen.roomBackground.getY() + 99, RoomScreen.character.y);
    }
}
