/*
 * Loads one option image centred on the canvas and records its rectangle. render clears the canvas
 * plus a 20-pixel margin to black, then paints the image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class OptionScreen {

	private Sprite optionSprite;

	public short frameDelay;

	/**
	 * Filled by loadOption with the x, y, width and height of the centred image, in that order.
	 */
	public int[] bounds = new int[4];

	public OptionScreen(MainCanvas canvas) {
		this.loadOption(canvas);
		this.frameDelay = 33;
	}

	private void loadOption(MainCanvas canvas) {
		optionSprite = SpriteLoader.loadSprite("/option1.png");
		optionSprite.setPosition(
				(canvas.getWidth() - optionSprite.getWidth()) / 2,
				(canvas.getHeight() - optionSprite.getHeight()) / 2);
		bounds[0] = optionSprite.getX();
		bounds[1] = optionSprite.getY();
		bounds[2] = optionSprite.getWidth();
		bounds[3] = optionSprite.getHeight();
	}

	public final void render(Graphics graphics, MainCanvas canvas) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, canvas.getWidth() + 20, canvas.getHeight() + 20);
		optionSprite.paint(graphics);
	}
}
