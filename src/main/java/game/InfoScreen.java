package game;

import javax.microedition.lcdui.Graphics;

import core.GameAssets;

/**
 * Shown before the online submit: what is about to be submitted, and the key that goes on to the
 * submit form.
 */
final class InfoScreen {

    private final GameCanvas view;

    InfoScreen(GameCanvas view) {
        this.view = view;
    }

    final void paint(Graphics g) {
        int x = GameAssets.screenWidth / 2;
        TextRenderer.drawText(g, "Your score of " + view.levelScore, x, 60, GameAssets.textColor);
        TextRenderer.drawText(g, "goes to the Global Scorecard", x, 75, GameAssets.textColor);
        TextRenderer.drawText(g, "with your name and email.", x, 90, GameAssets.textColor);
        // drawText centres on x, so the label sits around the left soft key's inset.
        TextRenderer.drawText(g, "Continue(*)", view.engine.softKeyInset + 10,
                GameAssets.screenHeight - view.engine.softKeyY, GameAssets.textColor);
    }

    final void onKey(int keyCode) {
        // Only Yes moves on; every other key, No included, is ignored here.
        if (keyCode == view.engine.keyYes || keyCode == view.engine.keyYesAlt) {
            view.midlet.display.setCurrent(view.submitForm);
        }
    }
}
