/*
 * Shows a centred logo animation on black and leaves it for the menu on a key press. paintLogo
 * draws and steps the animation; updateLogo reads the keys and, once the animation is far enough,
 * switches GameController to state 2, shows the menu, starts the title music and drops this
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LogoScreen {
    public short delay = 33;
    private AnimSprite logoSprite;
    public byte frameCounter;

    public LogoScreen(MainCanvas mainCanvas) {
        this.initLogo(mainCanvas);
    }

    private void initLogo(MainCanvas mainCanvas) {
        this.logoSprite = AnimSprite.load("open_logo", "/newsprite/");
        this.logoSprite.setPosition((mainCanvas.getWidth() - this.logoSprite.getWidth()) / 2, (mainCanvas.getHeight() - this.logoSprite.getHeight()) / 2);
    }

    public final void paintLogo(Graphics graphics, MainCanvas mainCanvas) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, mainCanvas.getWidth() + 20, mainCanvas.getHeight() + 20);
        this.logoSprite.paint(graphics);
        // The byte counter steps the animation only on every second paint and then resets.
        if (++this.frameCounter > 1) {
            this.logoSprite.nextFrame();
            // When the sequence index comes back to 0, it is set to 39 instead of restarting,
            // which meets updateLogo's test of 39 or more.
            if (this.logoSprite.sequenceIndex == 0) {
                this.logoSprite.sequenceIndex = 39;
            }
            this.frameCounter = 0;
        }
    }

    public final void updateLogo(GameController gameController) {
        if (gameController.canvas.getKeyStates() != 0 && this.logoSprite.sequenceIndex >= 39) {
            gameController.state = 2;
            gameController.showMenu();
            gameController.startTitleMusic();
            gameController.currentScreen = null;
        }
    }
}
