/*
 * Draws a column of three option images centred in the rectangle held in bounds, with a cursor
 * image beside the selected one, and moves or confirms the selection from the canvas key state.
 * handleKey and paint share selectedIndex: handleKey changes it with wrap-around, and paint picks
 * highlighted frames and places the cursor from it. On confirm, handleKey only writes
 * GameController fields (state, busy, effect) or runs a VolumeScreen, leaving the menu itself
 * unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class OptionMenu
{
    public Sprite	optionSprite;
    public Sprite	cursorSprite;	
    /**
     * Read by paint as x, y, width, height; the constructor never sets it, so it must be assigned
     * before the first paint.
     */
    public int[]	bounds;
    public byte	selectedIndex;
    public byte	optionCount;
    
    public OptionMenu(int y){
        this.loadSprites();
        this.optionCount = 3;
    }
    
    private void loadSprites(){
        // The sheet is cut 2 columns by 3 rows; Sprite numbers frames row by row, so row i holds
        // option i with frame 2i plain and 2i+1 highlighted.
        this.optionSprite = SpriteLoader.loadSpriteFrames("/menu_option2.png" ,2,3);
        this.cursorSprite = SpriteLoader.loadSprite("/menu_bone.png");
    }
    
    public final void paint(Graphics g){
        for (int i=0; i < this.optionCount; i++){
            // Centres the sprite horizontally and centres a block of exactly three rows
            // vertically: with bounds 0,0,240,320 and a 100x20 frame, x is 70 and y is 130, 150,
            // 170.
            this.optionSprite.setPosition(this.bounds[0] + ((this.bounds[2] - this.optionSprite.getWidth()) / 2), this.bounds[1] + ((this.bounds[3] - this.optionSprite.getHeight() * 3) / 2) + (i * this.optionSprite.getHeight()));
            if( i == this.selectedIndex ){
                this.optionSprite.setFrame( 1 + (i * 2));
                // Puts the cursor 3 px left of the option and centres it on the option's height.
                this.cursorSprite.setPosition(this.optionSprite.getX() - this.cursorSprite.getWidth() - 3, this.optionSprite.getY() + ((this.optionSprite.getHeight() - this.cursorSprite.getHeight()) / 2));
                this.cursorSprite.paint(g);
            }else{
                this.optionSprite.setFrame(i * 2);
            }
            this.optionSprite.paint(g);
        }
    }

    public final void handleKey(GameController engine ){
        // Compares the whole key-state value, so any combination of held keys that matches none of
        // these codes falls to default.
        switch ( engine.canvas.getKeyStates() ) {
            case -1:
            case  50: {
                // From the first entry this jumps to the last: with optionCount 3, index 0 becomes
                // 2.
                if (selectedIndex - 1 < 0) { // wrap to the last option
                    selectedIndex = (byte)(optionCount - 1);
                    return;
                }
                selectedIndex -= 1;
                break;
            }   
            case -5:
            case  53: {
                // Confirm acts on the current selection; an index outside 0 to 2 does nothing.
                switch( selectedIndex ){
                    case 0: {
                        engine.state = 2;
                        engine.showMenu();
                        break;
                    }
                    case 1: {
                        // busy is true exactly while runLoop runs, and state 3 is set only after
                        // that call returns.
                        engine.busy = true;
                        new VolumeScreen(engine.canvas, engine.graphics, MainCanvas.music).runLoop();
                        engine.busy = false;
                        engine.state = 3;
                        break;
                    }
                    case 2: {
                        engine.state = 4;
                        engine.effect = new StaffEffect(engine.canvas);
                    }
                }
                break;
            }
            case -2:
            case  56: { // wrap to the first option
                // From the last entry this jumps back to index 0.
                if ( this.selectedIndex+1 > this.optionCount -1 ) { 
                    this.selectedIndex = 0; 
                    return;
                }
                this.selectedIndex += 1;
                break;
            }
            default: {
                break;
            }
        }
    }
}
