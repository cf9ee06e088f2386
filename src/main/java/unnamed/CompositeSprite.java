/*
 * Decodes a composition record from a DataInputStream and draws it by handing each placed part
 * reference to the matching SpritePart of an AnimSprite. The constructor does all parsing once.
 * draw only reads the parallel arrays it filled, using posX/posY as the sprite position and the
 * stored offsets as the part's place inside it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class CompositeSprite
{

    public boolean enabled;
    public PartInfo[] layers;
    public short[] partIndices;
    public short[] offsetX;
    public short[] offsetY;
    public byte[] flips;


    static {
        int[] rgb_flatten = {0x00000000, 0x00FFFFFF, 0x00FF0000, 0x000000FF, 0x0000FF00, 0x00FFFF00};
    }

    // Constructor
    public CompositeSprite(DataInputStream inputStream){
        this.readData(inputStream);
    }
    

    private void readData(DataInputStream inputStream){
        try{
            // Read only to advance the stream: the record is a short, the enabled flag, an int and
            // two bytes, then the layer count.
            inputStream.readShort();
            this.enabled = inputStream.readBoolean();
            inputStream.readInt();
            inputStream.readByte();
            inputStream.readByte();
            this.layers = new PartInfo[inputStream.readShort()];
            for(int i=0; i < this.layers.length; i++ ){
                // Each PartInfo gets the stream in turn, so whatever it consumes must come before
                // the part count.
                this.layers[i] = new PartInfo(inputStream);
            }
            this.partIndices = new short[inputStream.readShort()];
            this.offsetY = new short[this.partIndices.length];
            this.offsetX = new short[this.partIndices.length];
            this.flips = new byte[this.partIndices.length];
            for(int i=0; i<this.partIndices.length; i++){
                this.partIndices[i] = inputStream.readShort();
                this.offsetX[i] = inputStream.readShort();
                this.offsetY[i] = inputStream.readShort();
                this.flips[i] = inputStream.readByte();
            }
        }catch(IOException ioe){
            // The record is abandoned here: fields read so far keep their values, arrays not yet
            // reached stay null, and arrays already allocated keep zeros or nulls past the
            // failure.
            ioe.printStackTrace();
            return;
        }
    }


    public final void draw(Graphics g, AnimSprite sprt, int posX, int posY, int pose){
        // Entry 0 is drawn last, so earlier entries paint over later ones.
        for(int i=this.partIndices.length -1; i>=0; i--){
            SpritePart spCom = sprt.parts[this.partIndices[i]];
            spCom.draw(g, sprt, posX, posY, this.offsetX[i], this.offsetY[i], pose, this.flips[i]);
        }
    }
}
