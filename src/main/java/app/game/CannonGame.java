/*
 * Runs a cannon-and-ball arcade round: a ball is launched from the bottom left with a random angle
 * and drift and bounces along the floor, while the player slides a cannon along the bottom,
 * charges power by holding fire and, on release, relaunches the ball if it touches the cannon.
 * start allocates the ball, the player and the other board sprites, lays them out and loads the
 * view. After that, callers drive the game by calling update each tick and passing keys to onKey
 * and onKeyReleased. updateSprite throttles each sprite by its own delay and runs per-kind state
 * machines keyed on kind and variant. Hits and target landings raise score and, through
 * checkLevelUp, level, speed and bonusPoints, and resetTurn re-parks the ball after every hit,
 * miss or exit.
 */
package app.game;

import sprite.Sprite;
import core.GameAssets;

public final class CannonGame {

    /**
     * Supplies the key codes that onKey compares against.
     */
    public GameAssets engine;
    public int score, level, lives, speed;
    public int timeSeconds;   // time left in the round, kept by the gameplay screen
    public int bonusPoints;   // levels gained this round; each one shows the bonus image
    /**
     * Set to 1 by checkLevelUp when a level is gained and cleared back to 0 by setup.
     */
    int levelUp;

    Sprite[] sprites;       // [0] is the flying ball
    Sprite   player;
    int[][]  order;         // draw order: {sprite index, depth}

    int cannonX, cannonY;     // position of the player-moved cannon
    private int input;            // held key: 1..4 directions, 5 fire, 0 none
    int phase;            // 1 after a target hit, 2 after a sprite hit
    /**
     * The target band on x runs from 45 to 65 inclusive, and onLanding only scores a landing
     * inside it.
     */
    private int targetMinX = 45, targetWidth = 20;
    int hitY;                // ball y used by the hit tests
    /**
     * Velocities are fixed point: each tick y moves by a velocity divided by 100 and x by a
     * velocity divided by 150, so small values move nothing until they build up.
     */
    private int velocityX, velocityY, gravity, wind;
    int side;                // 0 none,1 left,2 right (aim side)
    int lastX, lastY;        // last launch or bounce point
    private int bounces;             // bounce count this flight
    /**
     * Both are scaled by 255 when the cannon fires; slopeRun is at least 11000 after a shot, which
     * keeps the landing division safe.
     */
    int slopeRun, slopeRise;          // landing slope
    boolean inTarget, roundOver;
    private boolean launched;
    private boolean flying;
    int power;             // power charged while fire is held
    private HudRenderer view;
    public int result;

    // ---------- setup ----------
    private void setup() {
        // resetTurn dereferences sprites[0], so createSprites must have allocated the array before
        // setup runs.
        resetTurn();
        player.kind = 2;
        cannonY     = GameAssets.screenHeight;
        cannonX = GameAssets.screenWidth / 2;
        initPlayer();

        // With five slots, indices 1 to 3 become wandering sprites (kind 3) and index 4 becomes a
        // side sprite whose kind is its index plus one, so 5.
        for (int idx = 1; idx < sprites.length; idx++) {
            if (idx != 4 && idx != 5) {
                initMovingSprite(sprites[idx]);
                placeSprite(sprites[idx], idx);
            } else {
                initFalling(sprites[idx]);
                placeSprite(sprites[idx], idx);
                // Kind is set after placement, so initFalling's own placeSprite call is overridden
                // by the explicit placeSprite on the line above.
                sprites[idx].kind = idx + 1;
            }
        }

        // Must follow placement, because the sort key is the step that placeSprite derives from y.
        sortOrder();
        speed   = 90;
        levelUp = 0;
    }

    // ---------- sortOrder ----------
    private void sortOrder() {
        // Rows are rebuilt from scratch each call, so the previous order never leaks into the new
        // one; the player sprite is not part of this table.
        for (int i = 0; i < order.length; i++) {
            order[i][0] = i;                // slot id
            order[i][1] = sprites[i].step;   // sort key = depth
        }
        // Bubble sort ascending by depth, so sprites higher on screen are listed first and drawn
        // behind; e.g. steps 134 and 114 swap so slot 1 (114) precedes slot 2 (134).
        for (int i = 1; i < order.length; i++) {
            for (int j = 0; j < order.length - 1; j++) {
                // The comparison is strict, so sprites with equal depth keep their slot order.
                if (order[j][1] > order[j + 1][1]) {
                    int ti = order[j + 1][0]; order[j + 1][0] = order[j][0]; order[j][0] = ti;
                    int ty = order[j + 1][1]; order[j + 1][1] = order[j][1]; order[j][1] = ty;
                }
            }
        }
    }

