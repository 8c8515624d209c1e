package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import core.GameAssets;

/**
 * The class the phone starts: it reads the saved scores, builds the engine and the canvas and shows
 * it.
 */
public final class GameMIDlet extends MIDlet {

    GameCanvas canvas;
    Display display;

    /** The player as last entered, and the country sent with a score. */
    String playerName, playerEmail, country;

    /** The local top five, best first. */
    int[] scoreValues = new int[5];
    String[] scoreNames = new String[5];

    protected void startApp() {
        if (canvas != null) {
            return; // back from a pause: the game goes on as it was
        }
        // The saved scores are read before the canvas is built, so the menus see them from the
        // first paint.
        ScoreSubmitForm.loadScores();
        readScores(ScoreSubmitForm.recordData);

        display = Display.getDisplay(this);
        canvas = new GameCanvas(this, new GameAssets());
        canvas.setFullScreenMode(true);
        // The size is read after full-screen mode is set, so it covers the whole display, and it
        // is set before anything lays out.
        GameAssets.screenWidth = canvas.getWidth();
        GameAssets.screenHeight = canvas.getHeight();
        display.setCurrent(canvas);
    }

    /**
     * Reads the saved string, in the format documented on ScoreSubmitForm.recordData, into the five
     * names and scores, the player's name and email, and the country.
     */
    private void readScores(String data) {
        // Thirteen fields, each ended by its own separator, in this order. A field must not
        // contain its own separator. If a separator is missing, indexOf gives -1 and substring
        // throws.
        String separators = "@/*~^()!#%&$+";
        String[] parts = new String[separators.length()];
        int from = 0;
        for (int i = 0; i < parts.length; i++) {
            int at = data.indexOf(separators.charAt(i), from);
            parts[i] = data.substring(from, at);
            from = at + 1;
        }
        for (int i = 0; i < 5; i++) {
            scoreNames[i] = parts[2 * i];
            // Even parts hold names and odd parts hold scores; each score must be a decimal int.
            scoreValues[i] = Integer.parseInt(parts[2 * i + 1]);
        }
        playerName = parts[10];
        playerEmail = parts[11];
        country = parts[12];
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
