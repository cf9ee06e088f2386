/*
 * Tests AnimSprite's frame stepping, Crc32, ImagePatcher's palette patching and SpritePart's
 * drawing under combined transforms. Images are read from resources or built in memory, and each
 * result is checked pixel by pixel or against known values.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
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
        // With no sequences defined, open_logo gets the identity sequence 0 to 39.
        AnimSprite logo = AnimSprite.load("open_logo", "/newsprite/");
        assertEquals(40, logo.sequence.length);
        for (int i = 0; i < 40; i++)
        {
            assertEquals(i, logo.sequence[i]);
        }
        assertEquals(120, logo.getWidth());
        // nextFrame returns true only when it wraps from 39 to 0. prevFrame returns true only when
        // it wraps from 0 to 39.
        assertFalse(logo.nextFrame());
        assertEquals(1, logo.sequenceIndex);
        logo.sequenceIndex = 39;
        assertTrue(logo.nextFrame());
        assertEquals(0, logo.sequenceIndex);
        assertTrue(logo.prevFrame());
        assertEquals(39, logo.sequenceIndex);
        assertFalse(logo.prevFrame());
        assertEquals(38, logo.sequenceIndex);
        // An unknown animation name gives null rather than an exception.
        assertNull(AnimSprite.load("no_such_animation", "/newsprite/"));
    }

    @Test
    public void crcOfTheCheckString() throws Exception
    {
        byte[] data = "x123456789".getBytes("US-ASCII");
        // Offset 1 and length 9 skip the leading x. 0xCBF43926 is the standard CRC-32 check value
        // for "123456789".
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
        // ISO-8859-1 maps each byte to one char, so indexOf gives a byte offset. Adding 4 skips
        // the chunk type to the first palette entry.
        int palette = new String(png, "ISO-8859-1").indexOf("PLTE") + 4;
        ImagePatcher patcher = new ImagePatcher();
        // Overwrites the first palette entry with these three bytes before decoding.
        patcher.patchResource("/menu_bone.png", palette, new byte[] {(byte) 0x12, (byte) 0x34, (byte) 0x56});
        Image image = patcher.toImage();
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 3, 3, 1, 1);
        // The pixel at (3, 3) reads back the patched colour, fully opaque.
        assertEquals(0xff123456, rgb[0]);
        assertEquals(16, image.getWidth());
        // a missing resource is reported, not thrown
        new ImagePatcher().patchResource("/no_such.png", 0, new byte[1]);
    }

    @Test
    public void aPartDrawnOnATransformedSpriteTakesBothTransforms() throws Exception
    {
        // a 3x3 region, red top-left and green beside it, so each of the eight transforms differs
        int[] argb = new int[9];
        for (int i = 0; i < 9; i++)
        {
            argb[i] = 0xff0000ff;
        }
        argb[0] = 0xffff0000;
        argb[1] = 0xff00ff00;
        // One image with one full 3×3 region replaces the sprite's own images, so the part draws
        // exactly this image.
        ImageSet set = new ImageSet();
        set.image = Image.createRGBImage(argb, 3, 3, false);
        set.regions = new FrameRegion[] {new FrameRegion()};
        set.regions[0].width = 3;
        set.regions[0].height = 3;
        AnimSprite sprite = AnimSprite.load("open_logo", "/newsprite/");
        sprite.imageSets = new ImageSet[] {set};
        sprite.width = 3;
        sprite.height = 3;
        // A part read from three zero bytes.
        SpritePart part = new SpritePart(new DataInputStream(new ByteArrayInputStream(new byte[3])));
        for (int flip = 0; flip < 8; flip++)
        {
            for (int pal = 0; pal < 8; pal++)
            {
                // the part's own transform first, then the sprite's
                Image turned = Image.createImage(3, 3);
                turned.getGraphics().drawRegion(set.image, 0, 0, 3, 3, flip, 0, 0, 0);
                Image expected = Image.createImage(3, 3);
                expected.getGraphics().drawRegion(turned, 0, 0, 3, 3, pal, 0, 0, 0);
                Image drawn = Image.createImage(3, 3);
                // pal is passed as the sprite's transform and flip as the part's. All 64 pairs of
                // the eight MIDP transforms are compared with the two drawRegion calls above.
                part.draw(drawn.getGraphics(), sprite, 0, 0, 0, 0, pal, flip);
                int[] want = new int[9];
                int[] got = new int[9];
                expected.getRGB(want, 0, 3, 0, 0, 3, 3);
                drawn.getRGB(got, 0, 3, 0, 0, 3, 3);
                assertArrayEquals("flip " + flip + ", sprite " + pal, want, got);
            }
        }
    }
}
