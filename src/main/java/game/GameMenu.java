/*
 * GameMenu runs the canvas's menu screens through a numeric menu state. setState switches screens:
 * it sets up the message, layout and soft-key offset on the canvas and its engine, and resets the
 * selection. paint draws whatever the current state needs. handleKey turns key codes into
 * selection moves, state changes or canvas actions. The menu shares several canvas fields:
 * view.state (the canvas mode), levelScore (also used as a two-way choice marker), the cached
 * submitForm and infoScreen, and engine.menuItems, whose length drives selection wrap-around. The
 * constructor calls setState, so a layout and the background exist before the first paint or key
 * press.
 */
package game;

import javax.microedition.lcdui.Graphics;

import core.GameAssets;

final class GameMenu {

    /**
     * The GameCanvas instance this menu belongs to.
     */
    private final GameCanvas view;

    /**
     * Index of the currently selected menu item (0-based).
     */
    private int selectedIndex;

    /**
     * Current menu state identifier. Among others:
     * <ul>
     *   <li>0 - main menu</li>
     *   <li>3 - local high scores</li>
     *   <li>7 - submit score prompt</li>
     *   <li>99 - in-game pause menu</li>
     * </ul>
     */
    int state;

    /**
     * Creates a new menu bound to the given {@link GameCanvas}
     * and initializes it to the specified menu state.
     *
     * @param view  the owning game canvas
     * @param state initial menu state identifier
     */
    GameMenu(GameCanvas view, int state) {
        this.view = view;
        // Routing through setState resets selectedIndex, loads the background and forces the
        // canvas into STATE_MENU, not just the field.
        setState(state);
    }

    /**
     * Transitions the menu to the given state, sets up its message
     * and layout, and resets the selection index.
     *
     * @param state the menu state to switch to
     */
    final void setState(int state) {
        // Every transition forces the canvas back into menu mode, so callers that want another
        // canvas mode (state 6, Continue, quit to menu) must assign view.state after calling
        // setState.
        this.view.state = GameCanvas.STATE_MENU;
        this.state = state;
        switch (this.state) {

            case 0:    // main menu ⇒ release the cached submit and info screens
                this.view.submitForm = null;
                this.view.infoScreen = null;
                // Only states 0 and 99 load engine.menuItems, which paint lists and whose length
                // handleKey uses when wrapping the selection.
                this.view.engine.loadItems(this.state);
                this.view.engine.setLayout(54, 25, 14);
                break;

            case 2:
                this.view.showMessage(this.state, 0, 25);
                this.view.engine.setLayout(49, 50, 12);
                break;

            case 1:
                this.view.showMessage(this.state, 0, 14);
                this.view.engine.setLayout(50, 50, 12);
                break;

            case 30:
                // State 30 gets no layout or message; it only primes levelScore as a choice value,
                // which up and down in handleKey set to 1 and 2.
                this.view.levelScore = 1;
                break;

            case 4:    // Back/Continue screen
                this.view.showMessage(this.state, 0, 18);
                this.view.engine.setLayout(54, 30, 9);
                // softKeyY is the distance from the screen bottom at which paint draws the
                // soft-key labels: 13 here, 15 for the submit prompt.
                this.view.engine.softKeyY = 13;
                break;

            case 7:    // submit score prompt
                this.view.showMessage(this.state, 0, 20);
                this.view.engine.setLayout(58, 30, 9);
                this.view.engine.softKeyY = 15;
                break;

            case 21:
                this.view.engine.setLayout(54, 25, 9);
                this.view.showMessage(this.state, 0, 21);
                break;

            case 5:
                this.view.showMessage(this.state, 0, 20);
                this.view.engine.setLayout(53, 35, 9);
                break;

            case 212:
            case 211:
                this.view.engine.setLayout(44, 25, 13);
                this.view.showMessage(this.state, 0, 25);
                break;

            case 10:
                this.view.engine.setLayout(52, 25, 9);
                this.view.showMessage(this.state, 0, 21);
                break;

            case 99:    // in-game pause menu
                this.view.engine.loadItems(this.state);
                this.view.engine.setLayout(54, 25, 14);
                break;

            default:
                break;
        }
        // The reset comes after the switch, so every state opens with its first item highlighted,
        // including states with no case above, such as 66.
        this.selectedIndex = 0;

        // lazy-load the menu background image if needed
        if (this.view.backgroundImage == null) {
            this.view.backgroundImage = GameAssets.loadImage("/mbg");
        }
    }

