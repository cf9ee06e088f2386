package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import com.fenvinix.title.GameMidlet;

/**
 * Starts GameMidlet in MicroEmulator's Headless host, in this JVM, the way the README's start
 * command does (240x320, records in memory), and plays it as a person would: keys go through
 * MainCanvas.keyPressed and keyReleased, and what is on the screen is read from the canvas.
 * Surefire gives each test class a JVM of its own, so each class plays one game.
 */
final class Emulator
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static MainCanvas canvas;

    private Emulator()
    {
    }

    /** Starts the MIDlet once and waits until its canvas is built. */
    static synchronized MainCanvas start() throws Exception
    {
        if (canvas != null)
        {
            return canvas;
        }
        final String[] args = {"--resizableDevice", "240", "320", "--appclassloader", "system", "--rms", "memory",
            "com.fenvinix.title.GameMidlet"};
        Thread host = new Thread(new Runnable()
        {
            public void run()
            {
                org.microemu.app.Headless.main(args);
            }
        });
        host.setDaemon(true);
        host.start();
        Field field = GameMidlet.class.getDeclaredField("canvas");
        field.setAccessible(true);
        long end = System.currentTimeMillis() + 30000;
        while (canvas == null && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
            if (GameMidlet.instance != null)
            {
                canvas = (MainCanvas) field.get(GameMidlet.instance);
            }
        }
        if (canvas == null)
        {
            throw new AssertionError("GameMidlet did not build its canvas");
        }
        return canvas;
    }

    /** One press and release, then time for the screen's loop to read it. */
    static void press(int... keys) throws InterruptedException
    {
        for (int key : keys)
        {
            canvas.keyPressed(key);
            Thread.sleep(60);
            canvas.keyReleased(key);
            Thread.sleep(150);
        }
    }

    /** Holds a key down for the given time, as a person scrolling the room does. */
    static void hold(int key, long millis) throws InterruptedException
    {
        canvas.keyPressed(key);
        Thread.sleep(millis);
        canvas.keyReleased(key);
        Thread.sleep(100);
    }

    static void waitUntil(String what, long millis, BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(30);
        }
    }

    /** Presses the key until the condition holds, for screens that drop keys while they animate. */
    static void pressUntil(int key, String what, long millis, BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out pressing for " + what);
            }
            press(key);
            // a look at the screen can fall between two paints of a frame, so look a few times
            for (int i = 0; i < 10 && !condition.getAsBoolean(); i++)
            {
                Thread.sleep(30);
            }
        }
    }

    /** The canvas's off-screen buffer, which holds what the game last drew. */
    static Image screen()
    {
        try
        {
            Field field = GameCanvas.class.getDeclaredField("offscreenBuffer");
            field.setAccessible(true);
            return (Image) field.get(canvas);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** The colour of a flat placeholder image: its top-left pixel. */
    static int colour(Image image)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }

    static int colour(String png)
    {
        try
        {
            return colour(Image.createImage(png));
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** The pixel the game last drew at x, y. */
    static int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        screen().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    /** True when x, y shows the colour of the flat placeholder image. */
    static boolean shows(String png, int x, int y)
    {
        return pixel(x, y) == colour(png);
    }

    /** True when any pixel on the screen has the colour of the flat placeholder image. */
    static boolean anywhere(String png)
    {
        int colour = colour(png);
        Image screen = screen();
        int[] rgb = new int[screen.getWidth() * screen.getHeight()];
        screen.getRGB(rgb, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        for (int i = 0; i < rgb.length; i++)
        {
            if (rgb[i] == colour)
            {
                return true;
            }
        }
        return false;
    }

    /** Sound on, then waits for the title's main menu. */
    static void toMainMenu() throws Exception
    {
        start();
        press(SELECT);
        waitUntil("the title", 10000, () -> GameLoop.scene == 3);
        pressUntil(SELECT, "the main menu", 10000, () -> mainMenuEntry() == 0);
    }

    /** The entry the bone points at in the main menu, or -1 when the menu is not shown. */
    static int mainMenuEntry()
    {
        // six 24 px rows in a 144 px block centred on the 240x273 frame, the bone 3 px to the left
        for (int i = 0; i < 6; i++)
        {
            if (shows("/menu_option.png", 120, 87 + 12 + 24 * i) && shows("/menu_bone.png", 59, 87 + 12 + 24 * i))
            {
                return i;
            }
        }
        return -1;
    }

    /** The entry the bone points at in a three-entry menu (option or help), or -1. */
    static int threeEntryMenu(String png)
    {
        for (int i = 0; i < 3; i++)
        {
            if (shows(png, 120, 123 + 12 + 24 * i) && shows("/menu_bone.png", 59, 123 + 12 + 24 * i))
            {
                return i;
            }
        }
        return -1;
    }

    /** Ends the game loop and leaves the canvas to a test that runs a screen itself. */
    static void parkGameLoop() throws Exception
    {
        start();
        GameLoop.stopped = true;
        // the sound menu's confirm ends its loop; scene 1 then finds the loop stopped
        press(SELECT);
        Thread.sleep(500);
        QuestionLoader loader = new QuestionLoader(0);
        loader.loadQuestions();
    }

    static byte[] record(String store) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try
        {
            return rs.getRecord(1);
        }
        finally
        {
            rs.closeRecordStore();
        }
    }

    static boolean hasStore(String store)
    {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++)
        {
            if (names[i].equals(store))
            {
                return true;
            }
        }
        return false;
    }

    /** The day stored by the last save (the third short of "Other"). */
    static int savedDay() throws Exception
    {
        byte[] other = record("Other");
        return (short) ((other[4] << 8) | (other[5] & 0xff));
    }
}
