/*
 * Records what a canvas paints so tests can inspect it: each drawn string goes into texts, with
 * the colour current at that moment stored at the same index in colours, and each drawn image into
 * images. of() runs one paint into a fresh Screen; other drawing calls draw nothing.
 */
package game;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Graphics that keeps what a paint draws: each text with its colour, and each image. */
public final class Screen extends Graphics {

    public final List<String> texts = new ArrayList<>();
    public final List<Integer> colours = new ArrayList<>();
    public final List<Image> images = new ArrayList<>();
    /**
     * Starts at 0, so strings drawn before any setColor are recorded with colour 0.
     */
    private int colour;

    public static Screen of(GameCanvas canvas) {
        Screen screen = new Screen();
        canvas.paint(screen);
        return screen;
    }

    public String textIn(int wanted) {
        // Returns the first text recorded in that colour; if none matches, indexOf gives -1 and
        // get throws IndexOutOfBoundsException.
        return texts.get(colours.indexOf(wanted));
    }

    public void drawString(String text, int x, int y, int anchor) {
        if (text == null) {
            throw new NullPointerException("drawString(null)"); // as the phone's Graphics does
        }
        texts.add(text);
        // Added right after the text so both lists stay the same length.
        colours.add(colour);
    }

    public void drawImage(Image image, int x, int y, int anchor) {
        images.add(image);
    }

    public void setColor(int rgb) {
        colour = rgb;
    }

    public void setFont(Font font) {
    }

    public void fillRect(int x, int y, int width, int height) {
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
    }

    public void setClip(int x, int y, int width, int height) {
    }
}