    /**
     * Renders the current menu layout based on its state:
     * draws background, title text, menu items, and any
     * additional hints (e.g. soft-key labels).
     *
     * @param g graphics context
     */
    final void paint(Graphics g) {
        // clear screen to black
        g.setColor(0, 0, 0);
        // The full-screen black fill clears the previous frame before the background and text are
        // drawn on top.
        g.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
        this.view.drawBackground(g);

        switch (this.state) {

            case 99:    // in-game pause menu
            case 0: {    // main menu
                String[] entries = this.view.engine.menuItems;
                int menuTop = this.view.engine.menuTop;
                int spacing = this.view.engine.menuSpacing;
                for (int i = 0; i < entries.length; i++) {
                    // Items stack vertically, centred horizontally; with a spacing of 14, item 2
                    // is drawn 28 pixels below menuTop, in highlightColor only when it is the
                    // selected one.
                    if (i == this.selectedIndex)
                        TextRenderer.drawText(g, entries[i], GameAssets.screenWidth / 2, menuTop + i * spacing, this.view.engine.highlightColor);
                    else
                        TextRenderer.drawText(g, entries[i], GameAssets.screenWidth / 2, menuTop + i * spacing, GameAssets.textColor);
                }
                return;
            }

            case 1:
            case 2:
            case 6:
            case 7:
            case 10:
            case 21:
            case 30:
                // A second switch on the same state picks the drawing; states 6, 21 and 30 reach
                // its default and draw only the message box.
                switch (this.state) {
                    case 1:
                    case 2:
                    case 10: {
                        GameAssets.messageBox.drawAt(g, this.view.engine.menuTop, this.view.engine.menuSpacing,
                                GameAssets.textColor);
                        int arrowX = GameAssets.screenWidth / 2;
                        int arrowY = GameAssets.screenHeight - 8;
                        // draw the marker for the current choice
                        switch (this.view.levelScore) {
                            case 0:
                                TextRenderer.drawText(g, "}", arrowX, arrowY, GameAssets.textColor);
                                return;
                            case 1:
                                TextRenderer.drawText(g, "{", arrowX, arrowY, GameAssets.textColor);
                                break;
                            default:
                                break;
                        }
                        return;
                    }

                    case 5:
                        GameAssets.messageBox.drawAt(g, 70, 12, GameAssets.textColor);
                        return;

                    case 7:    // submit score prompt
                        GameAssets.messageBox.drawAt(g, this.view.engine.menuTop, this.view.engine.menuSpacing,
                                GameAssets.textColor);
                        // "No" is drawn softKeyInset pixels from the right edge and "Yes"
                        // softKeyInset from the left, both softKeyY pixels above the bottom,
                        // matching the '#' and '*' keys handled for state 7.
                        TextRenderer.drawText(g, "No(#)", GameAssets.screenWidth - this.view.engine.softKeyInset,
                                GameAssets.screenHeight - this.view.engine.softKeyY, GameAssets.textColor);
                        TextRenderer.drawText(g, "Yes(*)", this.view.engine.softKeyInset,
                                GameAssets.screenHeight - this.view.engine.softKeyY, GameAssets.textColor);
                        return;

                    default:
                        GameAssets.messageBox.drawAt(g, this.view.engine.menuTop, this.view.engine.menuSpacing,
                                GameAssets.textColor);
                        return;
                }

            case 3:    // local high-score list
                TextRenderer.drawText(g, "Top Score", GameAssets.screenWidth / 2, 54, GameAssets.textColor);
                TextRenderer.drawText(g, "Top 5", 25, 65, GameAssets.textColor);
                TextRenderer.drawText(g, "Score", 96, 65, GameAssets.textColor);
                // Rows are 16 pixels apart: row 0 has its divider at y 77 and its text at y 81,
                // and row 4 has its divider at y 141 and its text at y 145, so text sits 4 pixels
                // below each divider.
                for (int i = 0; i < 5; i++) {
                    // horizontal divider
                    g.setColor(16777215);
                    g.fillRect(8, 35 + i * 16 + 42, 108, 1);
                }

                for (int i = 0; i < 5; i++) {
                    // rank numbers
                    TextRenderer.drawText(g, (i + 1) + "", 25, 39 + i * 16 + 42, GameAssets.textColor);
                }

                for (int i = 0; i < 5; i++) {
                    // scores
                    TextRenderer.drawText(g, this.view.midlet.scoreValues[i] + "", 95, 39 + i * 16 + 42, GameAssets.textColor);
                }
                break;

            case 4:    // Back/Continue screen
            case 5:
                GameAssets.messageBox.drawAt(
                        g,
                        this.view.engine.menuTop,
                        this.view.engine.menuSpacing,
                        GameAssets.textColor
                );
                // States 4 and 5 share the message box, and only state 4 adds the Back/Continue
                // labels; "Continue" is shifted 10 pixels right of the inset.
                if (this.state == 4) {
                    TextRenderer.drawText(g, "Back(#)", GameAssets.screenWidth - this.view.engine.softKeyInset,
                            GameAssets.screenHeight - this.view.engine.softKeyY, GameAssets.textColor);
                    TextRenderer.drawText(g, "Continue(*)", this.view.engine.softKeyInset + 10,
                            GameAssets.screenHeight - this.view.engine.softKeyY, GameAssets.textColor);
                    return;
                }
                break;

            default:
                break;
        }
    }