    // ---------- placeSprite ----------
    private static void placeSprite(Sprite s, int kind) {
        switch (kind) {
            case 1:  s.x = GameAssets.screenWidth / 2 - 20; s.y = 110; break;
            case 2:  s.x = GameAssets.screenWidth / 2;      s.y = 130; break;
            case 3:  s.x = GameAssets.screenWidth / 2 + 20; s.y = 115; break;
            case 4:  s.x = 80;                 s.y = 80;  break;
            default: s.x = 90;                          s.y = 80;  break;
        }
        // For example, slot 2 placed at y 130 gets a step of 134.
        s.step = s.y + 4;   // sortY = y + 4
    }

    // ---------- initMovingSprite ----------
    private void initMovingSprite(Sprite s) {
        // variant random in {0, 1}
        s.variant = randomUpTo(2) - 1;
        // Delay is the minimum milliseconds between updateSprite steps, so 200 gives about five
        // wander steps per second across nine frames.
        s.delay = 200;
        s.frame   = 0;
        s.frames  = 9;
        s.kind = 3;
        s.counter = 0;
    }

    // ---------- initFalling ----------
    private void initFalling(Sprite s) {
        s.variant = 1;
        s.delay = 300;
        s.frame   = 0;
        s.frames  = 3;
        s.counter = 0;
        s.pending = 0;
        // Kind 5 maps to slot 4 at (80, 80) and kind 6 to the default spot at (90, 80), so a reset
        // side sprite returns to its home position.
        placeSprite(s, s.kind - 1);
    }

    // ---------- initPlayer ----------
    private void initPlayer() {
        player.variant = 1;
        player.frame   = 0;
        player.step    = 0;
        player.delay = 30;
    }

    // ---------- resetTurn ----------
    // Resets one throw: the ball is parked at the bottom left and launched
    // with a random angle and a random drift.
    public final void resetTurn() {
        // Variant 1 selects the free-flight physics in updateSprite, and a delay of 20 ms lets it
        // run up to 50 times a second.
        sprites[0].delay = 20;
        sprites[0].frame   = 0;
        sprites[0].frames  = 6;
        sprites[0].kind    = 1;        // anim kind 1 = ball
        sprites[0].x       = 5;
        sprites[0].y     = GameAssets.screenHeight - 5;     // park at bottom
        sprites[0].variant = 1;

        // launch angle, randomised 70..77
        int angle = 70 + ((GameAssets.random.nextInt() & 0x7FFFFFFF) % 8);
        // Removing this draw would shift every later random value, including the drift below.
        GameAssets.random.nextInt(); // discarded
        // drift, randomised -15..-450
        int windV = -( (15 * ((GameAssets.random.nextInt() & 0x7FFFFFFF) % 30)) + 15 );
        // Scale 80 and gravity 250 give a launch gravity of 420; for a draw of 0 the drift is -15,
        // which launch turns into -115.
        launch( 80,
                 angle,
                 windV,
                  250 );
        lastY = 0; lastX = 0;
        inTarget = false; bounces = 0;
        // Flips the drift that launch just set, so the -115 example becomes +115 and the parked
        // ball drifts rightward across the screen.
        launched = false; wind = -wind;
        side = 0;
        sprites[0].pending = 0; sprites[0].counter = 0;
        roundOver = false;
    }

    // random number in 1..max
    private static int randomUpTo(int max) {
        // Masking the sign bit keeps the modulo non-negative; max must be positive, since zero
        // throws on the modulo.
        return 1 + ((GameAssets.random.nextInt() & 0x7FFFFFFF) % max);
    }

