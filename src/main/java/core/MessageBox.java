package core;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.TextRenderer;

/**
 * A message laid out in lines of a given number of characters, broken at spaces.
 */
public final class MessageBox {

    private final Vector lines = new Vector();

    /**
     * Each line ends at the last space at or before start + charsPerLine. lastIndexOf counts the
     * character at end, so a line can be exactly charsPerLine long. A word longer than a line is
     * cut mid-word. charsPerLine must be at least 1, or start never moves. Example: "ab cd ef"
     * with 5 gives "ab cd" and "ef".
     */
    public final void show(String text, int charsPerLine) {
        lines.removeAllElements();
        int start = 0;
        while (start < text.length()) {
            int end = Math.min(start + charsPerLine, text.length());
            int space = text.lastIndexOf(' ', end);
            // A break is only taken past start, so no line comes out empty; the last line needs no
            // break.
            if (end < text.length() && space > start) {
                end = space;
            }
            lines.addElement(text.substring(start, end).trim());
            start = end;
            while (start < text.length() && text.charAt(start) == ' ') {
                start++;
            }
        }
    }

    /** Draws the lines centred, the first at top, each lineSpacing below the one before. */
    public final void drawAt(Graphics g, int top, int lineSpacing, int colour) {
        for (int i = 0; i < lines.size(); i++) {
            TextRenderer.drawText(g, (String) lines.elementAt(i), GameAssets.screenWidth / 2, top + i * lineSpacing, colour);
        }
    }
}
