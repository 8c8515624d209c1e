package game;

import javax.microedition.lcdui.Graphics;

import app.game.CannonGame;
import core.GameAssets;

/**
 * The round: CannonGame drawn through the HUD, timed, and ended on the bonus screen.
 */
final class GameplayScreen {

    /** The round's length in seconds. */
    private static final int ROUND_SECONDS = 60;

    /** The canvas's timer ticks every 60 ms, and each tick updates the round once. */
    private static final int TICK_MS = 60;

    /** Ticks that the time-up popup stays before the bonus screen. */
    private static final int POPUP_TICKS = 30;

    private final GameCanvas canvas;

    /** Ticks played this round, then ticks of the time-up popup. */
    private int ticks;

    GameplayScreen(GameCanvas canvas) {
        this.canvas = canvas;
        reset();
    }

    /** A new round. */
    final void reset() {
        ticks = 0;
        canvas.gameData.start();
        canvas.gameData.timeSeconds = ROUND_SECONDS;
    }

    final void paint(Graphics g) {
        canvas.hud.paint(g);
    }

    final void update() {
        CannonGame game = canvas.gameData;
        ticks++;
        // A lives value of -2 marks time up. From then on the game is not updated, and ticks
        // counts the popup.
        if (game.lives != -2) {
            game.update();
            // Integer division: at tick 17, 17 * 60 / 1000 is 1, so 59 seconds show. The count
            // reaches 0 at tick 1000.
            game.timeSeconds = ROUND_SECONDS - ticks * TICK_MS / 1000;
            if (game.timeSeconds == 0) {
                // time up: the popup shows, and the game stands still
                game.lives = -2;
                // The count restarts so that the popup is timed from zero.
                ticks = 0;
                canvas.hud.centerImage = GameAssets.loadImage("/tu");
            }
        } else if (ticks == POPUP_TICKS) {
            canvas.hud.centerImage = GameAssets.loadImage("/bns");
            canvas.hud.scoreImage = GameAssets.loadImage("/scr");
            canvas.backgroundImage = GameAssets.loadImage("/mbg");
            canvas.state = GameCanvas.STATE_BONUS_SCREEN;
        }
    }

    final void onKey(int keyCode) {
        canvas.gameData.onKey(keyCode);
    }

    final void onKeyReleased() {
        canvas.gameData.onKeyReleased();
    }
}
