package text;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font drawn with the phone's own font, in rows of colours.
 *
 * <p>The font file holds the face, style and size of the phone font as decimal numbers separated by
 * spaces, for example {@code 0 0 8} (system face, plain, small).</p>
 */
public final class FontFactory {

    private final Font font;

    /** The colour rows; the first entry of a row is its text colour. */
    private final int[][] colours;

    private int row;

    private FontFactory(Font font, int[][] colours) {
        this.font = font;
        this.colours = colours;
    }

    /**
     * The colour rows are kept as given. A missing file throws rather than giving a default font.
     */
    public static FontFactory loadFont(String path, int[][] colourRows) throws IOException {
        InputStream in = FontFactory.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path + " not found");
        }
        int[] values = new int[3];
        int n = 0;
        int c;
        // Only a space ends a number, and any other non-digit is skipped. "0 0\n8" reads as 0, 0
        // and 8, and a double space leaves a value at 0. Reading stops after the third space or at
        // the end of the file; missing values stay 0.
        while ((c = in.read()) != -1 && n < values.length) {
            if (c >= '0' && c <= '9') {
                values[n] = values[n] * 10 + c - '0';
            } else if (c == ' ') {
                n++;
            }
        }
        in.close();
        return new FontFactory(Font.getFont(values[0], values[1], values[2]), colourRows);
    }

    /** Picks the colour row that the next texts are drawn in. */
    public final void setFont(int row) {
        this.row = row;
    }

    public final void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        // row must index colourRows, and that row must not be empty; it is 0 until setFont is
        // called.
        g.setColor(colours[row][0]);
        g.drawString(text, x, y, anchor);
    }
}
