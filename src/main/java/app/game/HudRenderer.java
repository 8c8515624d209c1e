/*
 * Draws the in-game screen for a CannonGame each frame: the backgrounds, a clipped power bar, the
 * terrain, every sprite in the game's turn order, and then the score, bonus, timer and popup
 * overlays on top. paint reads the game's state and also writes some of it back: sprite counters
 * and top edges, the terrain hit height, the phase flag, the levelUp counter and, once a round is
 * over, a call to resetTurn. Images are fetched once by loadImages and dropped by releaseImages,
 * so paint may only run while they are loaded. The fields posX, posY, stage and index are scratch
 * values shared by paint, drawTerrain and the loaders, and each user reloads them before reading.
 */
package app.game;

import text.FontFactory;
import core.GameAssets;
import sprite.Sprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one reference to the game it draws and owns every HUD image; drawNumber is public and
 * static and takes its digit images as a parameter, so it needs no instance.
 */
public final class HudRenderer{

    // FONTS
    public FontFactory font;
    /**
     * Two rows of two RGB values, handed unchanged to FontFactory.loadFont in the constructor.
     */
    private final static int[][] colors = new int[][]{
        {0xffffff,0xffffff},
        {0xddc12e, 0xddc12e}
    };
    
    // IMAGES 
    private Image zsImage, zxImage;
    /**
     * loadImages fills each array with a fixed count (player 3, jump 4, land 2, dash 2, attack 3),
     * and paint indexes them by sprite frame, so frames must stay inside those counts.
     */
    private Image[] playerImages, jumpImages, landImages, dashImages, attackImages;
    private Image headerImage, plus30Image, plus50Image, bonusImage, colonImage, barImage;
    /**
     * Ten digit images, indexed 0 to 9 by drawNumber.
     */
    public Image[] digitImages;
    private Image[] stepImages;
    private Image[] moveImages, moveYImages, slideImages;
    private Image groundImage, footerImage, backgroundImage;
    /**
     * normalIcons and alertIcons hold six terrain images each, chosen in drawTerrain by the
     * terrain sprite's frame; healthImages holds three, indexed by the player's frame.
     */
    private Image[] frameImages, healthImages, normalIcons, alertIcons;
    private Image[] risingImages, fallingImages, downImages;
    
    /**
     * loadImages does not set these and releaseImages does not clear them; paint draws centerImage
     * when game.lives is -2.
     */
    public Image centerImage;
    public Image scoreImage;
    
    // - FLAGS
    private boolean loaded;
    
    // - GAME
    private CannonGame game;
    
    // counters
    private int index, stage;
    /**
     * Scratch position, together with stage above, reused by paint and drawTerrain; drawTerrain
     * overwrites them, and paint reloads them from each sprite before use.
     */
    private int posX, posY;
    
