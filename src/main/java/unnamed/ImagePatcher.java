/*
 * Builds an Image from a PNG resource after overwriting a run of its bytes. patchResource reads
 * the whole resource, copies the patch in at the given offset and finds the PLTE chunk. toImage
 * then rewrites that chunk's CRC, decodes the bytes and drops them, so each patchResource call
 * serves one toImage call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// Loads a PNG resource, overwrites bytes in it and fixes the PLTE chunk CRC
public final class ImagePatcher
{
    private byte[] data;
    private int pixelOffset;
    private int trnsOffset;
    private int paletteSize;

    static {
        byte[] IEND_PATTERN = new byte[] {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    }

    private void setData(byte[] payload)
    {
        data = payload;
        locatePalette();
    }

    public final void patchResource(String path, int offset, byte[] patch)
    {
        try
        {
            InputStream in = getClass().getResourceAsStream(path);
            if(in == null)
            {
                System.out.println(path + "no find");
                return;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int b;
            while((b = in.read()) != -1)
            {
                buf.write(b);
            }
            byte[] out = buf.toByteArray();

            for(int i = 0; i < patch.length; ++i)
            {
                // offset counts from the first byte of the file, and the patch must fit inside the
                // resource.
                out[offset + i] = patch[i];
            }

            this.setData(out);
            buf.close();
            in.close();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }

    public final Image toImage()
    {
        writeTransparency();
        Image img = Image.createImage(data, 0, data.length);
        data = null;
        return img;
    }

    // find the PLTE chunk
    private void locatePalette()
    {
        // Chunks start after the 8-byte PNG signature; each one holds a 4-byte length, a 4-byte
        // type, its data and a 4-byte CRC, so the next chunk begins length + 12 bytes on; e.g. a
        // 13-byte IHDR at 8 leads to 33.
        int pos = 8;
        int chunkLen;
        while(data[pos + 4] != 80 || data[pos + 5] != 76 || data[pos + 6] != 84 || data[pos + 7] != 69)
        {
            chunkLen = readInt(pos);
            pos += (8 + chunkLen + 4);
        }
        chunkLen = readInt(pos);
        // paletteSize counts three-byte entries; pixelOffset is the first palette byte and
        // trnsOffset the CRC field right after the palette.
        paletteSize = chunkLen / 3;
        pixelOffset = pos + 8;
        trnsOffset  = pos + 8 + chunkLen;
    }

    private int readInt(int p)
    {
        return (data[p] & 0xFF) << 24
             | (data[p + 1] & 0xFF) << 16
             | (data[p + 2] & 0xFF) << 8
             | (data[p + 3] & 0xFF);
    }

    // recompute the PLTE chunk CRC
    private void writeTransparency()
    {
        // The CRC covers the type and the data, so it starts 4 bytes before the palette and spans
        // length + 4 bytes, e.g. 52 for a 16-entry palette; it is stored big-endian.
        int c = Crc32.checksum(data, pixelOffset - 4, paletteSize * 3 + 4);
        data[trnsOffset]     = (byte)(c >> 24 & 0xFF);
        data[trnsOffset + 1] = (byte)(c >> 16 & 0xFF);
        data[trnsOffset + 2] = (byte)(c >> 8 & 0xFF);
        data[trnsOffset + 3] = (byte)(c & 0xFF);
    }

}
