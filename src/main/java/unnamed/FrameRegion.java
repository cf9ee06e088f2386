package unnamed;

/**
 * One rectangle of an ImageSet's image, in pixels: the part a SpritePart draws.
 */
public final class FrameRegion
{
    public short srcX;
    public short srcY;
    public short width;
    public short height;
}
