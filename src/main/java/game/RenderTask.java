package game;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * The canvas's Timer task: repaints the canvas while the screen is shown.
 */
final class RenderTask extends TimerTask {

    private final Displayable screen;
    private final Canvas canvas;

    RenderTask(Displayable screen, Canvas canvas) {
        this.screen = screen;
        this.canvas = canvas;
    }

    public final void run() {
        // While another screen, such as the form or an alert, is shown, the timer keeps running
        // but draws nothing.
        if (screen.isShown()) {
            canvas.repaint();
        }
    }
}
