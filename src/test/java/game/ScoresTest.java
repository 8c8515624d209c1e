/*
 * Tests the scores: the local top five kept in the record store, and the online submit and
 * scorecard. These run against a score server started as a separate Java process for the whole
 * class. The host's HTTP requests go through that server as a proxy, so it answers whatever
 * address the game asks for, and scorecard reads its listing directly. Submissions from earlier
 * tests stay on the server for later ones. roundScoring and yes bring a round, with its score set
 * by hand, to the prompt and then to the submit form.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.http.Connection;

import static game.GameRun.choose;
import static game.GameRun.press;
import static game.GameRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ScoresTest {

    private static Process server;
    private static int port;

    /** The score server stand-in from stubs/, with the game's requests pointed at it. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 lets the system pick a free port. The port is released at once so the
        // server process can take it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The server's source file runs on the same Java installation as the tests, and its output
        // goes to a log under target.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java",
                String.valueOf(port)).redirectOutput(new File("target/score-server.log")).redirectErrorStream(true).start();
        // The server counts as ready once a socket connects to it.
        waitFor("the score server", () -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Read byte by byte and decoded as ISO-8859-1, so each byte becomes one character.
            for (int c; (c = in.read()) != -1; ) {
                body.write(c);
            }
            return body.toString("ISO-8859-1");
        }
    }

    private static String scorecard() throws Exception {
        // game=1 matches GameAssets.gameId.
        return get("http://127.0.0.1:" + port + "/backend/globalhighscore1.asp?game=1");
    }

    private final GameMIDlet midlet = GameRun.toMenu();
    private final GameCanvas canvas = midlet.canvas;

    /** A round that scored the given points, played out to the submit prompt. */
    private void roundScoring(int score) {
        choose(canvas, 0);
        press(canvas, GameRun.SELECT);
        // The score is set as the round starts. 1100 ticks cover the 1000 ticks of the 60-second
        // round, the 30 ticks of the time-up popup and a margin.
        canvas.gameData.score = score;
        GameRun.tick(canvas, 1100);
        assertEquals(11, canvas.state);
        press(canvas, GameRun.SOFT_LEFT);
        assertEquals(7, canvas.menu.state);
    }

    /** Yes at the prompt, and Continue on the info screen: the submit form. */
    private ScoreSubmitForm yes() {
        press(canvas, '*');
        assertEquals(10, canvas.state);
        // At the prompt, '*' is the yes key. It leads to the info screen, state 10, which repeats
        // the score.
        assertTrue(Screen.of(canvas).texts.contains("Your score of " + canvas.gameData.score));
        press(canvas, '*');
        // Continue sets the submit form current, and the display shows it once the host gets to
        // it.
        waitFor("the form", () -> midlet.display.getCurrent() instanceof ScoreSubmitForm);
        return (ScoreSubmitForm) midlet.display.getCurrent();
    }

    @Test
    public void noSavesTheRoundsScoreListedByTopScoreAndReadAtTheNextStart() {
        roundScoring(120);
        // No at the prompt keeps the score only locally, under the name AAA.
        press(canvas, '#');
        assertEquals(0, canvas.menu.state);
        choose(canvas, 3);
        assertTrue(Screen.of(canvas).texts.contains("120"));

        midlet.quit();
        // Started again without deleting the record store, so the saved string is read back. The
        // score lands in the first slot and the other four stay zero.
        GameMIDlet next = GameRun.start(false);
        assertEquals(120, next.scoreValues[0]);
        assertEquals("AAA", next.scoreNames[0]);
        assertEquals(0, next.scoreValues[1]);
    }

    @Test
    public void yesSubmitsTheScoreToTheServerAndSavesIt() throws Exception {
        roundScoring(340);
        ScoreSubmitForm form = yes();
        // A name holding '&' checks that the name reaches both the server and the scorecard whole.
        form.nameField.setString("Ann&Bo");
        form.emailField.setString("ann@mail.example");
        GameRun.command(midlet, "OK");
        // OK hands the display back to the canvas at once. The local save comes later, hence the
        // wait.
        assertSame(canvas, midlet.display.getCurrent());
        assertEquals(0, canvas.menu.state);
        waitFor("the local save", () -> midlet.scoreValues[0] == 340);
        assertEquals("Ann&Bo", midlet.scoreNames[0]);
        assertTrue(scorecard(), scorecard().contains("Ann&Bo  340"));

        // the scorecard's request carries the same name
        choose(canvas, 4);
        press(canvas, '*');
        waitFor("the scorecard", () -> canvas.state == -4);
        assertTrue(Arrays.asList(canvas.scoreboard.scores).stream().anyMatch(row -> row != null && row.endsWith("  Ann&Bo  340")));
    }

    @Test
    public void okReturnsToTheMenuAtOnceWhileTheServerHasNotAnswered() throws Exception {
        roundScoring(450);
        ScoreSubmitForm form = yes();
        form.nameField.setString("Di");
        form.emailField.setString("di@mail.example");
        // This socket takes the connection into its backlog but never reads or answers, so the
        // request hangs. The thread closes it after ten seconds if the test has not already done
        // so.
        ServerSocket silent = new ServerSocket(0); // takes the request and answers nothing
        new Thread(() -> {
            try {
                Thread.sleep(10000);
                silent.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        try {
            GameRun.command(midlet, "OK");
            assertSame(canvas, midlet.display.getCurrent());
            // Nothing is saved locally while the request is open. Once the socket closes, the
            // request fails and the save follows anyway.
            assertEquals(0, midlet.scoreValues[0]);
            silent.close();
            waitFor("the local save after the failed request", () -> midlet.scoreValues[0] == 450);
        } finally {
            // The proxy port is put back for the tests that follow.
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
    }

    @Test
    public void okWithAnEmptyFieldShowsTheAlertAndSubmitsNothing() throws Exception {
        roundScoring(560);
        ScoreSubmitForm form = yes();
        form.nameField.setString("Cy");
        form.emailField.setString("");
        GameRun.command(midlet, "OK");
        // An empty email brings up an Alert; the server gets nothing and nothing is saved locally.
        assertTrue(midlet.display.getCurrent() instanceof Alert);
        assertFalse(scorecard().contains("560"));
        assertEquals(0, midlet.scoreValues[0]);
    }

    @Test
    public void scorecardShowsTheServersRowsAndScrolls() throws Exception {
        // Seven rows go straight to the server through the proxy, scores 9999 down to 9993. They
        // are above any earlier test's scores, so they take the top ranks.
        for (int i = 1; i <= 7; i++) {
            get("http://scores.example/backend/scoresubmission.asp?game=1&name=Top" + i + "&score=" + (10000 - i)
                    + "&series=S60+&email=t@mail.example&country=");
        }
        choose(canvas, 4);
        press(canvas, '*');
        waitFor("the scorecard", () -> canvas.state == -4);
        assertTrue(Screen.of(canvas).texts.contains("1  Top1  9999"));
        for (int i = 0; i < 6; i++) {
            press(canvas, GameRun.DOWN);
        }
        // Six presses leave the offset at 5. One press of up then puts rank 5 on the first line
        // shown.
        assertEquals(5, canvas.scoreboard.offset);
        assertTrue(Screen.of(canvas).texts.contains("6  Top6  9994"));
        press(canvas, GameRun.UP);
        assertEquals("5  Top5  9995", Screen.of(canvas).texts.get(0));

        press(canvas, GameRun.SOFT_RIGHT);
        assertEquals(1, canvas.state);
        assertEquals(0, canvas.menu.state);
    }

    @Test
    public void anUnreachableServerOrNoNetworkShowsCouldntRetrieveAndASoftKeyReturns() throws Exception {
        int closed;
        // A port taken and freed again, so nothing listens there and a connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            // first the server can't be reached, then the phone's network is off
            for (int visit = 0; visit < 2; visit++) {
                // The first visit reaches no server, and the second turns the host's network off.
                // Both show the same message.
                Connection.setAllowNetworkConnection(visit == 0);
                choose(canvas, 4);
                press(canvas, '*');
                waitFor("the scorecard", () -> canvas.state == -4);
                Screen message = Screen.of(canvas);
                assertTrue(message.texts.contains("Couldn't retrieve"));
                assertTrue(message.texts.contains("data from the server."));
                assertFalse(message.texts.contains("Global Scorecard"));
                press(canvas, GameRun.SOFT_LEFT);
                assertEquals(0, canvas.menu.state);
            }
        } finally {
            // The network and the proxy port are restored for the other tests.
            Connection.setAllowNetworkConnection(true);
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
    }
}
