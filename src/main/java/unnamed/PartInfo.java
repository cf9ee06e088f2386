package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A layer record of a CompositeSprite frame: one short, the index of the part it names. Frames are
 * drawn from their part entries, so the layer is only read past and not kept.
 */
public final class PartInfo
{
    public PartInfo(DataInputStream in) throws IOException
    {
        in.readShort();
    }
}
