/*
 * A state machine drives all screens: the integer state picks what paint draws and how each key is
 * handled, and the handlers move between states by assigning state. A timer task built in the
 * constructor runs every 60 ms against this canvas. Control runs from the splash with its loading
 * bar to the title, then the menu. From there it reaches gameplay, the score wait and scorecard,
 * and the bonus screen. The states share frameCount as a counter and backgroundImage as a
 * backdrop. The menu must exist before the scorecard, scoring or bonus keys call setState on it.
 */
package game;

import java.util.Timer;

import core.GameAssets;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.game.CannonGame;
import app.game.HudRenderer;

public final class GameCanvas extends Canvas {
   GameAssets engine;
   HudRenderer hud;
   private GameplayScreen gameplay;
   InfoScreen infoScreen;

   GameMenu menu;
   GlobalScoreFetcher scoreboard;
   ScoreSubmitForm submitForm;

   public GameMIDlet midlet;
   private RenderTask ticker;

   /**
    * Values are distinct but not contiguous; the menu keeps separate states of its own such as 99
    * and -99, which this class only passes to or reads from it.
    */
   private static final int STATE_INTRO = -1;
   private static final int STATE_TITLE = 0;
   static final int STATE_MENU = 1;
   static final int STATE_GAME = 3;
   private static final int STATE_LOADING = 8;
   static final int STATE_INFO = 10;
   static final int STATE_BONUS_SCREEN = 11;
   static final int STATE_WAIT = 12;

   private static final int STATE_REGISTER = -10;
   private static final int STATE_SCORING_OBJECT = -3;
   private static final int STATE_SCORES = -4;

   CannonGame gameData;

   /**
    * Per-state tick counter, used by the intro, wait and scoring screens; it is reset to 0 when
    * the intro ends, on reaching the scorecard and in restartGame.
    */
   int frameCount;

   int state;

   Image backgroundImage;

   /**
    * While true the gameplay frame is neither drawn nor advanced, so the game is frozen rather
    * than only hidden.
    */
   boolean paused;
   /**
    * Guards the wait screen so only one HighScoreLoader is started; it is cleared when the
    * scorecard is left with a soft key.
    */
   private boolean waitStarted;
   /**
    * Holds the score argument of showMessage or, after the bonus screen, the finished game's
    * score; restartGame sets it to 0.
    */
   int levelScore;

   /**
    * gameData gets the engine before the HUD is built around it. The timer starts last, so every
    * field is set before its first run (1 ms delay, then every 60 ms).
    */
   public GameCanvas(GameMIDlet midlet, GameAssets engine) {
      this.midlet = midlet;
      this.engine = engine;
      this.gameData = new CannonGame();
      this.gameData.engine = engine;
      this.hud = new HudRenderer(this.gameData);
      this.gameData.setView(this.hud);
      this.state = STATE_INTRO;
      this.hud.centerImage = GameAssets.loadImage("/l_s60");
      this.ticker = new RenderTask(this, this);
      Timer timer = new Timer();
      timer.schedule(this.ticker, 1, 60);
   }

   /**
    * Puts the canvas straight into play, unpaused. An existing GameplayScreen is reset rather than
    * rebuilt, so it is created only on the first call.
    */
   final void restartGame() {
      this.frameCount = 0;

      this.state = STATE_GAME;
      this.paused = false;

      int previousScore = this.levelScore;
      this.levelScore = 0;

      if (this.gameplay == null) {
         this.gameplay = new GameplayScreen(this);
      } else {
         this.gameplay.reset();
      }

      // States that call drawBackground need backgroundImage assigned again after this, since it
      // is now null.
      this.backgroundImage = null;
   }

