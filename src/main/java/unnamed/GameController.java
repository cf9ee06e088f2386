package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The title, scene 3. States: 1 logo, 2 main menu, 3 option menu, 4 credits, 5 help pages, 6 more
 * games, 7 help menu. Each frame reads one key for the state's screen, paints it, flushes, sleeps
 * and then applies nextState (0 for none). The loop ends when the main menu starts another scene
 * by setting transitioning, or when GameLoop stops.
 */
public final class GameController
{
    public MainCanvas canvas;
    public Graphics graphics;
    public byte state;
    public byte nextState;
    public boolean transitioning;
    // set while the option menu's volume screen runs its own loop
    public boolean busy;
    public LogoScreen currentScreen;
    public Menu menu;
    public AfterGameMenu overlay;
    public StaffEffect effect;
    public OptionSprites options;
    // the option1 frame behind the menus; its bounds place them and the help pages
    private OptionScreen frame;
    private OptionMenu optionMenu;
    private HelpMenu helpMenu;

    public GameController(MainCanvas canvas, Graphics graphics)
    {
        this.canvas = canvas;
        this.graphics = graphics;
        frame = new OptionScreen(canvas);
        currentScreen = new LogoScreen(canvas);
        state = 1;
    }

    public final void run()
    {
        while (!transitioning && !GameLoop.stopped)
        {
            switch (state)
            {
            case 1:
                currentScreen.updateLogo(this);
                if (currentScreen != null)
                {
                    currentScreen.paintLogo(graphics, canvas);
                }
                break;
            case 2:
                menu.handleInput(this);
                // a new scene or the exit leaves at once; after the exit nothing may be flushed
                if (transitioning)
                {
                    continue;
                }
                frame.render(graphics, canvas);
                // the option and help entries drop the menu
                if (menu != null)
                {
                    menu.paint(graphics);
                }
                break;
            case 3:
                optionMenu.handleKey(this);
                frame.render(graphics, canvas);
                optionMenu.paint(graphics);
                break;
            case 4:
                StaffEffect.handleInput(this);
                if (effect != null)
                {
                    effect.paint(graphics, canvas);
                }
                break;
            case 5:
                options.handleInput(this);
                frame.render(graphics, canvas);
                if (options != null)
                {
                    options.paint(graphics);
                }
                break;
            case 6:
                overlay.handleInput(this);
                frame.render(graphics, canvas);
                overlay.paint(graphics);
                break;
            case 7:
                helpMenu.handleKey(this);
                frame.render(graphics, canvas);
                helpMenu.paint(graphics);
                break;
            }
            canvas.flushGraphics();
            try
            {
                Thread.sleep(33);
            }
            catch (InterruptedException e)
            {
            }
            if (nextState != 0)
            {
                state = nextState;
                nextState = 0;
            }
        }
    }

    /**
     * Back to the main menu, with a new Menu placed in the option frame.
     */
    public final void showMenu()
    {
        menu = new Menu(canvas.getHeight());
        menu.bounds = frame.bounds;
    }

    // the title track, started once the logo is passed; the teach screens play the same one
    public final void startTitleMusic()
    {
        TeachScreen.startTitleMusic();
    }

    // a fresh option menu, opened from the main menu
    public final void openOptionMenu()
    {
        optionMenu = new OptionMenu(canvas.getHeight());
        optionMenu.bounds = frame.bounds;
    }

    // a fresh help menu, opened from the main menu
    public final void openHelpMenu()
    {
        helpMenu = new HelpMenu(canvas.getHeight());
        helpMenu.bounds = frame.bounds;
    }
}
