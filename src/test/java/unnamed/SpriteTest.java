package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest
{
    @BeforeClass
    public static void host() throws Exception
    {
        Emulator.parkGameLoop();
    }

    @Test
    public void withoutSequencesEveryFramePlaysInOrderAndBothWaysWrap() throws Exception
    {
        AnimSprite logo = AnimSprite.load("open_logo", "/newsprite/");
        assertEquals(40, logo.sequence.length);
        for (int i = 0; i < 40; i++)
        {
            assertEquals(i, logo.sequence[i]);
        }
        assertEquals(120, logo.getWidth());
        assertFalse(logo.nextFrame());
        assertEquals(1, logo.sequenceIndex);
        logo.sequenceIndex = 39;
        assertTrue(logo.nextFrame());
        assertEquals(0, logo.sequenceIndex);
        assertTrue(logo.prevFrame());
        assertEquals(39, logo.sequenceIndex);
        assertFalse(logo.prevFrame());
        assertEquals(38, logo.sequenceIndex);
        assertNull(AnimSprite.load("no_such_animation", "/newsprite/"));
    }

    @Test
    public void crcOfTheCheckString() throws Exception
    {
        byte[] data = "x123456789".getBytes("US-ASCII");
        assertEquals(0xCBF43926, Crc32.checksum(data, 1, 9));
    }

    @Test
    public void aPatchedPaletteDecodesWithTheNewColour() throws Exception
    {
        InputStream in = SpriteTest.class.getResourceAsStream("/menu_bone.png");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;)
        {
            bytes.write(b);
        }
        byte[] png = bytes.toByteArray();
        int palette = new String(png, "ISO-8859-1").indexOf("PLTE") + 4;
        ImagePatcher patcher = new ImagePatcher();
        patcher.patchResource("/menu_bone.png", palette, new byte[] {(byte) 0x12, (byte) 0x34, (byte) 0x56});
        Image image = patcher.toImage();
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 3, 3, 1, 1);
        assertEquals(0xff123456, rgb[0]);
        assertEquals(16, image.getWidth());
    }
}
