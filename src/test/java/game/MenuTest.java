/*
 * Drives the main menu in MicroEmulator's headless host as a player would. JUnit builds a new
 * instance for each test, so the fields start a fresh MIDlet with no saved scores and bring it to
 * the main menu. Keys go in through GameRun, and what the canvas paints is read back through
 * Screen. The indexes passed to choose count down from Start Game.
 */
package game;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static game.GameRun.choose;
import static game.GameRun.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    private final GameMIDlet midlet = GameRun.toMenu();
    private final GameCanvas canvas = midlet.canvas;

    /**
     * The entry drawn in the engine's highlight colour, which is the one the cursor is on.
     */
    private String highlighted() {
        return Screen.of(canvas).textIn(canvas.engine.highlightColor);
    }

    @Test
    public void upAndDownMoveTheHighlightTheWayTheyPointAndWrap() {
        assertEquals("Start Game", highlighted());
        // UP is host code -1, the engine's alternate up key. From the first of the seven entries
        // it wraps round to Exit, the last.
        press(canvas, GameRun.UP);
        assertEquals("Exit", highlighted());
        // The digit 8 is the main down key, so both key sets get covered.
        press(canvas, '8');
        assertEquals("Start Game", highlighted());
        press(canvas, GameRun.DOWN);
        assertEquals("Instructions", highlighted());
    }

    @Test
    public void instructionsAreWrappedToTheLineWidthAndSelectReturns() {
        choose(canvas, 1);
        assertEquals(21, canvas.menu.state);
        Screen screen = Screen.of(canvas);
        StringBuffer all = new StringBuffer();
        for (String line : screen.texts) {
            // The text is broken at spaces into lines of at most 21 characters, so joining the
            // lines with spaces gives the text back.
            assertTrue(line, line.length() <= 21);
            all.append(line).append(' ');
        }
        assertTrue(all.toString().startsWith("Flick as many popcorn's between the bottles for a field goal."));
        assertTrue(screen.texts.size() > 5);

        press(canvas, GameRun.SELECT);
        assertEquals(0, canvas.menu.state);
    }

    @Test
    public void soundEntrySwitchesTheSoundAndItsLabelShowsIt() {
        assertEquals("Sound On", canvas.engine.menuItems[2]);
        // The sound starts on. Selecting the entry flips it and relabels the entry, and the
        // highlight stays on it.
        choose(canvas, 2);
        assertEquals("Sound Off", canvas.engine.menuItems[2]);
        assertEquals(0, canvas.engine.sound);
        assertEquals("Sound Off", highlighted());
        press(canvas, GameRun.SELECT);
        assertEquals("Sound On", highlighted());
    }

    @Test
    public void topScoreListsTheFiveLocalScores() {
        int[] scores = {900, 700, 500, 300, 100};
        // Written into the MIDlet before the screen opens, because the Top Score screen reads
        // these values when it paints.
        System.arraycopy(scores, 0, midlet.scoreValues, 0, 5);
        choose(canvas, 3);
        assertEquals(3, canvas.menu.state);
        Screen screen = Screen.of(canvas);
        for (int score : scores) {
            assertTrue(screen.texts.contains(String.valueOf(score)));
        }
        press(canvas, '5');
        assertEquals(0, canvas.menu.state);
    }

    @Test
    public void globalScorecardNoticeGoesBackOrContinues() {
        choose(canvas, 4);
        assertEquals(4, canvas.menu.state);
        Screen screen = Screen.of(canvas);
        assertTrue(screen.texts.contains("Back(#)"));
        assertTrue(screen.texts.contains("Continue(*)"));
        press(canvas, '#');
        assertEquals(0, canvas.menu.state);

        choose(canvas, 4);
        press(canvas, '*');
        // Both 12 and -4 pass; -4 is the state ScoresTest waits for as the shown scorecard.
        assertTrue(canvas.state == 12 || canvas.state == -4);
    }

    @Test
    public void aboutShowsItsMessageAndSelectReturns() {
        choose(canvas, 5);
        assertEquals(5, canvas.menu.state);
        assertTrue(Screen.of(canvas).texts.contains("for? Get Hooked!"));
        press(canvas, GameRun.SELECT);
        assertEquals(0, canvas.menu.state);
    }

    @Test
    public void exitEndsTheMidlet() {
        choose(canvas, 6);
        // Exit destroys the MIDlet, so the host no longer holds it as current.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
