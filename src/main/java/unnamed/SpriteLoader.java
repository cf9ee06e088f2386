/*
 * Loads an image resource by path and wraps it as a game Sprite, whole or cut into equal frames.
 * An IOException is rethrown unchecked with the path and cause in the message, so callers need no
 * try block.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteLoader
{

    public static Sprite loadSprite(String sPath){
        try{
            Image img = Image.createImage(sPath);
            return new Sprite(img);
        }catch(IOException ioe){
            throw new RuntimeException(sPath + "\u9019\u5f35\u767c\u751f\u932f\u8aa4:"+ioe);
        }
    }

    public static Sprite loadSpriteFrames(String sPath, int col,int row){
        try{
            Image img = Image.createImage(sPath);
            // An image of 200x90 split into 2 columns and 3 rows gives 100x30 frames. A 201-wide
            // image gives 100-wide frames that don't divide it, and Sprite rejects that with
            // IllegalArgumentException; a col or row of 0 throws ArithmeticException.
            return new Sprite(img, img.getWidth() / col, img.getHeight() / row);
        }catch(IOException ioe){
            throw new RuntimeException(sPath + "\u9019\u5f35\u767c\u751f\u932f\u8aa4:"+ioe);
        }
    }
}