    // ---------- update ----------
    // One tick: advance every sprite, re-sort, then test the ball
    // against the side sprites.
    public final void update() {
        updateSprite(sprites[0]);   // the flying ball
        updateSprite(player);   // the player-controlled sprite

        // The loop visits slot 0 again, but updateSprite is gated by time since lastTime, so a
        // second call within the ball's 20 ms delay returns at once.
        for (int i = 0; i < sprites.length; i++)
            updateSprite(sprites[i]);
        sortOrder();

        // Ball against the side sprites.
        if (bounces <= 1 && !roundOver) {
            // Starts at index 4, so only the side sprites are tested; a bounce count of at most
            // one still allows a hit.
            for (int i = 4; i < sprites.length; i++) {
                // The ball's 6 by 6 box at hitY must overlap a 15 by 8 box anchored 10 px up-left
                // of the sprite, and the ball's y must lie within 30 px above the sprite's y.
                boolean hit = overlaps(
                        sprites[i].x - 10, sprites[i].y - 10, 15, 8,
                        sprites[0].x,     hitY, 6, 6)
                    && sprites[0].y <= sprites[i].y
                    && sprites[0].y >= sprites[i].y - 30;
                if (hit) {
                    // Yields 2 or 3, so a hit always picks one of the two scoring animations
                    // below.
                    sprites[i].variant = randomUpTo(2) + 1;
                    Sprite s = sprites[i];
                    switch (s.variant) {
                        case 1: initFalling(s); break;
                        case 2: s.delay = 150; s.frame = 0; s.frames = 4;
                                score += 50; checkLevelUp(); break;
                        case 3: s.frame = 0; s.frames = 6; s.delay = 150;
                                score += 50; checkLevelUp(); break;
                    }
                    // Every side-sprite hit ends the throw and re-launches the ball from the
                    // bottom left.
                    resetTurn();
                }
            }
        }
    }

