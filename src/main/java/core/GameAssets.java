package core;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The engine: the screen, the images, the keys, the menus' entries and layout, the colours and the
 * title tune.
 */
public final class GameAssets {

    // SCREEN: the canvas's size, set once the canvas is built
    public static int screenWidth, screenHeight;

    /**
     * One shared generator for the whole game; seeding it, as the round's tests do, makes a round
     * repeatable.
     */
    public static final Random random = new Random();

    /** Lays out the messages of the menu screens. */
    public static final MessageBox messageBox = new MessageBox();

    /** The plain text colour. */
    public static final int textColor = 0xffffff;

    /** How the score server knows this game and the handset series it runs on. */
    public static final int gameId = 1;
    public static final String series = "S60";

    // KEYS, by what they do: the phone's digit or star and hash key first, then the alternate
    public final int keyUp = '2', keyUpAlt = -1;
    /**
     * The negative codes match the arrow, select and soft key codes the tests press. keyYesAlt and
     * keyNoAlt share -6 and -7 with the soft keys, and '*' and '#' are also the pause keys, so
     * what a press means depends on the screen shown.
     */
    public final int keyDown = '8', keyDownAlt = -2;
    public final int leftKey = '4', leftKeyAlt = -3;
    public final int rightKey = '6', rightKeyAlt = -4;
    public final int keySelect = '5', keySelectAlt = -5;
    /** Yes, Continue. */
    public final int keyYes = '*', keyYesAlt = -6;
    /** No, Back. */
    public final int keyNo = '#', keyNoAlt = -7;
    /** In a round, the soft keys open the in-game menu. */
    public final int softLeftKey = -6, softRightKey = -7;
    /** In a round: show and hide the pause overlay. */
    public final int pauseKeyA = '*', pauseKeyB = '#';

    // MENU: the entries shown and the layout of the menu screen
    public String[] menuItems;
    /**
     * setLayout sets the first three; softKeyY is not set there.
     */
    public int menuTop, softKeyInset, menuSpacing, softKeyY;
    /**
     * Tests find the highlighted entry by this colour, so it must differ from textColor, which
     * pauseColor equals.
     */
    public final int highlightColor = 0xddc12e;
    public final int pauseColor = 0xffffff;

    /** Sound switch: 1 plays the title tune, 0 keeps it quiet. */
    public int sound;

    /** The title tune; null where the phone can't play it. */
    private Player tune;

    /** Reads the PNG image at path + ".png"; null, with a message, where it can't be read. */
    public static Image loadImage(String path) {
        try {
            // A missing resource gives null rather than an exception, so every caller must cope
            // with a null image.
            return Image.createImage(path + ".png");
        } catch (IOException e) {
            System.out.println(path + ": " + e);
            return null;
        }
    }

    /** Sine of a whole number of degrees, times 256. */
    public static int sinDeg(int degrees) {
        // The cast truncates toward zero, so a product a hair under a whole number loses one. The
        // range is -256 to 256, and sinDeg(90) is 256.
        return (int) (Math.sin(Math.toRadians(degrees)) * 256);
    }

    /** Cosine of a whole number of degrees, times 256. */
    public static int cosDeg(int degrees) {
        return (int) (Math.cos(Math.toRadians(degrees)) * 256);
    }

    /** The main menu (0) or the in-game menu (99). */
    public final void loadItems(int state) {
        // Any state other than 0 gives the in-game list, not only 99.
        if (state == 0) {
            // The Sound label is fixed when the list is built, so it must be rebuilt after the
            // sound changes. Index 2 is the sound entry.
            menuItems = new String[] {"Start Game", "Instructions", sound == 1 ? "Sound On" : "Sound Off",
                    "Top Score", "Global Scorecard", "About", "Exit"};
        } else {
            menuItems = new String[] {"Resume", "Restart", "Main Menu", "Exit"};
        }
    }

    public final void setLayout(int menuTop, int softKeyInset, int menuSpacing) {
        this.menuTop = menuTop;
        this.softKeyInset = softKeyInset;
        this.menuSpacing = menuSpacing;
    }

    /** Reads the title tune. */
    public final void loadTune() {
        try {
            // Any failure here, a missing resource included, leaves tune null, and every tune
            // method then does nothing.
            tune = Manager.createPlayer(getClass().getResourceAsStream("/title.mid"), "audio/midi");
        } catch (Exception e) {
            System.out.println("title tune: " + e);
        }
    }

    /** The tune plays on until it is stopped. */
    public final void loopTune() {
        if (tune != null) {
            // A loop count of -1 repeats the tune until stop.
            tune.setLoopCount(-1);
        }
    }

    /** Gets the tune ready to play. */
    public final void prefetchTune() {
        try {
            if (tune != null) {
                // If prefetch fails, the player is dropped for good: later calls skip it.
                tune.prefetch();
            }
        } catch (MediaException e) {
            tune = null;
        }
    }

    /** Plays the tune while the sound is on. */
    public final void playTune() {
        try {
            // While the sound is off, a call here does nothing, so callers need not check the
            // switch.
            if (tune != null && sound == 1) {
                tune.start();
            }
        } catch (MediaException e) {
            tune = null;
        }
    }

    /** Stops the tune. */
    public final void stopTune() {
        try {
            if (tune != null) {
                tune.stop();
            }
        } catch (MediaException e) {
            tune = null;
        }
    }

    /** The Sound entry: switches the sound off or on, and its label shows which. */
    public final void switchSound() {
        // Flips 0 to 1 and 1 to 0.
        sound = 1 - sound;
        if (sound == 1) {
            playTune();
        } else {
            stopTune();
        }
        // Always rebuilds the main menu's list, so the new label shows at once.
        loadItems(0);
    }
}
