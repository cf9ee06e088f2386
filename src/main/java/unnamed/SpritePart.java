/*
 * Holds one reusable piece of an AnimSprite: the image set it comes from and the region in that
 * set. draw looks up imageSets[sheetIndex].regions[frameIndex] and moves the piece's offset to
 * where the sprite's pose puts it. It then merges pose with the piece's flip through
 * combineTransform and calls drawRegion only if isInClip finds the box touching the clip.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class SpritePart
{
    /**
     * Signed, so stored values above 127 come back negative and fail as an array index.
     */
    public byte sheetIndex;
    public short frameIndex;
    
    // Constructor
    public SpritePart(DataInputStream inputStream){
        this.readData(inputStream);
    }


    private void readData(DataInputStream inputStream){
        try{
            this.sheetIndex = inputStream.readByte();
            this.frameIndex = inputStream.readShort();          
        }catch(Exception e){
            // On a short stream the fields keep what was read, zero if nothing.
            e.printStackTrace();
        }
    }

    /**
     * xOff/yOff place the sprite; x/y place the part inside an untransformed getWidth by getHeight
     * box. pose is the sprite's Sprite transform and flip the part's own. Each branch moves the
     * offset to where the whole-sprite transform puts it, using swapped region sides when flip
     * turns by 90 degrees.
     */
    public final void draw(Graphics g, AnimSprite sprt, int xOff, int yOff, int x, int y, int pose, int flip){
        int finalX = x;
        int finalY = y;
        // Both indices are unchecked; a bad sheetIndex or frameIndex throws
        // ArrayIndexOutOfBoundsException.
        ImageSet imgs = sprt.imageSets[this.sheetIndex];
        FrameRegion fReg =  imgs.regions[this.frameIndex];
        // Mirror: width 40, x 5, region width 10 gives finalX 25. pose 0 leaves x and y unchanged.
        if ( pose == 2 ){
            // A piece whose own transform turns it 90 degrees occupies region height across, so
            // that side is subtracted instead of width.
            if ( swapsAxes(flip) )
                finalX = sprt.getWidth() - x - fReg.height;
            else
                finalX = sprt.getWidth() - x - fReg.width;
        }else if ( pose == 5 ){
            if ( swapsAxes(flip) )
                finalX = sprt.getWidth() - y - fReg.width;
            else
                finalX = sprt.getWidth() - y - fReg.height;
            // pose 5 is a 90-degree turn: the old x becomes y and the old y is measured back from
            // the right edge.
            finalY = x;
        }else if ( pose == 3 ){
            if ( swapsAxes(flip) ){
                // pose 3 is a 180-degree turn: width 40, height 30, x 5, y 4 and an unturned 10x8
                // region give finalX 25 and finalY 18.
                finalX = sprt.getWidth() - x - fReg.height;
                finalY = sprt.getHeight() - y - fReg.width;
            }else{
                finalX = sprt.getWidth() - x - fReg.width;
                finalY = sprt.getHeight() - y - fReg.height;
            }
        }else if ( pose == 6 ){
            if ( swapsAxes(flip) ){
                // pose 6 is a 270-degree turn: the old y becomes x and the old x is measured up
                // from the bottom edge.
                finalX = y;
                finalY = sprt.getHeight() - fReg.height - x;
            }else{
                finalX = y;
                finalY = sprt.getHeight() - fReg.width - x;
            }
        }else if ( pose == 7 ){
            if ( swapsAxes(flip) ){
                // pose 7 mirrors across the other diagonal, so both offsets are swapped and both
                // are measured from the far edges.
                finalX = sprt.getWidth() - y - fReg.width;
                finalY = sprt.getHeight() - x - fReg.height;
            }else{
                finalX = sprt.getWidth() - y - fReg.height;
                finalY = sprt.getHeight() - x - fReg.width;
            }
        }else if ( pose == 1 ){
            if ( swapsAxes(flip) ){
                // pose 1 keeps x and flips vertically, measuring y back from the bottom.
                finalX = x;
                finalY = sprt.getHeight() - y - fReg.width;
            }else{
                finalX = x;
                finalY = sprt.getHeight() - y - fReg.height;
            }
        }else if ( pose == 4 ){
            if ( swapsAxes(flip) ){}
            // pose 4 mirrors across the main diagonal, so the offsets just trade places with no
            // edge subtraction; poses outside 1 to 7 fall through unchanged.
            finalX = y;
            finalY = x;
        }
        // Merges the part's flip and the sprite's pose into one drawRegion transform; 0 is the
        // identity on either side.
        int drawTransform = combineTransform(flip, pose);
        int drawX = finalX + xOff;
        int drawY = finalY + yOff;
        if ( isInClip(g, drawX, drawY, fReg.width, fReg.height) ){
            // Anchor 0 places the transformed region's top-left corner at drawX, drawY.
            g.drawRegion(imgs.image, fReg.srcX, fReg.srcY, fReg.width, fReg.height, drawTransform, drawX, drawY, 0);
        }
    }
    /**
     * Transforms 4 to 7 are the Sprite transforms with a 90 or 270 degree turn, under which a
     * region's drawn width and height trade places.
     */
    private static boolean swapsAxes(int transform){
        return (transform == 4) || (transform == 7) || (transform == 6) || (transform == 5);
    }
    /**
     * Table of a then b: a 0 returns b and b 0 returns a; 5 then 6, a 90-degree turn then a
     * 270-degree one, gives 0, and 2 (mirror) with 3 (180 turn) gives 1. Values of a outside 0 to
     * 7 return 0.
     */
    private static int combineTransform(int a, int b){
        switch(a){
            case 0: return b;
            case 1:
                switch(b){
                    case 0: return a;
                    case 1: return 0;
                    case 2: return 3;
                    case 3: return 2;
                    case 4: return 5;
                    case 5: return 4;
                    case 6: return 7;
                    case 7: return 6;
                }
            case 2:
            switch(b){
                    case 0: return a;
                    case 1: return 3;
                    case 2: return 0;
                    case 3: return 1;
                    case 4: return 6;
                    case 5: return 7;
                    case 6: return 4;
                    case 7: return 5;
                }
            case 3:
            switch(b){
                    case 0: return a;
                    case 1: return 2;
                    case 2: return 1;
                    case 3: return 0;
                    case 4: return 7;
                    case 5: return 6;
                    case 6: return 5;
                    case 7: return 4;
                }
            case 4:
            switch(b){
                    case 0: return a;
                    case 1: return 6;
                    case 2: return 5;
                    case 3: return 7;
                    case 4: return 0;
                    case 5: return 2;
                    case 6: return 1;
                    case 7: return 3;
                }
            case 5:
            switch(b){
                    case 0: return a;
                    case 1: return 7;
                    case 2: return 4;
                    case 3: return 6;
                    case 4: return 1;
                    case 5: return 3;
                    case 6: return 0;
                    case 7: return 2;
                }
            case 6:
            switch(b){
                    case 0: return a;
                    case 1: return 4;
                    case 2: return 7;
                    case 3: return 5;
                    case 4: return 2;
                    case 5: return 0;
                    case 6: return 3;
                    case 7: return 1;
                }
            case 7:
            switch(b){
                    case 0: return a;
                    case 1: return 5;
                    case 2: return 6;
                    case 3: return 4;
                    case 4: return 3;
                    case 5: return 1;
                    case 6: return 2;
                    case 7: return 0;
                }
        }
        return 0;
    }

    /**
     * A w-by-h box touches the clip when x lies in (clipX - w, clipX + clipWidth), likewise for y.
     * With clipX 0 and w 16, x -15 is drawn and x -16 skipped.
     */
    private static boolean isInClip(Graphics g, int x, int y, int w, int h){
        return (x > g.getClipX() - w) && (x < g.getClipX() + g.getClipWidth()) && (y > g.getClipY() - h) && (y < g.getClipY() + g.getClipHeight());
    }
}
