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
    private final Sprite ball;

    public RulesTest() {
        GameRun.start(true); // the host, for the images and the font
        game.screen = new GameAssets();
        hud = new HudRenderer(game);
        game.setView(hud);
        game.start();
        ball = game.sprites[0];
        // every sprite holds still; each test lets run the ones it needs
        for (Sprite sprite : game.sprites) {
            sprite.lastTime = Long.MAX_VALUE;
        }
        game.player.lastTime = Long.MAX_VALUE;
    }

    @Test
    public void aDefenderHitScores50AndShowsThePlus50Popup() {
        Sprite defender = game.sprites[1];
        defender.variant = 0;
        defender.counter = 0;
        defender.x = 88;
        defender.y = 120;
        defender.lastTime = 0;
        ball.x = 83;
        ball.y = 100;
        game.hitY = 115;

        game.update();
        assertEquals(50, game.score);
        assertTrue(defender.variant == 5 || defender.variant == 6);
        assertEquals(2, game.phase); // +50, not +30
        assertEquals(5, ball.x); // a new throw

        for (int i = 0; i < 30; i++) {
            hud.paint(new Screen());
        }
        assertEquals(0, game.phase); // the popup has run its course
    }

    @Test
    public void aSideSpriteHitOverTheThresholdGainsALevelAndShowsTheBonus() {
        game.score = 230;
        ball.x = 75;
        ball.y = 60;
        game.hitY = 72;

        game.update();
        assertEquals(280, game.score);
        assertEquals(2, game.level);
        assertEquals(1, game.bonusPoints);
        assertEquals(1, game.levelUp);
        hud.paint(new Screen());
        assertEquals(2, game.levelUp); // the bonus image is up
    }

    @Test
    public void aFlickOnTheRightBouncesOnTheBarTopThenANewThrowStarts() {
        ball.x = 120;
        ball.y = GameAssets.screenHeight - 5;
        game.cannonX = 100; // the hand under the popcorn
        game.player.variant = 3;
        game.player.step = 1;
        game.player.lastTime = 0;

        game.update();
        assertEquals(2, ball.variant);
        assertEquals(2, game.side);
        for (int i = 0; i < 500 && ball.variant == 2; i++) {
            hud.paint(new Screen());
            ball.lastTime = 0;
            game.update();
            assertTrue("popcorn at y " + ball.y, ball.y <= GameAssets.screenHeight);
        }
        assertEquals(1, ball.variant);
        assertEquals(5, ball.x);
    }
}