   public final void paint(Graphics g) {
      switch (state) {
         case STATE_INTRO:
            g.setColor(0xffffff);
            g.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
            g.drawImage(hud.centerImage, GameAssets.screenWidth / 2, GameAssets.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        
            // The first increment here, plus the adjustments below, sets both the bar length and
            // when the intro ends.
            frameCount++;
         	if (frameCount < 105) {
               g.setColor(0, 0, 0);
               g.fillRect((GameAssets.screenWidth - 100) / 2, GameAssets.screenHeight - 20, 100, 6);
            }
        
            // loading bar, with its speed varied along the way
            if ((frameCount <= 105) && (frameCount >= 5)) {
               // The two ranges overlap, so the net step per paint is +2 while the counter is 11
               // to 15, +1 from 16 to 60, +2 again from 61 to 90 and +1 from 91. For example 14
               // becomes 15, then 16, then back to 15 (net +1 from 14). Width is frameCount - 5,
               // so the bar reaches its full 100 px at 105.
               if ((frameCount > 10) && (frameCount <= 90)) {
                 frameCount += 1;
               }
              
               if ((frameCount > 15) && (frameCount <= 60)) {
                 frameCount -= 1;
               }
              
               g.setColor(0xff0000);
               g.fillRect((GameAssets.screenWidth - 100) / 2, GameAssets.screenHeight - 20, frameCount - 5, 6);
    
            }
            // Above 90 the counter moves by single steps, so it always lands on exactly 106 one
            // paint after the bar is full.
            if (frameCount == 106) {
               // Leaving the intro, the counter is cleared, the splash image is swapped for the
               // title image and the title tune starts.
               state = STATE_TITLE;
               frameCount = 0;
               hud.centerImage = GameAssets.loadImage("/it");
               engine.loadTune();
               engine.sound = 1;
               engine.loopTune();
               engine.prefetchTune();
               engine.playTune();
            }
           break;
            
        case STATE_TITLE:
            g.drawImage(hud.centerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            break;

        case STATE_MENU:
            menu.paint(g);
            break;

        case STATE_GAME:
            // Each tick draws the current frame and only then advances the game.
            if (!this.paused) {
               this.gameplay.paint(g);
               this.gameplay.update();
            } else {
               g.setColor(0);
               g.fillRect((GameAssets.screenWidth - 100) / 2, GameAssets.screenHeight / 2 - 20, 100, 20);
               TextRenderer.drawText(g, "- PAUSE -", GameAssets.screenWidth / 2, GameAssets.screenHeight / 2 - 15, engine.pauseColor);
            }
            break;

        case STATE_LOADING:
            drawBackground(g);
            break;

        case STATE_INFO:
            drawBackground(g);
            infoScreen.paint(g);
            break;

        case STATE_BONUS_SCREEN:
            g.setColor(0);
            g.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
            drawBackground(g);
            g.drawImage(hud.centerImage, GameAssets.screenWidth / 2, 55, Graphics.HCENTER | Graphics.TOP);
            HudRenderer.drawNumber(g, hud.digitImages, GameAssets.screenWidth / 2, 80, gameData.bonusPoints, 3, 1);
            g.drawImage(hud.scoreImage, GameAssets.screenWidth / 2, 105, Graphics.HCENTER | Graphics.TOP);
            HudRenderer.drawNumber(g, hud.digitImages, GameAssets.screenWidth / 2, 130, gameData.score, 3, 1);
            break;

        case STATE_WAIT:
            drawBackground(g);
            TextRenderer.drawText(g, "Please wait", GameAssets.screenWidth / 2, GameAssets.screenHeight / 2, GameAssets.textColor);

            // The counter cycles 1 to 20 and wraps to 0, and the dot count is frameCount / 4, so 0
            // to 5 dots. For example, at 13 three dots sit at x offsets -10, -5 and 0 from the
            // centre.
            ++this.frameCount;
            if (this.frameCount > 20) {
               this.frameCount = 0;
            }

            for (int dot = 0; dot < this.frameCount / 4; ++dot) {
               TextRenderer.drawText(g, ".", GameAssets.screenWidth / 2 - 10 + dot * 5, GameAssets.screenHeight / 2 + 10, GameAssets.textColor);
            }

            // the score download is started only once per visit
            if (this.frameCount == 1 && !this.waitStarted) {
               new HighScoreLoader(this).start();
               this.waitStarted = true;
            }

            // scoreboard stays null until it is assigned elsewhere; this only waits for it to
            // report finished, then switches to the scorecard with a fresh counter.
            if (this.scoreboard != null && this.scoreboard.finished) {
               this.state = STATE_SCORES;
               this.frameCount = 0;
            }
            break;
        	
	case STATE_SCORING_OBJECT:
            g.setColor(0);
            g.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);

			++this.frameCount;
            // the counter stops at 20
            if (this.frameCount == 21) {
               --this.frameCount;
            }
            break;

        case STATE_SCORES:

            drawBackground(g);

            scoreboard.font.setFont(0);

            // With scores present, offset + i reaches up to index 9, so the array needs at least
            // ten slots.
            if (scoreboard.scores != null) {
               // top shifts the whole scorecard vertically, both in the table and in the
               // error text.
               int vertOff = 15 + scoreboard.top;
               int horOff = 14;
               int width = 100;
               int height = 82;

               // The 100 by 82 white box with a black box 2 px inside it leaves a 2 px white
               // frame.
               g.setColor(16777215);
               g.fillRect(horOff, vertOff, width, height);
               g.setColor(0);
               g.fillRect(horOff + 2, vertOff + 2, width - 4, height - 4);
               g.setColor(16777215);

               int i;
               for (i = 0; i < 5; ++i) {
                  if (scoreboard.scores[scoreboard.offset + i] != null) {
                     // Rows are drawn from scores[offset + i]; offset is kept in 0..5 by the up
                     // and down keys, so up to ten entries are reachable.
                     scoreboard.font.drawText(g, scoreboard.scores[scoreboard.offset + i], 64, vertOff + 20 + i * 12, Graphics.HCENTER | Graphics.TOP);
                  }
                  // Separator lines sit 4 px above each 12 px row, and the first one closes off
                  // the header.
                  g.drawLine(18 , vertOff + 16 + i * 12, (horOff + width - 5), vertOff + 16 + i * 12);
               }

               scoreboard.font.drawText(g, "Name", 51, vertOff + 7, Graphics.HCENTER | Graphics.TOP);
               scoreboard.font.drawText(g, "Score",89, vertOff + 7, Graphics.HCENTER | Graphics.TOP);
               scoreboard.font.drawText(g, "No",26, vertOff + 7, Graphics.HCENTER | Graphics.TOP);
               // Font 0 is used for the table, font 1 only for the title, which is placed from top
               // and not from vertOff.
               scoreboard.font.setFont(1);
               scoreboard.font.drawText(g, "Global Scorecard", 64, scoreboard.top + 5, Graphics.HCENTER | Graphics.TOP);
            } else {
               // A null scores array shows this error text instead of the table.
               scoreboard.font.drawText(g, "Couldn't retrieve", GameAssets.screenWidth >> 1, 40 + scoreboard.top, Graphics.HCENTER | Graphics.TOP);
               scoreboard.font.drawText(g, "data from the server." , GameAssets.screenWidth >> 1, 45 + scoreboard.top, Graphics.HCENTER | Graphics.TOP);
            }
      }
   }

   public final void keyPressed(int keyCode) {
	   
      switch (state) {
         case STATE_TITLE:
            // Only a soft key leaves the title: the title image is dropped and the menu background
            // is loaded, then the menu opens in its state 0.
            if (keyCode == engine.softLeftKey || keyCode == engine.softRightKey) {
               this.hud.centerImage = null;
               this.menu = new GameMenu(this, 0);
               this.backgroundImage = GameAssets.loadImage("/mbg");
               this.state = STATE_MENU;
            }
            break;
        
         case STATE_MENU:
            this.menu.handleKey(keyCode);
            break;

         case STATE_GAME:
            // The soft keys leave gameplay for the in-game menu (state 99); the pause keys only
            // toggle the pause overlay and keep the game state.
            if (keyCode != engine.softLeftKey && keyCode != engine.softRightKey) {
               if (keyCode == engine.pauseKeyA || keyCode == engine.pauseKeyB) {
                  this.paused = !this.paused;
                  return;
               }

               this.gameplay.onKey(keyCode);
            } else {
               this.paused = !this.paused;
               if (this.menu == null) {
                  this.menu = new GameMenu(this, 99);
               } else {
                  this.menu.setState(99);
               }

               this.state = STATE_MENU;
            }
             break;

         case STATE_SCORES:
            // Down keys raise offset to at most 5 and up keys lower it to at least 0; this moves
            // the five visible rows through the ten entries.
            if (keyCode != engine.softLeftKey && keyCode != engine.softRightKey) {
               if (keyCode != scoreboard.assets.keyDown && keyCode != scoreboard.assets.keyDownAlt) {
                  if (keyCode != scoreboard.assets.keyUp && keyCode != scoreboard.assets.keyUpAlt) {
                     if (keyCode == scoreboard.assets.softLeftKey || keyCode == scoreboard.assets.softRightKey) {
                        scoreboard.midlet.canvas.menu.setState(0);
                        scoreboard.midlet.display.setCurrent(scoreboard.midlet.canvas);
                     }

                  } else if (scoreboard.offset > 0) {
                     --scoreboard.offset;
                  }
                  break;
               }

               if (scoreboard.offset < 5) {
                  ++scoreboard.offset;
			   }

            } else {
			
               // Dropping scoreboard and clearing waitStarted make the next wait visit start a
               // fresh download rather than show stale results.
               this.state = STATE_MENU;
               this.menu.setState(0);
               this.scoreboard = null;
               this.waitStarted = false;
            }
            break;

      case STATE_REGISTER:
    	// A soft key returns to the menu and drops the centre image.
    	if (keyCode == engine.softLeftKey || keyCode == engine.softRightKey) {
            state = STATE_MENU;
            hud.centerImage = null;
            return;
        }
        break;
        	 
         case STATE_SCORING_OBJECT:
            if (keyCode == engine.softLeftKey || keyCode == engine.softRightKey) {
               // Menu state -99 sends the soft key back to the menu's state 0; any other menu
               // state starts a new game.
               if (this.menu.state == -99) {
                  this.menu.setState(0);
               } else {
                  this.restartGame();
               }
            }
            break;

         case STATE_INFO:
            this.infoScreen.onKey(keyCode);
            break;

         case STATE_BONUS_SCREEN:
            if (keyCode == engine.softLeftKey || keyCode == engine.softRightKey) {
               // The finished game's score is kept in levelScore before the menu is moved to its
               // state 7. The images held by the bonus screen are then released.
               this.levelScore = this.gameData.score;
               System.out.println("GameCanvas levelScore = "+levelScore);
               this.menu.setState(7);
               this.hud.centerImage = null;
               this.hud.scoreImage = null;
            }
            break;

         case STATE_LOADING:
 			break;
      }
   }

   /**
    * Only the gameplay state reacts to key release.
    */
   public final void keyReleased(int keyCode) {
      switch (this.state) {

         case STATE_GAME:
            // gameplay is created by restartGame, which is the only shown way into STATE_GAME.
            this.gameplay.onKeyReleased();
            break;
      }

   }

   public final void drawBackground(Graphics g) {
      // backgroundImage is loaded when the title is left and set to null by restartGame.
      g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Shows the text chosen by idx only while the menu is up; wid is passed on to the message box,
    * except for idx 7, which uses a fixed 20. For idx 10, score picks the text: 0 for the first, 1
    * for the second, and any other value shows nothing.
    */
   final void showMessage(int idx, int score, int wid) {
      switch (this.state) {
         case STATE_MENU:
            switch (idx) {
               case 5:
                  GameAssets.messageBox.show("Did you know that Blowfin is a fatal delicacy? Now experience the same heart pounding but  yet deliciously prepared menu of games  @www.blowfin.example. What r u waiting  for? Get Hooked!", wid);
                  break;
               case 4:
                  GameAssets.messageBox.show("Retrieval of Global Scorecard depends on carrier network and handset compatibility", wid);
                  break;
               case 7:
            	   GameAssets.messageBox.show("Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)", 20);
                   break;	   
               case 10:
                       if (score == 0)
                       GameAssets.messageBox.show("Tired of being bullied at the sports bar by drunken football jocks, why not pick someone your own size. Take on the Loiusiana Lilliputs, a team of hard charging quarterbacks that defy the metric system.", wid);
                       else if (score == 1) {
                              GameAssets.messageBox.show("With the bar top as your field, flick some popcorn through the goal post and score big. Your competition may look vertically challenged, but they can sure pack a punch.", wid);
                         }
           		    break;
          
             case 21:
        	   	           GameAssets.messageBox.show("Flick as many popcorn's between the bottles for a field goal. Gain extra points for hitting the defenders. Press 4&6 to move your hand and press 5 to increase your flicking power and release to fire." ,wid);
        	   	           System.out.println("instricoution...");
                    break;

            default:
               break;	  
            }
      }

      // levelScore takes score in every state, even when no message was shown.
      this.levelScore = score;
   }
}