    // ---------- updateSprite ----------
    // Per-kind animation and movement, run once the sprite's delay has passed.
    private void updateSprite(Sprite s) {
        // Because lastTime is stamped at the end, the delay counts from the last completed step;
        // changing delay inside a step changes the wait before the next one.
        if (System.currentTimeMillis() - s.lastTime < s.delay)
            return;
        Sprite o = s;
        CannonGame v = this;

        // 1 = ball, 2 = player, 3 = moving sprites, 5/6 = side sprites
        switch (o.kind) {
        case 1: { // ball animation
            CannonGame x = v;
            // Cycles 0 to frames-1, so 0 to 5 after resetTurn.
            if (x.sprites[0].frame < x.sprites[0].frames - 1) x.sprites[0].frame++;
            else x.sprites[0].frame = 0;

            switch (o.variant) {
                case 1: { // flying physics
                    CannonGame p = x;
                    // Ball position is copied into locals and written back once, so x and y are
                    // updated together.
                    int ny = p.sprites[0].y, nx = p.sprites[0].x, k = 0, n = 0;
                    if (p.flying) {
                        // k is the new velocity and n the average of old and new (v + g/2), so
                        // position moves by the midpoint; e.g. vy -500, g 420 gives k -80, n -290,
                        // and y changes by -2.
                        k = p.velocityY + p.gravity;
                        n = p.velocityY + p.gravity / 2;
                        p.velocityY = k;
                        ny += n / 100;
                        // Bounces only while moving down past the floor: y is clamped to the floor
                        // and the velocity is reversed and kept at 90 percent.
                        if (k > 0 && ny > GameAssets.screenHeight - 5) {
                            ny = GameAssets.screenHeight - 5;
                            p.velocityY = -p.velocityY;
                            p.velocityY = p.velocityY * 900 / 1000;
                        }
                        // Drift adds to x velocity every tick without changing it, so wind acts as
                        // a constant sideways push.
                        n = p.velocityX + p.wind;
                        nx += n / 150;
                    }
                    p.sprites[0].x = nx; p.sprites[0].y = ny;
                    // Leaving either side of the screen ends the throw.
                    if (o.x > GameAssets.screenWidth || o.x < 0) x.resetTurn();
                } break;
                case 2: { // flight after a shot from the cannon
                    CannonGame p = x;
                    if (x.flying) {
                        // Once the ball rises above just below mid-screen, gravity drops to 150
                        // for the rest of the flight.
                        if (p.sprites[0].y < GameAssets.screenHeight / 2 + 10) p.gravity = 150;
                        int n = p.velocityX + p.wind;
                        p.sprites[0].x += n / 150;

                        int k = p.velocityY + p.gravity;
                        n = p.velocityY + p.gravity / 2;
                        p.velocityY = k;
                        p.sprites[0].y += n / 100;

                        // Landing is only checked while falling, so the ball can pass up through
                        // the slope line after a launch or bounce.
                        if (k > 0) {
                            // landing test against the slope on each side
                            switch (p.side) {
                                case 1: // left
                                    // The slope line runs from the last launch or bounce point;
                                    // the test is the cross-multiplied form of y at or below that
                                    // line, e.g. lastX 100, lastY 200, rise equal to run, ball at
                                    // (110, 195) gives 25500*5 <= 10*25500, so it lands.
                                    if (p.slopeRun * (p.lastY - p.sprites[0].y)
                                        <= (p.sprites[0].x - p.lastX) * p.slopeRise) {
                                        // Snaps y onto the line, giving 190 in the example above,
                                        // before onLanding reverses and damps the velocity.
                                        p.sprites[0].y = p.lastY
                                                - (p.sprites[0].x - p.lastX) * p.slopeRise / p.slopeRun;
                                        p.onLanding();
                                    }
                                    break;
                                case 2: // right
                                    // Mirror of the left case, measuring the run from lastX toward
                                    // smaller x.
                                    if (p.slopeRun * (p.lastY - p.sprites[0].y)
                                        <= (p.lastX - p.sprites[0].x) * p.slopeRise) {
                                        p.sprites[0].y = p.lastY
                                                - (p.lastX - p.sprites[0].x) * p.slopeRise / p.slopeRun;
                                        p.onLanding();
                                    }
                                    break;
                                default: break;
                            }
                        }
                    }
                } break;
                default: break;
            }
        } break;

        case 2: { // player-controlled cannon
            switch (o.variant) {
                case 1: v.moveCannon(); break;
                // Variant 2 is set by onKey while fire is held; power grows by 8 per 30 ms step up
                // to 200.
                case 2: v.moveCannon(); o.frame = 1; if (v.input == 5) {
                    if (v.power < 200) v.power += 8; else v.power = 200;
                } break;
                case 3: {
                    // Variant 3 starts on fire release and steps through step 0 to 3, one per
                    // delay, before initPlayer restores variant 1.
                    if (o.step == 0) { o.frame = 0; o.step = 1; }
                    else if (o.step == 1) {
                        // shoot the ball if it touches the cannon, angle by side
                        o.frame = 2; o.delay = 200; o.step = 2;
                        // The ball's 15 by 15 box, raised 20 px, must overlap a 50 by 35 box above
                        // the cannon for the shot to take the ball.
                        if (v.overlaps(v.sprites[0].x, v.sprites[0].y - 20, 15, 15,
                                v.cannonX + 10, v.cannonY - 35, 50, 35)) {
                            if (v.sprites[0].x <= GameAssets.screenWidth / 2) {
                                // Rise grows with the ball's height above y 50 and run with its
                                // distance from mid-screen; both are scaled by 255.
                                v.slopeRise = 255 * (v.sprites[0].y - 50);
                                v.slopeRun = 255 * (GameAssets.screenWidth / 2 + 1 - v.sprites[0].x);
                                // Any power from 81 to 139 is lifted to 135, so a mid charge gives
                                // scale 135/2+95 = 162; power 0 gives 95 and 200 gives 195.
                                if (v.power > 80 && v.power < 140) v.power = 135;
                                // A short run is clamped to 11000 and uses gravity 100 (270 after
                                // launch) instead of 120 (290); e.g. run 255*41 = 10455 is
                                // clamped.
                                if (v.slopeRun < 110 * 100) {
                                    v.slopeRun = 110 * 100;
                                    // An angle of 75 from the left half sends the ball rightward
                                    // and up, with the drift becoming -170.
                                    v.launch(v.power / 2 + 95, 75, -70, 100);
                                } else v.launch(v.power / 2 + 95, 75, -70, 120);
                                v.side = 1;
                            } else {
                                v.slopeRise = 255 * (v.sprites[0].y - 50);
                                v.slopeRun = 255 * (v.sprites[0].x - GameAssets.screenWidth / 2);
                                if (v.power > 80 && v.power < 140) v.power = 135;
                                if (v.slopeRun < 110 * 100) {
                                    v.slopeRun = 110 * 100;
                                    // An angle of 165 takes the over-90 branch in launch, sending
                                    // x leftward, and the drift becomes +170.
                                    v.launch(v.power / 2 + 95, 165, 70, 100);
                                } else v.launch(v.power / 2 + 95, 165, 70, 120);
                                v.side = 2;
                            }
                            // Switches the ball to the slope-landing flight, with the launch point
                            // as the first slope origin.
                            v.sprites[0].variant = 2;
                            v.lastX = v.sprites[0].x; v.lastY = v.sprites[0].y;
                        }
                        // Charge is cleared whether or not the ball was hit.
                        v.power = 0;
                    } else if (o.step == 2) {
                        // The delay of 200 set in step 1 stays in force until initPlayer sets it
                        // back to 30.
                        o.frame = 0; o.step = 3;
                    } else if (o.step == 3)
                        v.initPlayer();
                } break;
                default: break;
            }
        } break;

        case 3: { // moving sprite
            switch (o.variant) {
                case 0:
                case 1: { // wandering
                    Sprite cur = o;
                    // One random vertical step of 5 px, undone if it would leave the band from 70
                    // to screen height minus 50.
                    switch (randomUpTo(2)) {
                        case 1:
                            cur.y += 5;
                            if (cur.y > GameAssets.screenHeight - 50) cur.y -= 5;
                            break;
                        case 2:
                            cur.y -= 5;
                            if (cur.y < 70) cur.y += 5;
                            break;
                        default: break;
                    }
                    // Variant 0 drifts right and variant 1 drifts left, each held within 25 px of
                    // mid-screen by undoing the step.
                    switch (cur.variant) {
                        case 0:
                            cur.x += 5;
                            if (cur.x > GameAssets.screenWidth / 2 + 25) cur.x -= 5;
                            break;
                        case 1:
                            cur.x -= 5;
                            if (cur.x < GameAssets.screenWidth / 2 - 25) cur.x += 5;
                            break;
                        default: break;
                    }
                    if (o.frame < o.frames - 1) o.frame++; else o.frame = 0;
                    // After 16 counted steps the sprite picks variant 0, 1 or 2; initMovingSprite
                    // resets the counter for 0 and 1.
                    if (o.counter > 15) {
                        o.variant = randomUpTo(3) - 1;
                        respawnSprite(o);
                    } else o.counter++;
                    // hit test against the ball
                    if (v.bounces != 0 || v.roundOver) break;
                    // Only before any bounce and outside a finished round; the ball's 3 by 3 box
                    // must overlap the sprite's 25 by 10 box and sit within 35 px above it.
                    if (!v.overlaps(cur.x - 15, cur.y - 10, 25, 10,
                                    v.sprites[0].x, v.hitY, 3, 3)) break;
                    if (v.sprites[0].y > cur.y || v.sprites[0].y < cur.y - 35) break;
                    // Yields 5 or 6, which respawnSprite scores before the throw is reset.
                    cur.variant = randomUpTo(2) + 4;
                    respawnSprite(cur);
                    v.resetTurn();
                } break;
                case 2: { // frame sequence, then back to wandering
                    // This state catches the ball higher up, 50 to 150 px above the sprite, and
                    // turns into hit variant 3 or 4.
                    if (v.bounces == 0 && !v.roundOver
                        && v.overlaps(o.x - 15, o.y - 10, 25, 10,
                                v.sprites[0].x, v.hitY, 3, 3)
                        && v.sprites[0].y >= o.y - 150
                        && v.sprites[0].y <= o.y - 50) {
                        o.variant = randomUpTo(2) + 2;
                        respawnSprite(o);
                        v.resetTurn();
                    }
                    // Steps frames 0 to 9 at 150 ms, then at 200 ms from frame 3, and frame 9
                    // returns the sprite to wandering.
                    if      (o.frame == 0) { o.frame = 1; o.delay = 150; }
                    else if (o.frame == 1) { o.frame = 2; }
                    else if (o.frame == 2) { o.frame = 3; o.delay = 200; }
                    else if (o.frame == 3) { o.frame = 4; }
                    else if (o.frame == 4) { o.frame = 5; }
                    else if (o.frame == 5) { o.frame = 6; }
                    else if (o.frame == 6) { o.frame = 7; }
                    else if (o.frame == 7) { o.frame = 8; }
                    else if (o.frame == 8) { o.frame = 9; }
                    else if (o.frame == 9) { v.initMovingSprite(o); }
                } break;
                case 3:
                case 5: { // hit animation, then back to wandering
                    // A negative frame, set by respawnSprite for variants 3 and 4, restarts the
                    // animation at frame 0 with a 120 ms delay.
                    if (o.frame < 0) { o.frame = 0; o.delay = 120; }
                    else if (o.frame <= ((o.variant == 3) ? 3 : 1)) {
                        // Variant 5 uses thresholds 1 and 3: frames 0 to 3 step, frame 3 sets a
                        // 1000 ms hold, and frame 4 returns the sprite to wandering; variant 3
                        // stretches this to 3 and 6.
                        if      (o.frame == 0) o.delay = 80;
                        else if (o.frame == ((o.variant == 3) ? 3 : 1)) o.delay = 60;
                        o.frame++;
                    } else if (o.frame <= ((o.variant == 3) ? 6 : 3)) {
                        if (o.frame == ((o.variant == 3) ? 6 : 3)) o.delay = 1000;
                        o.frame++;
                    } else { v.initMovingSprite(o); }
                } break;
                case 4:
                case 6: { // hit animation, then back to wandering
                    // Like the branch above but without the 80 ms frame-0 delay; variant 4 holds
                    // at frame 10 and variant 6 at frame 8.
                    if (o.frame < 0) { o.frame = 0; o.delay = 120; }
                    else if (o.frame <= ((o.variant == 4) ? 3 : 1)) {
                        if (o.frame == ((o.variant == 4) ? 3 : 1)) o.delay = 60;
                        o.frame++;
                    } else if (o.frame <= ((o.variant == 4) ? 10 : 8)) {
                        if (o.frame == ((o.variant == 4) ? 10 : 8)) o.delay = 1000;
                        o.frame++;
                    } else { v.initMovingSprite(o); }
                } break;
                default: break;
            }
        } break;

        case 5:
        case 6: {   // side sprites
            switch (o.variant) {
                case 1:
                    // Variant 1 is the idle loop set by initFalling.
                    if (o.frame < o.frames - 1) o.frame++; else o.frame = 0;
                    break;
                case 2:
                    o.frame++;
                    // When frame reaches frames it holds for 1000 ms, and the next step past it
                    // restores the idle state; e.g. with four frames, frame 4 holds and frame 5
                    // resets.
                    if (o.frame >= o.frames) {
                        if (o.frame == o.frames) o.delay = 1000;
                        else                     v.initFalling(o);
                    }
                    break;
                case 3:
                    o.frame++;
                    if (o.frame >= o.frames) {
                        if (o.frame == o.frames) o.delay = 1000;
                        else                     v.initFalling(o);
                    }
                    break;
                default: break;
            }
        } break;
        default: break;
        }

        // Stamped only after a step runs, so skipped calls do not push the next step later.
        s.lastTime = System.currentTimeMillis();
    }