    /**
     * Keeps the game and loads the font; any exception is printed and swallowed, so font stays
     * null if loading fails. No images are loaded here, so loadImages must run before paint.
     */
    public HudRenderer(CannonGame game){
        this.game = game;
        try {
            font = FontFactory.loadFont("/t/text_N60.fnt", colors);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /** RENDER HUD ELEMENTS */
    public final void paint(Graphics g){
        // -- draw top background
        g.drawImage(backgroundImage,0,0,Graphics.TOP|Graphics.LEFT);
        
        // -- draw footer background
        g.drawImage(footerImage, 0, GameAssets.screenHeight-5, Graphics.LEFT|Graphics.BOTTOM);
        
        // -- draw power bar
        g.setClip(GameAssets.screenWidth-1-barImage.getWidth(),94+barImage.getHeight() - game.power/4, barImage.getWidth(), game.power/4);
        // The clip set just above covers only the bottom power/4 pixels of the bar, whose top edge
        // sits at y 94, so the bar fills upward with power; e.g. a 100 pixel bar with power 200
        // shows its lower 50 pixels, from y 144 to 194.
        g.drawImage(barImage,GameAssets.screenWidth-1,94,Graphics.RIGHT|Graphics.TOP);
        
        // -- reset clip area to whole screen
        g.setClip(0,0,GameAssets.screenWidth,GameAssets.screenHeight);
        
        /** predraw active ground **/
        if (!game.roundOver && !game.inTarget) {
            // Terrain is drawn here and again when the turn order reaches an entry of 0, in both
            // places only while the round is running and the game is not inTarget.
            drawTerrain(g);
        }
        
        // -- draw ground and sprites in turn order
        for (int i = 0; i < game.order.length; i++) {
            // The first value of each order row picks what to draw: 0 is the terrain and any other
            // value indexes game.sprites, so this loop only ever draws sprites[0] as terrain.
            switch(game.order[i][0]){
                case 0: /** GROUND **/
                    if (!game.roundOver && !game.inTarget) {
                        drawTerrain(g);
                    }
                    break;
                default:/** SPRITES **/
                    Sprite sprite  = game.sprites[game.order[i][0]];                    
                    // The sprite's frame picks the images, and each array must have an entry for
                    // it, e.g. rising frames 0 to 2 and move frames 0 to 8.
                    stage = sprite.frame;
                    posX = sprite.x;
                    posY = sprite.y;
                    
                    // Kinds 5 and 6 use the rising, falling and down sets and handle only variants
                    // 1 to 3; any other variant draws nothing.
                    if (sprite.kind == 5 || sprite.kind == 6){
                        switch(sprite.variant){
                            case 1: /*RISING*/
                                g.drawImage(risingImages[stage], posX, posY, Graphics.HCENTER|Graphics.BOTTOM);
                                g.drawImage(playerImages[2], posX, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                break;
                            case 2: /*FALLING*/
                                g.drawImage(playerImages[2], posX, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                if (stage == 0) {
                                    g.drawImage(fallingImages[0], posX, posY-20, Graphics.HCENTER|Graphics.BOTTOM);
                                } else if (stage == 1) {
                                    g.drawImage(dashImages[1], posX, posY+15, Graphics.HCENTER|Graphics.BOTTOM);
                                    g.drawImage(fallingImages[1], posX, posY, Graphics.HCENTER|Graphics.BOTTOM);
                                } else if (stage == 2) {
                                    g.drawImage(fallingImages[0], posX, posY, Graphics.HCENTER|Graphics.BOTTOM);
                                } else {
                                    g.drawImage(fallingImages[1], posX, posY, Graphics.HCENTER|Graphics.BOTTOM);
                                }
                                // The step marker and the popup share one counter value: the
                                // post-increment passes the current count to drawPopup and then
                                // advances it, so the counter rises by one per paint for this
                                // sprite. The marker shows while the count is below 35, the popup
                                // while it is below 30.
                                drawStepMarker(g, posX, posY-80, sprite.counter);
                                drawPopup(g, posX, posY-30, sprite.counter++);
                                break;
                            case 3: /*DOWN*/
                                if (stage == 0) {
                                    g.drawImage(playerImages[2], posX+4, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                    g.drawImage(downImages[0], posX, posY, Graphics.HCENTER|Graphics.BOTTOM);
                                    g.drawImage(zxImage, posX, posY, Graphics.HCENTER|Graphics.BOTTOM);
                                } else { 
                                    g.drawImage(playerImages[1], posX, posY, Graphics.HCENTER|Graphics.BOTTOM);
                                    // For stages 1 and up, stage%2 alternates between downImages 2
                                    // and 1 (stage 1 gives index 2, stage 2 gives index 1).
                                    g.drawImage(downImages[1+stage%2], posX, posY, Graphics.HCENTER|Graphics.BOTTOM);
                                }
                                drawStepMarker(g, posX, posY-80, sprite.counter);
                                drawPopup(g, posX, posY-30, sprite.counter++);
                                break;
                        }
                    } else {
                        switch(sprite.variant){
                            // Variants 0 and 1 share the shadow and differ only in the move set: 1
                            // uses moveImages and 0 uses moveYImages, both indexed by frame 0 to
                            // 8.
                            case 0:
                            case 1:
                                g.drawImage(playerImages[0], posX+4, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                if (sprite.variant == 1) {
                                    g.drawImage(moveImages[stage], posX, posY, Graphics.HCENTER|Graphics.BOTTOM);
                                } else {
                                    g.drawImage(moveYImages[stage], posX, posY, Graphics.HCENTER|Graphics.BOTTOM);
                                } 
                                break;
                            case 2: /*JUMP*/
                                // Jump frames 6 and 7, and any frame below 0 or above 9, fall to
                                // the default and draw nothing for this sprite.
                                switch(stage){
                                    case 0:
                                        g.drawImage(playerImages[0], posX+4, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(jumpImages[0], posX, posY, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                    case 1:
                                        g.drawImage(playerImages[1], posX+4, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(jumpImages[1], posX, posY-30+10, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                    case 2:
                                        g.drawImage(jumpImages[2], posX, posY-60-10-15+15, Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(playerImages[2], posX+4, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                    case 3:
                                        g.drawImage(jumpImages[1], posX, posY-60-15+15, Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(playerImages[2], posX+4, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                    case 4:
                                    case 5:
                                        // Stage 4 shows slideImages[0] and stage 5 shows
                                        // slideImages[1].
                                        g.drawImage(slideImages[stage%2], posX, posY-60, Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(playerImages[2], posX+4, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                    case 8:
                                        g.drawImage(playerImages[1], posX+4, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(jumpImages[1], posX, posY-30, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                    case 9:
                                        g.drawImage(playerImages[2], posX+4, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(jumpImages[0], posX, posY, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 3: /*LAND*/
                                switch(stage){
                                    case 0:
                                        // At stage 0 the offset 15*(3-stage) is 45, which lifts
                                        // the landing image 45 pixels above the sprite's base.
                                        g.drawImage(landImages[0], posX, posY-15*(3-stage), Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(playerImages[1], posX+4, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                    case 1:
                                        g.drawImage(landImages[0], posX, posY-30+10, Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(playerImages[0], posX+4, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                    case 2:
                                        g.drawImage(landImages[0], posX, posY, Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(playerImages[0], posX+4, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                        g.drawImage(playerImages[0], posX+4, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        // Stages 3 and 5 use the second landing image, with the
                                        // dash 25 and the land image 15 pixels below the base;
                                        // stages 4 and 6 use the first images 5 pixels lower
                                        // still, so the pose alternates every stage.
                                        if (stage == 5 || stage ==3){
                                            g.drawImage(dashImages[1], posX, posY+5+20, Graphics.HCENTER|Graphics.BOTTOM);
                                            g.drawImage(landImages[1], posX, posY+5+10, Graphics.HCENTER|Graphics.BOTTOM);
                                        } else if (stage ==4|| stage ==6) {
                                            g.drawImage(dashImages[0], posX, posY+10+20, Graphics.HCENTER|Graphics.BOTTOM);
                                            g.drawImage(landImages[0], posX, posY+20, Graphics.HCENTER|Graphics.BOTTOM);
                                        }
                                        break;
                                    case 7:
                                        g.drawImage(playerImages[0], posX, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(landImages[0], posX, posY+20, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                    default: /* LANDING */
                                        // Stages below 0 and above 7 reach here; stages of -3 and
                                        // below draw jumpImages[1] 45 pixels up with zs 100 pixels
                                        // up, and every other stage draws jumpImages[2] 55 pixels
                                        // up with zs 97 pixels up.
                                        if (stage <= -3) {
                                            g.drawImage(jumpImages[1], posX, posY-60+15, Graphics.HCENTER|Graphics.BOTTOM);
                                            g.drawImage(zsImage, posX, posY-60-50-5+15, Graphics.HCENTER | Graphics.BOTTOM);  
                                        } else {
                                            g.drawImage(jumpImages[2], posX, posY-60-10+15, Graphics.HCENTER|Graphics.BOTTOM);
                                            g.drawImage(zsImage, posX-2, posY-10-60-35-7+15, Graphics.HCENTER | Graphics.BOTTOM); 
                                        }
                                        g.drawImage(playerImages[2], posX+4, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                }
                                // Land and attack-line sprites place the marker 110 pixels and the
                                // popup 40 pixels above the base.
                                drawStepMarker(g, posX, posY-60-10-40, sprite.counter);
                                drawPopup(g, posX, posY-50+10, sprite.counter++);
                                break;
                            case 4: /*ATTACK LINE*/
                                // Negative stages are the airborne approach. Stages 0 to 3 lower
                                // attackImages[0] by 15 pixels per stage, from 45 above the base
                                // at stage 0 to level with it at 3. Later stages alternate
                                // attackImages[1] and [2] by parity (4 gives 1, 5 gives 2).
                                if (stage < 0){
                                    if (stage <= -3) {
                                        g.drawImage(jumpImages[1], posX, posY-60+15, Graphics.HCENTER|Graphics.BOTTOM);
                                    } else {
                                        g.drawImage(jumpImages[2], posX, posY-60-10+15, Graphics.HCENTER|Graphics.BOTTOM);
                                    }
                                    g.drawImage(playerImages[2], posX, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                    g.drawImage(zxImage, posX, posY-60-20+15, Graphics.HCENTER|Graphics.BOTTOM);
                                } else if (stage <= 3){
                                    if (stage <= 1){
                                        g.drawImage(playerImages[2], posX, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                    } else {
                                        g.drawImage(playerImages[1], posX, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                    }
                                    g.drawImage(attackImages[0], posX, posY-60+15*stage+15, Graphics.HCENTER|Graphics.BOTTOM);
                                } else if (stage > 3){
                                    g.drawImage(playerImages[0], posX, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                    g.drawImage(attackImages[stage%2+1], posX, posY, Graphics.HCENTER|Graphics.BOTTOM);
                                }
                                drawStepMarker(g, posX, posY-60-10-40, sprite.counter);
                                drawPopup(g, posX, posY-50+10, sprite.counter++);
                                break;
                            case 5: /*LAND DIAGONAL*/
                                switch(stage){
                                    case 0:
                                        // The diagonal landing starts lower than the straight one,
                                        // with the jump pose 20 pixels up and zs 62 pixels up.
                                        g.drawImage(jumpImages[2], posX, posY-20, Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(zsImage, posX-2, posY-20-35-7, Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(playerImages[2], posX+4, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                    case 1:
                                        g.drawImage(landImages[0], posX, posY-10, Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(playerImages[1], posX+4, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                    case 2:
                                    case 3:
                                        g.drawImage(playerImages[0], posX+4, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        if (stage == 3){
                                            g.drawImage(dashImages[1], posX, posY+5+20, Graphics.HCENTER|Graphics.BOTTOM);
                                            g.drawImage(landImages[1], posX, posY+5+10, Graphics.HCENTER|Graphics.BOTTOM);
                                        } else if (stage == 2) {
                                            g.drawImage(dashImages[0], posX, posY+10+20, Graphics.HCENTER|Graphics.BOTTOM);
                                            g.drawImage(landImages[0], posX, posY+20, Graphics.HCENTER|Graphics.BOTTOM);
                                        }
                                        break;
                                    default:
                                        // Stages of 4 and above, and negative stages, settle on
                                        // the standing pose.
                                        g.drawImage(playerImages[0], posX, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(landImages[0], posX, posY+20, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                }
                                // Diagonal landing and attack place the marker 70 pixels and the
                                // popup 40 pixels above the base.
                                drawStepMarker(g, posX, posY-60-10, sprite.counter);
                                drawPopup(g, posX, posY-40, sprite.counter++);
                                break;
                            case 6: /*ATTACK*/
                                switch(stage){
                                    case 0:
                                        g.drawImage(jumpImages[2], posX, posY-10, Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(playerImages[1], posX, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(zxImage, posX, posY-20, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                    case 1:
                                        g.drawImage(playerImages[1], posX, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        g.drawImage(attackImages[0], posX, posY-10, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                    default:
                                        g.drawImage(playerImages[0], posX, posY+4, Graphics.HCENTER|Graphics.BOTTOM);
                                        // Stages 2 and up alternate the attack images by parity:
                                        // even stages draw index 1 and odd stages draw index 2.
                                        g.drawImage(attackImages[stage%2+1], posX, posY, Graphics.HCENTER|Graphics.BOTTOM);
                                        break;
                                }
                                drawStepMarker(g, posX, posY-60-10, sprite.counter);
                                drawPopup(g, posX, posY-40, sprite.counter++);
                                break; 
                            default:
                                break;
                        }
                        
                        g.setColor(0xff0000);
                        // top records posY+4, the base of the player image, for every sprite not
                        // of kind 5 or 6, whatever its variant; kinds 5 and 6 leave top unchanged.
                        sprite.top = posY+4;
                    }
                break;
            }
        }
        
        /** draw on top of turns */
        posX = game.cannonX; posY = game.cannonY;
        // The player's frame chooses the health image and must be 0 to 2 to fit healthImages.
        stage = game.player.frame;
        
        // -- draw player header
        g.drawImage(headerImage, posX+15, posY, Graphics.LEFT|Graphics.BOTTOM);
        g.drawImage(healthImages[stage], posX, posY, Graphics.LEFT|Graphics.BOTTOM);
        
        // -- draw player score       
        drawNumber(g, digitImages, 2, 2, game.score, 3, 0);
        
        // -- draw bonus count
        drawNumber(g, digitImages, GameAssets.screenWidth-5-10, 2, game.bonusPoints, 3, 0);
        g.drawImage(colonImage, GameAssets.screenWidth-14, 2, Graphics.RIGHT|Graphics.TOP);
        
        // -- draw timer
        drawNumber(g, digitImages, GameAssets.screenWidth-32, 2, (game.timeSeconds % 60), 3, 0);
        g.drawImage(colonImage, GameAssets.screenWidth-32, 2, Graphics.RIGHT|Graphics.TOP);

        // Minutes go to the left of the second colon; e.g. timeSeconds 125 gives 2 here and 5
        // seconds above, each drawn as two digits (02, 05) because drawNumber pads values below
        // 10.
        drawNumber(g, digitImages, GameAssets.screenWidth-49 , 2, (game.timeSeconds / 60), 3, 0);
        
        // -- draw popup 
        if (game.lives == -2) {
            g.drawImage(centerImage, GameAssets.screenWidth/2, GameAssets.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
        }
        
        // levelUp counts frames: any value from 1 to 25 shows the bonus image and advances, so the
        // banner lasts 25 paints and then stops at 26. A value of 0 shows nothing.
        if (game.levelUp>=1 && game.levelUp<=25){
            g.drawImage(bonusImage, GameAssets.screenWidth/2, GameAssets.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
            game.levelUp++;
        }
        
        
        if (game.roundOver) {
            // When the round is over, the popup runs on the terrain sprite's counter; the paint
            // that passes count 29 raises it to 30 and calls resetTurn in the same pass.
            drawPopup(g, GameAssets.screenWidth/2, 35, game.sprites[0].counter++);
            if (game.sprites[0].counter >= 30) game.resetTurn();
        }
    }
    
    /** draw vertical animated markers */
    private void drawStepMarker(Graphics g, int x, int y, int step){
        // The marker rises one pixel per count from y and alternates between its two images each
        // count; from 35 up nothing is drawn.
        if (step < 35) 
        g.drawImage(stepImages[step%2], x,y - step, Graphics.HCENTER|Graphics.TOP);
    }
    
    /** draw up animated text marker */
    private void drawPopup(Graphics g, int x, int y, int counter){
        // Once the popup has run 30 counts, game.phase is cleared. This changes which image, +30 or
        // +50, the next popup will use.
        if (counter < 30) {
            // A phase of 1 selects the +30 image and any other value the +50 image; the image
            // rises one pixel per count.
            g.drawImage(game.phase==1? plus30Image: plus50Image, x, y - counter, Graphics.HCENTER|Graphics.TOP);
        } else game.phase=0;
    }
    
    /** draw terrain */
    private void drawTerrain(Graphics g){
        // Reads position and frame from sprites[0], the terrain sprite, into the shared scratch
        // fields.
        posX = game.sprites[0].x;
        posY = game.sprites[0].y;
        stage = game.sprites[0].frame;
        
        int y=0;
        if (game.slopeRun != 0) {
            // Guarded by slopeRun != 0 so a flat slope leaves the offset at 0 instead of dividing
            // by zero. Example: lastX 100, x 40, rise 2, run 3 gives (60*2)/3 = 40, and integer
            // division drops the remainder.
            y=(game.lastX - posX) * game.slopeRise / game.slopeRun;
        }
        
        // Any variant other than 1 draws a sloped ground line, while variant 1 draws it flat at
        // the foot of the screen.
        if (game.sprites[0].variant != 1) {
            // The alert icon is chosen when speed - |y| falls below half the screen height plus
            // 15; e.g. screen height 320, speed 200 and y 40 give 160, which is below 175, so the
            // alert icon is drawn.
            if (game.speed - Math.abs(y) < GameAssets.screenHeight/2 + 15) {
                g.drawImage(alertIcons[stage], posX, posY, Graphics.LEFT|Graphics.BOTTOM);
            } else {
                g.drawImage(normalIcons[stage], posX, posY, Graphics.LEFT|Graphics.BOTTOM);
            }   
            
            y = (game.lastX - posX) * game.slopeRise / game.slopeRun;
            // Side 2 subtracts the slope offset from speed and side 1 adds it, while any other
            // side keeps the bare offset; with speed 200 and offset 40, side 2 gives 160 and side
            // 1 gives 240.
            if (game.side == 2) {
                y= game.speed - y;
            } else if (game.side == 1) {
                y = game.speed + y;
            }            
            
            // The ground is drawn, and kept as hitY for the hit tests, only when the line lies below
            // y = 60. Otherwise hitY keeps its previous value.
            if (y > 60) {
                g.drawImage(groundImage,posX,y,Graphics.LEFT|Graphics.BOTTOM);
                game.hitY = y;
            }
        } else {
            // The flat variant always uses the normal icon and draws the ground at screenHeight-5,
            // the same line as the footer, without touching hitY.
            g.drawImage(normalIcons[stage], posX, posY, Graphics.LEFT|Graphics.BOTTOM);
            g.drawImage(groundImage, posX, GameAssets.screenHeight-5, Graphics.LEFT|Graphics.BOTTOM);
        }
        // top is the final y plus 10; in the flat branch y is still the guarded slope offset, so a
        // slopeRun of 0 gives 10.
        game.sprites[0].top = y+10;                    
    }
    
    
    /** draw number
     *
     * @param g Graphics instance
     * @param digits digit array
     * @param x start x
     * @param y start y
     * @param number number to be drawn
     * @param dw digit width, not used; digits are placed on a 3 pixel grid
     * @param gap gap between digits
     */
    public final static void drawNumber(Graphics g, Image[] digits, int x, int y, int number,  int dw, int gap){
        // Counts the digits by dividing a copy by 10 until it reaches 0; e.g. 125 gives nrLength
        // 3.
        int a, i, nrLength = 0, temp = 0;
        float r;
        if (number != 0) {
            temp = number;
            while (temp > 0) {
                nrLength++;
                temp /= 10;
            }

            if (number < 10){
                // A nonzero single digit is drawn with a leading 0, the two 6 pixels apart; with
                // gap 0 and x 2, the 0 is centered at 5 and the digit at 11.
                x = x+3-(nrLength*gap << 1)*3;
                g.drawImage(digits[0], x, y, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(digits[number],x+6, y, Graphics.TOP | Graphics.HCENTER);
            } else {
                a = 1;
                // Moves x to the last digit's center so the loop can place earlier digits to its
                // left: with gap 0, 125 and x 2 give x 17 and digits at 5, 11 and 17, so the first
                // digit is centered at x+3 as in the other branches.
                x = x+(nrLength<<1)*3-3-nrLength*gap*3;
                for (i = 1; i <= nrLength; i++) {
                    // Builds a as 10 to the power nrLength-i, the place value of the current
                    // digit, and a is reset to 1 after each digit.
                    for (int k = 1; k < (nrLength - (i - 1)); k++) {
                        a *= 10;
                    }
                    // number / a is integer division done before the result is stored in the
                    // float, so r holds a whole digit 0 to 9; the remainder is kept for the next
                    // place.
                    r = number / a;
                    g.drawImage(digits[(int) r], x+((i - nrLength)<<1)*3, y, Graphics.TOP | Graphics.HCENTER);
                    number %= a;
                    a = 1;
                }
            }
        } else {
            // Zero is drawn as two zero images 6 pixels apart, with the same start and width as a
            // padded single digit.
            x = x-(gap<<1)*3;
            g.drawImage(digits[0], x+3, y, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(digits[number], x+9, y, Graphics.TOP | Graphics.HCENTER);
        }
    }
    
    
    
    /**
     * LOAD IMAGES
     */
    public final void load(){
        // Delegates to loadImages, which fetches nothing while loaded is set.
        loadImages();
    }
    
    public final void loadImages(){
        // The loaded guard makes the images load once; releaseImages clears the flag, so the next
        // call fetches them again.
        if (!loaded){
            // background and bars
            zsImage = GameAssets.loadImage("/p/zs");
            zxImage = GameAssets.loadImage("/p/zx");
            groundImage = GameAssets.loadImage("/fs");
            footerImage = GameAssets.loadImage("/ft");
            backgroundImage = GameAssets.loadImage("/gbg");
            barImage = GameAssets.loadImage("/bar");
            headerImage = GameAssets.loadImage("/hs");
            colonImage = GameAssets.loadImage("/sc/d");     
            plus30Image = GameAssets.loadImage("/+30");
            plus50Image = GameAssets.loadImage("/+50"); 
            bonusImage = GameAssets.loadImage("/bns");
            
            // step image
            stepImages = new Image[2];
            // index is the shared scratch field, reused by each loading loop.
            for (index = 0; index < stepImages.length; index++){
                stepImages[index] = GameAssets.loadImage("/st"+index);
            } 
            
            // health images
            healthImages = new Image[3];
            for (index = 0; index < healthImages.length; index++){
                healthImages[index] = GameAssets.loadImage("/h"+index);
            } 
            
            // frames
            frameImages = new Image[6];
            for (index = 0; index < frameImages.length; index++){
                frameImages[index] = GameAssets.loadImage("/f"+index);
            }   
            // normal icons
            normalIcons = new Image[6];
            for (index = 0; index < normalIcons.length; index++){
                normalIcons[index] = GameAssets.loadImage("/f1"+index);
            }                 // alerts
            alertIcons = new Image[6];
            for (index = 0; index < alertIcons.length; index++){
                alertIcons[index] = GameAssets.loadImage("/f2"+index);
            } 
            
            // player images
            playerImages = new Image[3];
            for (index = 0; index < playerImages.length; index++){
                playerImages[index] = GameAssets.loadImage("/p/s"+index);
            }  
            moveImages = new Image[9];
            for (index = 0; index < moveImages.length; index++){
                // Move image resource names count from 1 while array slots start at 0, hence
                // index+1.
                moveImages[index] = GameAssets.loadImage("/p/mv/"+(index+1));
            }   
            moveYImages = new Image[9];
            for (index = 0; index < moveYImages.length; index++){
                moveYImages[index] = GameAssets.loadImage("/p/mv/y"+(index+1));
            }  
            slideImages = new Image[2];
            for (index = 0; index < slideImages.length; index++){
                slideImages[index] = GameAssets.loadImage("/p/p2/s"+index);
            }                    
 
            risingImages = new Image[3];
            for (index = 0; index < risingImages.length; index++){
                risingImages[index] = GameAssets.loadImage("/rh/1-"+(index+1));
            }   
            
            fallingImages = new Image[2];
            for (index = 0; index < fallingImages.length; index++){
                fallingImages[index] = GameAssets.loadImage("/rh/fall"+(index+1));
            }   
            
            downImages = new Image[3];
            for (index = 0; index < downImages.length; index++){
                downImages[index] = GameAssets.loadImage("/rh/down"+(index+1));
            }       
            jumpImages = new Image[4];
            for (index = 0; index < jumpImages.length; index++){
                jumpImages[index] = GameAssets.loadImage("/p/p2/j"+index);
            }  
            landImages = new Image[2];
            for (index = 0; index < landImages.length; index++){
                landImages[index] = GameAssets.loadImage("/p/p2/l"+index);
            } 
            dashImages = new Image[2];
            for (index = 0; index < dashImages.length; index++){
                dashImages[index] = GameAssets.loadImage("/p/d"+index);
            }  
            
            attackImages = new Image[3];
            for (index = 0; index < attackImages.length; index++){
                attackImages[index] = GameAssets.loadImage("/p/p2/a"+index);
            }                     
            // score digits
            digitImages = new Image[10];
            for (index = 0; index < digitImages.length; index++){
                digitImages[index] = GameAssets.loadImage("/sc/"+index);
            }
            // loaded is set only after every array has been filled.
            loaded=true;
        }      
    }
    
    /**
     * Drops every image reference that loadImages set and clears loaded; paint must not run again
     * until loadImages has run, since it reads these fields without null checks. font, centerImage
     * and scoreImage are left as they are.
     */
    public final void releaseImages(){
            digitImages = null;
            attackImages = null;
            dashImages = null;
            landImages = null;
            jumpImages = null;
            playerImages = null;
            stepImages = null;

            alertIcons = null;
            normalIcons = null;
            frameImages = null;
            healthImages = null;
            downImages = null; 
            
            fallingImages = null;
            risingImages = null;
            
            slideImages = null;
            moveYImages = null;
            moveImages = null;
            bonusImage = null; 
            
            plus50Image = null;
            plus30Image = null;     
            
            colonImage = null;
            headerImage = null;
            barImage = null;
            
            zxImage = null;
            zsImage = null;
            backgroundImage = null;
            footerImage = null;
            groundImage = null;           
            loaded = false;
            System.out.println("release...");
    }    
}
