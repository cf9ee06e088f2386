package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * One image sheet of an AnimSprite and its regions. Set id is stored as two files in the folder:
 * "id.png", the image, and "id.dat", a region count (short) followed by srcX, srcY, width and
 * height (four shorts) for each region. A read error is printed, and the fields after it stay
 * unset.
 */
public final class ImageSet
{
    public Image image;
    public FrameRegion[] regions;

    public static ImageSet load(int id, String folder)
    {
        ImageSet set = new ImageSet();
        try
        {
            set.image = Image.createImage(folder + id + ".png");
            InputStream stream = ImageSet.class.getResourceAsStream(folder + id + ".dat");
            DataInputStream in = new DataInputStream(stream);
            set.regions = new FrameRegion[in.readShort()];
            for (int i = 0; i < set.regions.length; ++i)
            {
                FrameRegion region = new FrameRegion();
                region.srcX = in.readShort();
                region.srcY = in.readShort();
                region.width = in.readShort();
                region.height = in.readShort();
                set.regions[i] = region;
            }
            in.close();
        }
        catch (Exception e)
        {
            System.out.println("imagecontent error " + folder + id + " " + e);
        }
        return set;
    }
}
