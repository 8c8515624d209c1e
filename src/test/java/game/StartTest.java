/*
 * Starts the game with its intro and checks the canvas states: -1 straight after start, 0 for the
 * title, then 1 after a right soft key, with a seven-item main menu.
 */
package game;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

public class StartTest {

    @Test
    public void introLeadsToTitleAndSoftKeyToMainMenu() {
        GameMIDlet midlet = GameRun.start(true);
        // Checked before any waiting, so the intro state must already be set when start returns.
        assertEquals(-1, midlet.canvas.state);
        GameRun.waitFor("the canvas shown", () -> midlet.display.getCurrent() == midlet.canvas);
        GameRun.waitFor("the title", () -> midlet.canvas.state == 0);
        assertEquals(MIDletBridge.getCurrentMIDlet(), midlet);

        GameRun.press(midlet.canvas, GameRun.SOFT_RIGHT);
        assertEquals(1, midlet.canvas.state);
        assertEquals(0, midlet.canvas.menu.state);
        assertEquals(7, midlet.canvas.engine.menuItems.length);
        assertEquals("Start Game", midlet.canvas.engine.menuItems[0]);
    }
}
