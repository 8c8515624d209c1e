package sprite;

/**
 * One thing on the bar top: the ball, the player's hand, a defender or a side sprite.
 */
public final class Sprite {

    /** 1 ball, 2 player, 3 defenders, 5/6 side sprites. */
    public int kind;

    /** The state inside a kind: the flight of the ball, the hand's move, a defender's animation. */
    public int variant;

    public int x, y;

    /** Depth in the draw order; the player's step in its shot sequence. */
    public int step;

    public int frame, frames;

    /** Milliseconds between two runs of the sprite, and the time of its last run. */
    public int delay;
    /**
     * A sprite runs again once delay ms have passed since lastTime. Tests move lastTime back to
     * make time pass.
     */
    public long lastTime;

    /** Counts the moves of a wandering defender, and drives its popup after a hit. */
    public int counter;

    public int pending;

    /** The foot line the sprite was last drawn at. */
    public int top;
}
