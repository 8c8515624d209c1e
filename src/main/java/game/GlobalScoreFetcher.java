package game;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import text.FontFactory;
import core.GameAssets;

/**
 * Fetches the global score list over HTTP and keeps the rows plus drawing state (top, offset) for
 * the scorecard.
 */
public final class GlobalScoreFetcher {

    /** The owning MIDlet, source of the player's name and email. */
    public GameMIDlet midlet;

    /** Game assets instance. */
    public GameAssets assets;

    /** Raw scores strings from the server (may be large). */
    public String[] scores;

    /** Font factory taken from the HUD. */
    FontFactory font;

    /** How far down the scorecard is drawn (always 50). */
    int top;

    /** Scroll offset for page navigation. */
    int offset;

    /** Flag marking that fetching has completed. */
    public boolean finished;

    /**
     * Constructs the GlobalScoreFetcher.
     *
     * @param midlet GameMIDlet instance
     * @param assets the game assets instance
     * @param max not used; the scorecard's top is fixed
     */
    public GlobalScoreFetcher(GameMIDlet midlet, GameAssets assets, int max) {

        this.midlet = midlet;
        this.assets = assets;

        // Where the scorecard is drawn
        top = 50;

        // Start at the top of the list
        offset = 0;

        finished = false;
    }

    /**
     * Fetches high score data from a remote server via HTTP GET
     * and splits the response into entries at each '~~' delimiter.
     *
     * @return array of score entries, unused slots null; null where the fetch failed
     */
    public final String[] fetchScores() {

        String[] scores = null;
        HttpConnection connection = null;
        InputStream in = null;

        try {
            // Fixed 2000 slots. "a~~b" gives ["a", "b", null, ...], and an empty response gives
            // all nulls rather than null. Rows between back-to-back delimiters stay null.
            scores = new String[2000];
            String response = "";

            // Build server URL (game ID & player name come from MIDlet)
            String url = "http://scores.example/backend/globalhighscore1.asp" +
                    "?game=" + GameAssets.gameId +
                    "&name=" + encode(midlet.playerName) +
                    "&email="+ encode(midlet.playerEmail);
            System.out.println(url);

            // Open HTTP connection and read raw response
            connection = (HttpConnection) Connector.open(url);
            in = connection.openInputStream();

            StringBuffer buffer = new StringBuffer();
            int c;
            // Each byte becomes one char without decoding, so a multi-byte UTF-8 character yields
            // several chars.
            while ((c = in.read()) != -1) {
                buffer.append((char) c);
            }
            response = buffer.toString();
            System.out.println(response);

            // Parse records delimited by "~~"
            int row = 0;
            for (int col = 0; col < response.length(); col++) {

                // The bounds check keeps charAt in range; a lone trailing '~' is kept as text.
                if (col + 1 < response.length()
                        && response.charAt(col) == '~' && response.charAt(col + 1) == '~') {
                    // Advance past both tildes once
                    col++;
                    row++;
                    // Stops at 2000 rows, dropping the rest of the response.
                    if (row >= scores.length) {
                        break;
                    }
                } else {
                    // Append char to current scores[row] entry
                    if (scores[row] == null) {
                        scores[row] = "" + response.charAt(col);
                    } else {
                        scores[row] += response.charAt(col);
                    }
                }
            }
        } catch (Exception e) {
            // Log any network or parsing errors; no rows array is returned
            e.printStackTrace();
            // A failure returns null, never the rows parsed so far.
            scores = null;
        } finally {
            // Always close the stream and the connection, where they were opened, to free resources
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
                System.gc();   // suggest garbage collection
                // Reached after a failed fetch as well as a successful one.
                finished = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return scores;
    }

    /**
     * Percent-encodes a query value as UTF-8, so that spaces, '&', '=' and the like stay part of
     * the value.
     *
     * @param value the text to send
     * @return the encoded text
     */
    static String encode(String value) {
        StringBuffer out = new StringBuffer();
        try {
            // value must not be null. getBytes on null throws NullPointerException, which is not
            // caught here.
            byte[] bytes = value.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                // The mask turns the signed byte into 0..255, so 'é' (bytes C3 A9) becomes
                // "%C3%A9" and a space "%20".
                int c = bytes[i] & 0xFF;
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.".indexOf(c) >= 0) {
                    out.append((char) c);
                } else {
                    // High nibble first, then low, e.g. '&' (0x26) gives "%26".
                    out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return out.toString();
    }
}
