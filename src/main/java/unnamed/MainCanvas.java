package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Main game canvas - manages screen rendering and player input.
 *
 * Handles all keyboard input and provides the bridge between
 * platform keys and game key codes.
 */
public final class MainCanvas extends GameCanvas {

    public static Display display;
    public Graphics graphics;

    // UI offset coordinates (used to center 240x273 game area)
    public static int offsetX;
    public static int offsetY;

    // Screen dimensions (determined at runtime)
    public static int screenWidth;
    public static int screenHeight;

    // Raw key code from event handlers
    private int pendingKey;

    // Audio
    public static int volume = 100;
    public static MidiPlayer music = null;

    // Shared input state flags
    public static boolean leftHeld = false;
    public static boolean rightHeld = false;
    public static boolean anyKeyHeld;

    // Key layout type (0-4, selects the key code mapping)
    private int keyLayout = 0;

    // Button label tables read from /set
    public String[] names = new String[]{"DEFAULT"};
    public String[] labels = new String[]{"DEFAULT"};

    // Game state storage
    public static short questionSet = 0;
    public static short questionCount;
    public static boolean[] knownQuestions;
    public static short[] assignedQuestions;
    public static String[] texts;
    public static byte[] skillExp = new byte[5];
    public static byte[] skillLevel = new byte[5];

    // Save data store
    public static SaveStore gameData;

    // Throttle counter for limiting input repeat rate
    public int throttleCounter = 0;

    /**
     * Creates the main game canvas and initializes all game systems.
     *
     * @param display the LCDUI display from MIDlet
     */
    public MainCanvas(Display display) {
        // false keeps key events flowing to keyPressed and keyReleased, which carry all input
        // here.
        super(false);
        MainCanvas.display = display;

        // Load input configuration from settings file
        loadSettings();

        // Activate this canvas
        MainCanvas.display.setCurrent(this);

        // Use full screen rendering. The host builds a new off-screen buffer when the mode
        // changes, so the graphics is taken after it.
        setFullScreenMode(true);
        this.graphics = getGraphics();

        // Calculate centered offsets for 240x273 game area
        screenWidth = getWidth();
        // Read after setFullScreenMode so the sizes are those of the full screen. A 240×320 screen
        // gives offsetX 0 and offsetY 23; smaller screens give negative offsets.
        screenHeight = getHeight();
        offsetX = (screenWidth - 240) / 2;
        offsetY = (screenHeight - 273) / 2;

        // Initialize save data store
        gameData = new SaveStore();

        // Start the main game loop
        final GameLoop loop = new GameLoop(this, graphics);
        loop.start();
    }

    /**
     * Loads keyboard layout configuration from the /set resource file.
     * The file contains the key layout type and button labels.
     */
    private void loadSettings() {
        final InputStream stream = getClass().getResourceAsStream("/set");
        // Without /set the defaults stay: layout 0 and one-entry label tables.
        if (stream == null) return;

        // Expected layout: a boolean, the layout int, two unused ints, then twice a count followed
        // by that many UTF strings.
        final DataInputStream in = new DataInputStream(stream);
        try {
            in.readBoolean();    // Skipped flag
            keyLayout = in.readInt();   // Key layout type
            in.readInt();        // Skipped
            in.readInt();        // Skipped

            // Read button label names
            final int nameCount = in.readInt();
            names = new String[nameCount];
            for (int i = 0; i < nameCount; i++) {
                names[i] = in.readUTF();
            }

            // Read button labels
            final int labelCount = in.readInt();
            labels = new String[labelCount];
            for (int i = 0; i < labelCount; i++) {
                labels[i] = in.readUTF();
            }

            stream.close();
            in.close();

        } catch (IOException e) {
            System.err.println("read screen size error!!");
            e.printStackTrace();
        }
    }

    /**
     * Clears the pending key code.
     */
    public final void clearKey() {
        pendingKey = 0;
    }

