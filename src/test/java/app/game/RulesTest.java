package app.game;

import org.junit.Test;

import core.GameAssets;
import game.GameRun;
import game.Screen;
import sprite.Sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RulesTest {

    private final CannonGame game = new CannonGame();
    private final HudRenderer hud;

    public RulesTest() {
        // The host must be up before HudRenderer is built, since images and the font load through
        // it.
        GameRun.start(true); // the host, for the images and the font
        game.engine = new GameAssets();
        hud = new HudRenderer(game);
        game.setView(hud);
    }

    /** The time that the sprites' clocks have been moved on to, as the round's timer moves them. */
    private long clock;

    /** One tick of the round's timer, 60 ms on the sprites' clocks however fast this machine is. */
    private void tick() {
        long now = System.currentTimeMillis();
        for (Sprite sprite : game.sprites) {
            // Adds whatever part of 60 ms has not really passed. If 10 ms passed since the last
            // tick, lastTime goes back 50 ms more, so each tick is 60 ms to the sprite.
            sprite.lastTime -= 60 - (now - clock);
        }
        game.player.lastTime -= 60 - (now - clock);
        clock = now;
        // Paints before updating, in the timer's order.
        hud.paint(new Screen());
        game.update();
    }

    @Test
    public void seededPlayScoresFieldGoalsAndDefenderHitsWithTheirPopupsAndGainsALevel() {
        // The fixed seed makes the defenders' moves and the loop's outcome the same on every run.
        GameAssets.random.setSeed(1);
        game.start();
        clock = System.currentTimeMillis();
        Sprite ball = game.sprites[0];
        int goals = 0, hits = 0, flicks = 0, charge = -1;
        // the hand stays in the middle: 5 is held while the popcorn comes, and let go over the hand
        for (int t = 0; t < 5000 && (goals < 2 || hits < 1 || game.level < 2); t++) {
            if (charge > 0) {
                charge--;
            } else if (charge == 0 && ball.x >= 89 + flicks * 5 % 22) {
                game.onKeyReleased();
                charge = -1;
                flicks++;
            } else if (charge < 0 && ball.variant == 1 && game.player.variant == 1) {
                game.onKey(game.engine.keySelect);
                // The hold length varies from 0 to 30 ticks; the fifth flick holds 35 % 31 = 4
                // ticks.
                charge = flicks * 7 % 31;
            }
            int score = game.score;
            tick();
            if (game.score == score + 50 && game.phase == 2) {
                hits++; // a defender's, with +50 over it; a side sprite's shows no phase
            } else if (game.score == score + 30) {
                goals++;
                int paints = 0;
                for (; game.roundOver; paints++) {
                    assertEquals(1, game.phase); // +30
                    tick();
                }
                // The +30 popup holds the round for exactly 30 ticks.
                assertEquals(30, paints);
            }
        }
        assertTrue("no field goal or no defender hit by play", goals >= 2 && hits >= 1);
        tick();
        // The extra tick lets the level-up be taken in; one bonus point per level gained.
        assertEquals(game.level - 1, game.bonusPoints);
        assertTrue(game.levelUp > 1); // the level gained has shown the bonus image
    }
}