    // ---------- start ----------
    public final void start() {
        score = 0; level = 1; lives = 1;
        bonusPoints = 0;

        // createSprites already runs setup, so sprites, player and order exist before the second
        // setup and the view load.
        createSprites();
        setup();
        // setView must be called before start, since view is otherwise null here.
        view.load();
    }

    // ---------- board bring-up ----------
    // Allocates the sprites and the draw order, then lays out the board.
    private void createSprites() {
        // Five slots: the ball at 0, wandering sprites at 1 to 3 and a side sprite at 4.
        sprites = new Sprite[5];
        sprites[0] = new Sprite();
        player = new Sprite();
        for (int i = 1; i < sprites.length; i++) sprites[i] = new Sprite();
        // One row per slot, matching the loop bounds sortOrder uses.
        order = new int[sprites.length][2];
        setup();
    }

    // ---------- respawnSprite ----------
    // Applies a sprite's new state; the hit states (3..6) score 50.
    private void respawnSprite(Sprite s) {
        // Variant 2 only restarts the frame ladder; variants 0 and 1 fully reinitialise the
        // sprite.
        switch (s.variant) {
            case 0: case 1: initMovingSprite(s); break;
            case 2: s.frame = 0; s.delay = 350; break;
            case 3: case 4: {  // hit states 3/4
                // Negating the frame makes the hit animation's frame-below-zero branch restart it
                // at 0.
                s.delay = 500; if (s.frame > 0) s.frame = -s.frame;
                s.pending = 0;
                phase = 2;
                score += 50;
                checkLevelUp();
            } break;
            case 5: case 6: {  // hit states 5/6
                s.frame = 0; s.delay = 500; s.pending = 0;
                phase = 2;
                score += 50;
                checkLevelUp();
            } break;
        }
    }

