package game;

/**
 * Fetches the global scores on its own thread, so the caller does not block on the network.
 */
final class HighScoreLoader extends Thread {

    /** Reference to the GameCanvas that receives the fetched scores */
    private final GameCanvas game;

    /**
     * Constructs the loader thread for fetching high scores.
     *
     * @param game the main game canvas instance
     */
    HighScoreLoader(GameCanvas game) {
        this.game = game;
    }

    /**
     * Invoked when the thread starts.
     * Fetches the global high-scores in a blocking call
     * and stores them on the canvas's scoreboard.
     */
    public final void run() {
        // scoreboard is published before the fetch, so while the request runs readers see scores
        // null and finished false.
        game.scoreboard = new GlobalScoreFetcher(game.midlet, game.engine, 50);
        GlobalScoreFetcher globalScoreFetcher = game.scoreboard;
        globalScoreFetcher.scores = globalScoreFetcher.fetchScores();
        // The font is set only after the fetch returns.
        globalScoreFetcher.font = game.hud.font;
        System.out.println("run ... ");
    }
}
