/*
 * Loads an animated sprite from a binary resource and plays it back one frame at a time. The
 * static load method opens the stream, and the constructor reads the size, image sets, parts,
 * composite frames, the clip flag and a table of sequences, then builds the playback order in
 * sequence. nextFrame and prevFrame step sequenceIndex through that order. paint draws the frame
 * it points to at x, y, either straight onto the target Graphics or through an offscreen buffer
 * whose pixels are recoloured before they are drawn.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimSprite {

    /**
     * Size in pixels of the clip box and of the offscreen buffer; the first two shorts of the
     * resource overwrite these defaults.
     */
    public short width = 100;
    public short height = 100;
    public ImageSet[] imageSets;
    public SpritePart[] parts;
    public CompositeSprite[] frames;
    /**
     * Playback order: each entry is an index into frames, while sequenceIndex is a position in
     * this array, not a frame number.
     */
    public short[] sequence;
    public Vector sequences;

    public int sequenceIndex;
    public boolean useClip;
    public int x;
    public int y;
    
    public boolean useBuffer = true;
    public boolean visible = true;
    public boolean forceBuffer = false;
    public int pose = 0;
    public boolean blendEnabled;
    /**
     * 0 ORs blendColor into each drawn pixel and 1 ANDs it in; any other value leaves the pixel as
     * drawn.
     */
    public byte blendMode;
    /**
     * The default -1 is 0xFFFFFFFF, so with blending off every drawn pixel becomes opaque white.
     */
    public int blendColor = -1;

    public int[] pixels;
    public Image buffer;
    public Graphics bufferGraphics;

    public String name;

    private AnimSprite(DataInputStream in, String folder) {
        readData(in, folder);
        // With no sequences, or with a first sequence of zero rows, the order falls back to every
        // frame in file order, e.g. 4 frames give {0, 1, 2, 3}.
        if (sequences.size() > 0) {
            selectSequence(0);
            if (sequence.length == 0) {
                sequence = new short[frames.length];
                for (int i = 0; i < sequence.length; ++i) { sequence[i] = (short)i; }
            }
        } else {
            sequence = new short[frames.length];
            for (int i = 0; i < sequence.length; ++i) { sequence[i] = (short)i; }
        }
    }

    private void readData(DataInputStream in, String folder) {
        try {
            width = in.readShort();
            height = in.readShort();
            imageSets = new ImageSet[in.readByte()];
            for (int i = 0; i < imageSets.length; ++i) {
                // Each image set is named by an int read from the stream and loaded from the
                // imagecontent subfolder of the sprite's folder.
                imageSets[i] = ImageSet.load(in.readInt(), folder + "imagecontent/");
            }

            parts = new SpritePart[in.readShort()];
            for (int i = 0; i < parts.length; ++i) {
                parts[i] = new SpritePart(in);
            }

            frames = new CompositeSprite[in.readShort()];
            for (int i = 0; i < frames.length; ++i) {
                frames[i] = new CompositeSprite(in);
            }

            useClip = in.readBoolean();
            sequences = new Vector();
            byte seqCount = in.readByte();

            for (int i = 0; i < seqCount; ++i) {
                // The sequence name is read only to move past it and is not kept.
                in.readUTF();
                // Each sequence row holds three shorts, and selectSequence uses only the first of
                // them, a frame index.
                short[][] seq = new short[in.readShort()][3];

                for (int j = 0; j < seq.length; ++j) {
                    seq[j][0] = in.readShort();
                    seq[j][1] = in.readShort();
                    seq[j][2] = in.readShort();
                }
                sequences.addElement(seq);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies column 0 of the chosen sequence table into sequence and restarts playback at its
     * first entry.
     */
    private void selectSequence(int index) {
        short[][] seq = (short[][])sequences.elementAt(index);
        sequence = new short[seq.length];
        for (int i = 0; i < sequence.length; ++i) sequence[i] = seq[i][0];
        sequenceIndex = 0;
    }

    /**
     * Advances with wrap-around and returns true when it wrapped: with 4 entries and index 3, next
     * is 4, the index becomes 0 and the result is true.
     */
    public final boolean nextFrame() {
        int next = sequenceIndex + 1;
        sequenceIndex = next % sequence.length;
        return next >= sequence.length;
    }

    /**
     * Steps back with wrap-around; adding the length before the modulo keeps the index
     * non-negative, so index 0 of 4 becomes 3 and true is returned.
     */
    public final boolean prevFrame() {
        int prev = sequenceIndex - 1;
        sequenceIndex = (prev + sequence.length) % sequence.length;
        return prev < 0;
    }

    private CompositeSprite currentFrame() {
        return frames[sequence[sequenceIndex]];
    }

    public final void setPosition(int px, int py) {
        x = px;
        y = py;
    }

    public final void move(int dx, int dy) {
        setPosition(x + dx, y + dy);
    }

    private void drawFrame(Graphics g) {
        if (!visible) return;

        // The caller's clip is saved here and restored at the end, because useClip narrows it to
        // the sprite's box.
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        if (useClip) {
            g.setClip(x, y, width, height);
        }

        CompositeSprite current = currentFrame();
        // The buffer path is taken only when buffering is allowed and either the frame asks for it
        // or forceBuffer is set; the frame is then drawn at 0, 0 in the buffer and the result is
        // placed at x, y.
        boolean usePooled = useBuffer && (current.enabled || forceBuffer);

        if (usePooled) {
            ensureBuffer();
            // Fills the whole buffer with the buffer Graphics' current colour so that the previous
            // frame does not show through.
            bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        }

        current.draw(
            usePooled ? bufferGraphics : g,
            this,
            usePooled ? 0 : x,
            usePooled ? 0 : y,
            pose
        );

        if (usePooled) {
            // Reads back width*height ARGB pixels; pixels that are exactly opaque black become
            // fully transparent, and the others are recoloured with blendColor.
            buffer.getRGB(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; ++i) {
                int pixel = pixels[i];
                if (pixel == 0xff000000) {
                    pixels[i] = 0;
                } else if (blendEnabled) {
                    if (blendMode == 0) pixels[i] |= blendColor;
                    else if (blendMode == 1) pixels[i] &= blendColor;
                } else {
                    pixels[i] = blendColor;
                }
            }
            // The final true makes drawRGB honour the alpha channel, so the cleared pixels stay
            // see-through.
            g.drawRGB(pixels, 0, buffer.getWidth(), x, y, buffer.getWidth(), buffer.getHeight(), true);
        }

        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    public final void paint(Graphics g) {
        drawFrame(g);
    }

    private void ensureBuffer() {
        if (buffer == null) {
            buffer = Image.createImage(width, height);
            bufferGraphics = buffer.getGraphics();
            pixels = new int[width * height];
        }
    }

    public final int getWidth() {
        // Poses 4 to 7 swap the reported width and height.
        return isRotated() ? height : width;
    }

    public final int getHeight() {
        return isRotated() ? width : height;
    }

    private boolean isRotated() {
        switch (pose) {
            case 4:
            case 5:
            case 6:
            case 7:
                return true;
            default:
                return false;
        }
    }

    public final int getFrameCount() {
        return frames.length;
    }

    /**
     * Returns null when the resource is missing. Image sets are loaded from folder +
     * "imagecontent/".
     */
    public static AnimSprite load(String filename, String folder) {
        // A missing resource prints the file name and yields null, so callers must check the
        // result; the stream is closed only after the constructor has read it.
        InputStream stream;
        if ((stream = AnimSprite.class.getResourceAsStream(folder + filename)) != null) {
            DataInputStream dis = new DataInputStream(stream);
            AnimSprite spr = new AnimSprite(dis, folder);
            try {
                dis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return spr;
        }
        System.out.println("newsprite error " + filename);
        return null;
    }
}
