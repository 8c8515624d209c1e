package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Plain text in the phone's small font, centred on x.
 */
public final class TextRenderer {

    public static void drawText(Graphics g, String text, int x, int y, int colour) {
        // The font and colour are set on every call because the Graphics is shared with other
        // drawing; y is the top of the text.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(colour);
        g.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
    }
}
