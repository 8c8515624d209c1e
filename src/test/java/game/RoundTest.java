/*
 * Plays rounds in the headless host. startRound goes from the main menu through the Start Game
 * description into a round. One test flicks the popcorn and runs the clock out to the bonus screen
 * and the submit prompt. The other pauses the round, opens the in-game menu and takes each of its
 * entries. GameRun.tick paints the canvas on the event thread, and each paint moves the round on
 * one 60 ms tick. The canvas's own timer keeps ticking alongside.
 */
package game;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.game.CannonGame;
import app.game.Probe;
import core.GameAssets;
import sprite.Sprite;

import static game.GameRun.choose;
import static game.GameRun.hold;
import static game.GameRun.press;
import static game.GameRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RoundTest {

    private final GameMIDlet midlet = GameRun.toMenu();
    private final GameCanvas canvas = midlet.canvas;

    /** Start Game, then select on its description. */
    private CannonGame startRound() {
        choose(canvas, 0);
        assertEquals(10, canvas.menu.state);
        press(canvas, GameRun.SELECT);
        assertEquals(3, canvas.state);
        return canvas.gameData;
    }

    @Test
    public void flickThenTheTimeRunsOutToTheBonusScreenAndTheSubmitPrompt() throws Exception {
        CannonGame game = startRound();
        assertEquals(60, game.timeSeconds);
        Sprite ball = Probe.ball(game);
        // 5 is held while the popcorn hops toward the hand, and let go as it reaches the hand
        hold(canvas, '5', true);
        // Power builds while 5 is held. Letting go within 10 pixels of the hand's x flicks the
        // popcorn, and its variant turns from 1 to 2.
        waitFor("the popcorn at the hand", () -> ball.variant == 1 && ball.x >= Probe.handX(game) - 10);
        assertTrue(Probe.power(game) > 0);
        hold(canvas, '5', false);
        waitFor("the flick", () -> ball.variant == 2);
        int fromX = ball.x, middle = GameAssets.screenWidth / 2;
        int[] seen = new int[2];
        // The last coordinates read are kept, so the assertion can report where the popcorn was.
        waitFor("the popcorn above the middle, or the flick's end", () -> {
            seen[0] = ball.y;
            seen[1] = ball.x;
            return ball.variant != 2 || seen[0] < GameAssets.screenHeight / 2;
        });
        assertTrue("popcorn at y " + seen[0], seen[0] < GameAssets.screenHeight / 2);
        assertEquals(fromX <= middle ? 1 : -1, Integer.signum(seen[1] - fromX)); // toward the middle

        int time = game.timeSeconds;
        GameRun.tick(canvas, 500); // 30 seconds of 60 ms ticks
        // 500 ticks of 60 ms make 30 s. The canvas's own timer can add ticks between the two
        // reads, so one more second is allowed.
        assertTrue(game.timeSeconds <= time - 30 && game.timeSeconds >= time - 31);
        // Turns the seconds left into ticks at 60 ms each; for example, 29 s gives 483. At zero
        // the lives go to -2 and the time-up image shows.
        GameRun.tick(canvas, game.timeSeconds * 1000 / 60); // to the time-up, with the popup still up
        assertEquals(0, game.timeSeconds);
        assertEquals(-2, game.lives);
        assertTrue(Screen.of(canvas).images.contains(canvas.hud.centerImage));

        // The time-up popup stays for 30 ticks before the state becomes the bonus screen.
        GameRun.tick(canvas, 30);
        assertEquals(11, canvas.state);
        Screen bonus = Screen.of(canvas);
        assertTrue(bonus.images.contains(canvas.hud.centerImage));
        assertTrue(bonus.images.contains(canvas.hud.scoreImage));

        press(canvas, GameRun.SOFT_LEFT);
        assertEquals(1, canvas.state);
        assertEquals(7, canvas.menu.state);
        Screen prompt = Screen.of(canvas);
        assertTrue(prompt.texts.contains("Yes(*)"));
        assertTrue(prompt.texts.contains("No(#)"));
    }

    @Test
    public void pauseStopsTheGameAndTheInGameMenuResumesRestartsLeavesAndExits() throws Exception {
        CannonGame game = startRound();
        Sprite ball = Probe.ball(game);
        press(canvas, '*');
        assertTrue(canvas.paused);
        assertTrue(Screen.of(canvas).texts.contains("- PAUSE -"));
        int x = ball.x, y = ball.y;
        // The ball holds still while paused, even though the canvas's timer keeps running.
        Thread.sleep(300);
        assertEquals(x, ball.x);
        assertEquals(y, ball.y);
        press(canvas, '#');
        assertFalse(canvas.paused);
        waitFor("the game going on", () -> ball.x != x || ball.y != y);

        GameRun.tick(canvas, 100);
        press(canvas, GameRun.SOFT_RIGHT);
        assertEquals(99, canvas.menu.state);
        assertArrayEquals(new String[] {"Resume", "Restart", "Main Menu", "Exit"}, canvas.engine.menuItems);
        int time = game.timeSeconds;
        // The round stands still while the in-game menu is up, so Resume finds the time where it
        // left it.
        Thread.sleep(300);
        press(canvas, GameRun.SELECT);
        assertEquals(3, canvas.state);
        assertFalse(canvas.paused);
        assertEquals(time, game.timeSeconds);

        press(canvas, GameRun.SOFT_LEFT);
        // Either soft key opens the in-game menu, and Restart begins a new 60-second round.
        choose(canvas, 1);
        assertEquals(3, canvas.state);
        assertEquals(60, game.timeSeconds);

        press(canvas, GameRun.SOFT_LEFT);
        choose(canvas, 2);
        assertEquals(1, canvas.state);
        assertEquals(0, canvas.menu.state);
        // Going back to the main menu drops the HUD's digit images, and a new round loads them
        // again.
        assertNull(canvas.hud.digitImages);

        startRound();
        assertNotNull(canvas.hud.digitImages);
        press(canvas, GameRun.SOFT_LEFT);
        choose(canvas, 3);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