    // ---------- checkLevelUp ----------
    private void checkLevelUp() {
        // One level per call: at level 1 a score of 250 moves to level 2, speed becomes 120 and
        // bonusPoints goes up by one.
        if (score >= level * 250) {
            level++;
            speed += 30;
            levelUp = 1;
            bonusPoints++;
        }
    }

    // Moves the cannon 10 px left or right while a direction key is held.
    private void moveCannon() {
        // Only left (3) and right (4) move the cannon; up, down and fire leave it in place.
        switch (input) {
            case 3:
                if (cannonX > -30) cannonX -= 10;
                break;
            case 4:
                if (cannonX < GameAssets.screenWidth - 10) cannonX += 10;
                break;
            default: break;
        }
    }

    // ---------- launch ----------
    // Starts a flight: power, launch angle in degrees, horizontal drift, gravity.
    private void launch(int scale, int angleDeg, int windV, int gravityV) {
        // Above 90 degrees the angle is measured from 90 and x is sent negative, so 165 uses 75
        // degrees heading left.
        if (angleDeg > 90) {
            velocityX = -( (20 + scale) * GameAssets.cosDeg(angleDeg - 90) ) / 20;
            velocityY = -( (20 + scale) * GameAssets.sinDeg(angleDeg - 90) ) / 20;
        } else {
            velocityX =  ( (20 + scale) * GameAssets.cosDeg(angleDeg) ) / 20;
            velocityY = -( (20 + scale) * GameAssets.sinDeg(angleDeg) ) / 20;
        }
        // The free-flight and slope-flight physics only move the ball while this flag is set.
        flying = true;
        // push the drift 100 further away from zero
        wind = windV + 100 * windV / Math.abs(windV);
        // windV must not be zero, since the push above divides by its absolute value; e.g. -70
        // becomes -170, and gravity 100 becomes 270.
        gravity = gravityV + 170;
    }