    /**
     * Input throttle to limit key repeat rate.
     * Returns true once the counter has passed 3; the counter restarts
     * only while a key is pending.
     */
    private boolean throttle() {
        // After a reset, calls with counter 0 to 3 return false and the fifth call returns true.
        // With no key pending it keeps returning true on every later call.
        if (throttleCounter++ > 3) {
            if (pendingKey != 0) {
                throttleCounter = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the current key state and consumes the pending key.
     * Maps raw platform key codes to game-standard key constants.
     */
    public final synchronized int getKeyStates() {
        // Consume pending key immediately
        final int key = pendingKey;
        // The key is consumed even while throttled. In that case it is returned raw, without
        // layout mapping.
        pendingKey = 0;

        if (!throttle()) {
            return key;
        }

        // Layout-specific side key mapping
        if (keyLayout == 0) {
            // Default layout - keys used directly
            switch (key) {
                case -7: return -7;
                case -6: return -6;
                case -5: return -5;
                // Records whether the key is still down when it is read. keyReleased clears it.
                case -4: rightHeld = anyKeyHeld; return -4;
                case -3: leftHeld = anyKeyHeld; return -3;
                case -2: return -2;
                case -1: return -1;
            }
        } else if (keyLayout == 1) {
            // Layout 1: some side keys moved around
            switch (key) {
                case -22: return -7;
                case -21: return -6;
                case -20: return -5;
                case -6: return -2;
                case -5: rightHeld = anyKeyHeld; return -4;
                case -2: leftHeld = anyKeyHeld; return -3;
                case -1: return -1;
            }
        } else if (keyLayout == 2) {
            // Layout 2: keys remapped
            switch (key) {
                case -22: return -7;
                case -21: return -6;
                case -5: return -5;
                case -4: rightHeld = anyKeyHeld; return -4;
                case -3: leftHeld = anyKeyHeld; return -3;
                case -2: return -2;
                case -1: return -1;
            }
        } else if (keyLayout == 3) {
            // Layout 3: swap the two soft keys
            switch (key) {
                case -7: return -6;
                case -6: return -7;
                case -5: return -5;
                case -4: rightHeld = anyKeyHeld; return -4;
                case -3: leftHeld = anyKeyHeld; return -3;
                case -2: return -2;
                case -1: return -1;
            }
        } else if (keyLayout == 4) {
            // Layout 4: extended side key mapping
            switch (key) {
                case -11: return -7;
                case -10: return -6;
                case -5: return -5;
                case -4: rightHeld = anyKeyHeld; return -4;
                case -3: leftHeld = anyKeyHeld; return -3;
                case -2: return -2;
                case -1: return -1;
            }
        }

        // Numeric and symbol passthrough
        switch (key) {
            case 42: return 42;     // Asterisk
            case 35: return 35;     // Number sign
            case 48: return 48;     // 0
            case 49: return 49;     // 1
            case 50: return 50;     // 2
            case 51: return 51;     // 3
            case 52: return 52;     // 4
            case 53: return 53;     // 5
            case 54: return 54;     // 6
            case 55: return 55;     // 7
            case 56: return 56;     // 8
            case 57: return 57;     // 9
            default: return key;
        }
    }

    /**
     * Callback when a key is pressed (from GameCanvas).
     */
    public final synchronized void keyPressed(int keyCode) {
        // Only the latest press is kept, so an earlier key not yet read is overwritten.
        pendingKey = keyCode;
        anyKeyHeld = true;
    }

    /**
     * Callback when a key is released (from GameCanvas).
     */
    public final void keyReleased(int keyCode) {
        // Any release clears all held flags, whichever key it was. pendingKey stays, so a quick
        // tap is still read.
        leftHeld = false;
        rightHeld = false;
        anyKeyHeld = false;
    }

    public static boolean setVolume(int vol) {
        // Accepts 0 to 100 inclusive. Out-of-range values leave volume unchanged and return false.
        if (vol > 100 || vol < 0) return false;
        volume = vol;
        return true;
    }

    public static int getVolume() {
        return volume;
    }
}
