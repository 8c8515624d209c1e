package app.game;

import sprite.Sprite;

/** Reads what CannonGame keeps to its package, for the round's tests. */
public final class Probe {

    /**
     * In CannonGame's package so it can read package-private fields; slot 0 of sprites is the
     * ball.
     */
    public static Sprite ball(CannonGame game) {
        return game.sprites[0];
    }

    public static int handX(CannonGame game) {
        return game.cannonX;
    }

    public static int power(CannonGame game) {
        return game.power;
    }
}