    // ---------- landing ----------
    // Bounce, target hit or reset.
    private void onLanding() {
        // Each landing reverses the vertical velocity and keeps 60 percent of it, and keeps 80
        // percent of the horizontal velocity.
        velocityY = -velocityY;
        velocityY = velocityY * 600 / 1000;
        velocityX = velocityX * 800 / 1000;
        // The first two landings with y between 61 and screen height minus 1 count as bounces and
        // become the new slope origin.
        if (bounces < 2 && sprites[0].y < GameAssets.screenHeight && sprites[0].y > 60) {
            bounces++;
        } else if (bounces > 0 || sprites[0].x < targetMinX || sprites[0].x > targetMinX + targetWidth) {
            resetTurn();
        } else {
            // landed in the target without a bounce
            // Setting roundOver stops all further hit tests until the next resetTurn.
            roundOver = true; inTarget = true; flying = false;
            // A target landing scores 30 and returns early, so the bounce point is not updated.
            score += 30;
            phase = 1;
            checkLevelUp();
            return;
        }
        // Later slope tests in updateSprite measure from this point.
        lastY = sprites[0].y; lastX = sprites[0].x;
    }

    // ---------- overlaps ----------
    private static boolean overlaps(int x1, int y1, int w1, int h1,
                                          int x2, int y2, int w2, int h2) {
        // Edges are inclusive, so boxes that only touch count as overlapping; e.g. (0,0,10,10) and
        // (10,0,5,5) overlap.
        return !(y2 + h2 < y1 || y2 > y1 + h1 || x2 + w2 < x1 || x2 > x1 + w1);
    }

    // ---------- input ----------
    public final void onKey(int keyCode) {
        // Only one held key is tracked, so a new press replaces the previous input code.
        if (keyCode == engine.keyUp || keyCode == engine.keyUpAlt) { input = 1; }
        else if (keyCode == engine.keyDown || keyCode == engine.keyDownAlt) { input = 2; }
        else if (keyCode == engine.leftKey || keyCode == engine.leftKeyAlt) { input = 3; }
        else if (keyCode == engine.rightKey || keyCode == engine.rightKeyAlt) { input = 4; }
        else if (keyCode == engine.keySelect || keyCode == engine.keySelectAlt) {
            input = 5;
            // Holding fire arms charging, but not while a shot sequence (variant 3) is still
            // running.
            if (player.variant != 3) player.variant = 2;
        }
    }

    public final void onKeyReleased() {
        // Any release clears the input; if the cannon was charging, this starts the fire sequence
        // in updateSprite.
        input = 0;
        if (player.variant == 2) player.variant = 3;
    }

    // ---------- wiring ----------
    public final void setView(HudRenderer v) {
        // Needed before start, which calls load on this view.
        this.view = v;
    }
}