    /**
     * The first switch handles states with their own key rules and returns; states that fall
     * through (0, 21, 30, 99, 211, 212, -20 and any unlisted one) get the shared handling: up and
     * down move the selection or set a choice, and select acts on the current state and
     * selectedIndex.
     */
    final void handleKey(int keyCode) {
        switch (this.state) {

            case -200:
                // State -200 is entered only by the direct assignment in the -20 branch below;
                // select sends it back to -20 through setState.
                if (keyCode == this.view.engine.keySelect || keyCode == this.view.engine.keySelectAlt)
                    this.setState(-20);
                return;

            case 1:
            case 10:
                if (keyCode != this.view.engine.keySelect && keyCode != this.view.engine.keySelectAlt) {
                    // Up only acts when levelScore is 0 and down only when it is 1, so each key
                    // redraws the message with the other choice value (1 or 0) and repeated
                    // presses do nothing.
                    if (keyCode != this.view.engine.keyUp && keyCode != this.view.engine.keyUpAlt) {
                        if (keyCode == this.view.engine.keyDown || keyCode == this.view.engine.keyDownAlt) {
                            if (this.view.levelScore == 1)
                                this.view.showMessage(this.state, 0, 21);
                        }
                    } else if (this.view.levelScore == 0)
                        this.view.showMessage(this.state, 1, 21);

                } else {
                    // From state 1 the first select moves to state 10; only a select made in state
                    // 10 restarts the game.
                    if (this.state != 10) {
                        this.setState(10);
                        return;
                    }
                    this.view.restartGame();
                    // menuItems is cleared once the game restarts, so any later menu state that
                    // lists items must call setState(0) or setState(99), which reload them, before
                    // painting.
                    this.view.engine.menuItems = null;
                }
                return;

            case 2:
                // Same up/down toggle as states 1 and 10 but with message argument 20, and select
                // returns to the main menu.
                if (keyCode != this.view.engine.keySelect && keyCode != this.view.engine.keySelectAlt) {
                    if (keyCode != this.view.engine.keyUp && keyCode != this.view.engine.keyUpAlt) {
                        if (keyCode == this.view.engine.keyDown || keyCode == this.view.engine.keyDownAlt) {
                            if (this.view.levelScore == 1)
                                this.view.showMessage(this.state, 0, 20);
                        }
                    } else if (this.view.levelScore == 0)
                        this.view.showMessage(this.state, 1, 20);

                } else this.setState(0);
                return;

            case 3:    // local high scores
            case 5:
                if (keyCode == this.view.engine.keySelect || keyCode == this.view.engine.keySelectAlt)
                    this.setState(0);
                return;

            case 4:    // Back/Continue screen
                if (keyCode == this.view.engine.keyNo || keyCode == this.view.engine.keyNoAlt)
                    this.setState(0);
                else if (keyCode == this.view.engine.keyYes || keyCode == this.view.engine.keyYesAlt)
                    this.view.state = GameCanvas.STATE_WAIT;
                return;

            case 6:
                this.setState(66);
                // setState(66) has no case of its own: it resets the selection and sets
                // STATE_MENU, which this line then overrides with canvas mode 6.
                this.view.state = 6;
                return;

            case 7:    // submit score prompt
                // yes submits online, no only saves locally
                if (keyCode == this.view.engine.keyYes || keyCode == this.view.engine.keyYesAlt) {
                    // Both screens are created once and reused until setState(0) drops them;
                    // levelScore is overwritten with the game's score before being handed to the
                    // form, and STATE_INFO hands control to the info screen.
                    if (this.view.infoScreen == null)
                        this.view.infoScreen = new InfoScreen(this.view);
                    if (this.view.submitForm == null)
                        this.view.submitForm = new ScoreSubmitForm(this.view.midlet);
                    this.view.levelScore = this.view.gameData.score;
                    this.view.submitForm.setSubmitMode(true, this.view.levelScore);
                    this.view.state = GameCanvas.STATE_INFO;
                    return;
                }
                if (keyCode == this.view.engine.keyNo || keyCode == this.view.engine.keyNoAlt) {
                    if (this.view.submitForm == null)
                        this.view.submitForm = new ScoreSubmitForm(this.view.midlet);
                    this.view.levelScore = this.view.gameData.score;
                    this.view.submitForm.setSubmitMode(false, this.view.levelScore);
                    ScoreSubmitForm form = this.view.submitForm;
                    // Declining online submission fills both fields with "AAA" and copies them
                    // into the MIDlet's player name and email, so the local entry, and the stored
                    // player details, become "AAA" before saveScores runs.
                    form.nameField.setString("AAA");
                    form.emailField.setString("AAA");

                    form.midlet.playerName = form.nameField.getString();
                    form.midlet.playerEmail = form.emailField.getString();
                    form.saveScores();
                    this.setState(0);
                    this.view.state = GameCanvas.STATE_MENU;
                    return;
                }
                return;

            default:
                break;
        }

        // In the shared handling, any key other than select, up or down is ignored.
        if (keyCode != this.view.engine.keySelect && keyCode != this.view.engine.keySelectAlt) {
            if (keyCode != this.view.engine.keyDown && keyCode != this.view.engine.keyDownAlt) {
                if (keyCode != this.view.engine.keyUp && keyCode != this.view.engine.keyUpAlt)
                    return;

                switch (this.state) {
                    case 99:    // pause menu
                    case 21:
                    case 0:    // main menu
                    case 10:
                        // move the selection back, wrapping around
                        if (--this.selectedIndex >= 0)
                            return;
                        this.selectedIndex += this.view.engine.menuItems.length;
                        return;

                    case 30:
                        // In state 30, up sets the choice to 1 and down sets it to 2.
                        this.view.levelScore = 1;
                        return;

                    default:
                        return;
                }
            }

            switch (this.state) {

                case 21:
                case 0:    // main menu
                case 10:
                case 99:    // pause menu
                    // Wrap-around downward: with 7 items, index 6 becomes (6 + 1) % 7 = 0.
                    this.selectedIndex = (this.selectedIndex + 1) %
                            this.view.engine.menuItems.length;
                    return;

                case 30:
                    this.view.levelScore = 2;
                    return;

                default:
                    return;
            }
        }

        switch (this.state) {

            case 10:
                if (keyCode == this.view.engine.keySelect || keyCode == this.view.engine.keySelectAlt) {
                    this.view.restartGame();
                    this.view.engine.menuItems = null;
                }
                return;

            case 21:
                this.setState(0);
                return;

            case 30:
                // Select in state 30 returns to play and clears the choice value.
                this.view.state = GameCanvas.STATE_GAME;
                this.view.levelScore = 0;
                return;

            case -20:
                // In state -20, item 0 returns to the main menu; any other item resets frameCount,
                // sets levelScore to 1 and assigns state -200 directly, bypassing setState, so the
                // layout, the selection and the canvas mode stay unchanged.
                switch (this.selectedIndex) {
                    case 0:
                        this.setState(0);
                        break;
                    default:
                        this.view.frameCount = 0;
                        this.view.levelScore = 1;
                        this.state = -200;
                        break;
                }
                return;

            case 99:    // pause menu
                switch (this.selectedIndex) {
                    case 0:    // resume
                        this.view.state = GameCanvas.STATE_GAME;
                        this.view.paused = false;
                        return;
                    case 1:    // restart
                        this.view.restartGame();
                        return;
                    case 2:    // quit to menu
                        // Quitting to the menu drops the cached form and info screen and releases
                        // the HUD images before rebuilding the main menu; System.gc is only a hint
                        // to the VM.
                        this.view.submitForm = null;
                        this.view.infoScreen = null;
                        System.gc();
                        this.view.hud.releaseImages();
                        // This goes through view.menu rather than this, so the main menu is set on
                        // whichever menu object the canvas currently holds.
                        this.view.menu.setState(0);
                        this.view.state = GameCanvas.STATE_MENU;
                        return;
                    case 3:    // quit midlet
                        this.view.midlet.quit();
                        break;
                }
                return;

            case 211:
            case 212:
                // Select in states 211 and 212 leads to state 21, and select in 21 leads back to
                // the main menu.
                this.setState(21);
                return;

            case 0:    // main menu
                switch (this.selectedIndex) {
                    case 0:    // start game
                        // Starting a game goes through state 10 with the choice value cleared and
                        // the tune stopped; the restart itself happens on a select made in state
                        // 10.
                        this.setState(10);
                        this.view.levelScore = 0;
                        this.view.engine.stopTune();
                        return;
                    case 1:
                        this.setState(21);
                        return;
                    case 2:
                        // Toggling sound keeps the menu in state 0 with the same item selected.
                        this.view.engine.switchSound();
                        return;

                    case 3:    // local high scores
                        this.setState(3);
                        return;

                    case 4:
                        this.setState(4);
                        return;

                    case 5:
                        this.setState(5);
                        return;

                    case 6:    // quit
                        // The tune is stopped before the MIDlet quits.
                        this.view.engine.stopTune();
                        this.view.midlet.quit();
                        break;

                    default:
                        break;
                }
        }
    }
}
