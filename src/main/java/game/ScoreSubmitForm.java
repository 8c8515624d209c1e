package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import core.GameAssets;

/**
 * Form for entering name and email. OK either submits the score online or saves it locally. The
 * local top five lives in record 1 of the "Golden_Nuggets" record store.
 */
public final class ScoreSubmitForm extends Form implements CommandListener {

    /** Reference to the MIDlet for storage/network access. */
    GameMIDlet midlet;

    /** Whether to submit online (true) or just save locally. */
    private boolean online;

    /** The player's score to submit. */
    private int score;

    /** HTTP connection for score submission. */
    private HttpConnection connection;

    /** Record store for persisting local scores. */
    private static RecordStore recordStore;

    /**
     * The serialized high score string.
     *
     * <p>Format:
     * <pre>
     * name1@score1/name2*score2~name3^score3(name4)score4!name5#score5%name&amp;email$country+
     * </pre>
     * </p>
     */
    static String recordData;

    /** Text field for player name entry. */
    TextField nameField;

    /** Text field for player email entry. */
    TextField emailField;

    private Command cancelCommand;
    private Command okCommand;

    /**
     * Constructs the ScoreSubmitForm, initializes UI components,
     * and pre-populates the name and email fields from saved preferences.
     *
     * @param midlet reference to the main MIDlet
     */
    public ScoreSubmitForm(GameMIDlet midlet) {
        super("Submit Your Score");

        this.midlet = midlet;

        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);

        // Create input fields for player data
        nameField = new TextField("Your name:", "", 15, TextField.ANY);
        // Name is limited to 15 characters and email to 30.
        emailField = new TextField("Email:", "", 30, TextField.ANY);

        // Pre-fill fields with stored player info
        nameField.setString(midlet.playerName);
        // TextField.setString throws IllegalArgumentException for text longer than the field's
        // maximum, so stored values must fit 15 and 30 characters.
        emailField.setString(midlet.playerEmail);

        // Register OK and Cancel commands
        addCommand(okCommand);
        addCommand(cancelCommand);

        // Add input fields to the form
        append(nameField);
        append(emailField);

        // Listen for command events
        setCommandListener(this);
    }

    /**
     * Sets whether to submit online and records the score.
     *
     * @param onlineMode true to enable HTTP submission; false for local save only
     * @param score      the score to submit
     */
    final void setSubmitMode(boolean onlineMode, int score) {
        this.online = onlineMode;
        this.score = score;
    }

    /**
     * Handles OK and Cancel command actions:
     * - OK: validates inputs, saves or submits score, and navigates back.
     * - Cancel: discards changes and returns to the main menu.
     *
     * @param c command that was triggered
     * @param d the Displayable handling the action
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // Validate required fields
            if (nameField.getString().length() == 0 ||
                    emailField.getString().length() == 0) {

                // Show error alert if validation fails
                Alert alert = new Alert("ERROR");
                alert.setString("Name and email can not be null");
                alert.setType(AlertType.ERROR);
                alert.setTimeout(3000);
                midlet.display.setCurrent(alert);
                return;
            }

            // Store player info in MIDlet
            midlet.playerName = nameField.getString();
            midlet.playerEmail = emailField.getString();

            if (!online) {
                // Local save
                saveScores();
                // Only the local path clears levelScore here.
                midlet.canvas.levelScore = 0;
            } else {
                // Online submit
                append("Name:" + midlet.playerName +
                        "\nEmail: " + midlet.playerEmail +
                        "\nContrystr: " + midlet.country +
                        "\nScore: " + score + "\n");
                // The request runs on its own thread, so the phone's event thread stays free
                new Thread() {
                    public void run() {
                        submitOnline();
                    }
                }.start();
            }

            // Navigate back to main menu
            midlet.canvas.menu.setState(0);
            midlet.canvas.state = GameCanvas.STATE_MENU;
            midlet.display.setCurrent(midlet.canvas);
        } else if (c == cancelCommand) {
            // Discard changes and return to menu
            midlet.canvas.menu.setState(0);
            midlet.canvas.state = GameCanvas.STATE_MENU;
            midlet.canvas.levelScore = 0;
            midlet.display.setCurrent(midlet.canvas);
        }
    }

    /**
     * Merges the new score into the local top-5 list and
     * persists it in the record store. If the new score is
     * higher than any existing, shifts lower scores down.
     */
    public final void saveScores() {

        int tmpScore;
        String tmpName;

        // Set when the new score enters the top-5 list
        boolean update = false;

        int newScore = score;
        String newName = midlet.playerName;

        // Insert the new score, carrying displaced entries further down
        for (int i = 0; i < 5; i++) {
            if (midlet.scoreValues[i] < newScore) {
                update = true;
                tmpScore = midlet.scoreValues[i];
                midlet.scoreValues[i] = newScore;
                newScore = tmpScore;

                tmpName = midlet.scoreNames[i];
                midlet.scoreNames[i] = newName;
                newName = tmpName;
            }
        }

        // Serialize into special format string
        recordData = midlet.scoreNames[0] + "@" + midlet.scoreValues[0] + "/" +
                midlet.scoreNames[1] + "*" + midlet.scoreValues[1] + "~" +
                midlet.scoreNames[2] + "^" + midlet.scoreValues[2] + "(" +
                midlet.scoreNames[3] + ")" + midlet.scoreValues[3] + "!" +
                midlet.scoreNames[4] + "#" + midlet.scoreValues[4] + "%" +
                midlet.playerName + "&" + midlet.playerEmail + "$" + midlet.country + "+";

        try {
            // Serialize the string into a byte array for RMS
            byte[] b;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream daos = new DataOutputStream(baos);
                // writeUTF fails above 65535 encoded bytes. That IOException is turned into a
                // RecordStoreException.
                daos.writeUTF(recordData);
                b = baos.toByteArray();
                daos.close();
            } catch (IOException e) {
                throw new RecordStoreException();
            }

            // Open (or create) the record store and overwrite the first record
            recordStore = RecordStore.openRecordStore("Golden_Nuggets", true);
            // Record id 1 must exist; loadScores creates it as the first record of an empty store.
            recordStore.setRecord(1, b, 0, b.length);
            closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println("xxxxxxxxx");
        }
    }

    /**
     * Sends the player score via HTTP GET to the webserver,
     * displays status messages on this form, and finishes by
     * saving locally regardless of connection result.
     */
    private void submitOnline() {

        // Runs on the thread started in commandAction.
        append("Please wait while retrieving online scores...");

        try {
            // Build submission URL with query parameters
            connection = (HttpConnection) Connector.open(
                    "http://scores.example/backend/scoresubmission.asp?game=" + GameAssets.gameId +
                            "&name=" + GlobalScoreFetcher.encode(midlet.playerName.replace(' ', '_')) +
                            "&score="+score+
                            "&series=" + GameAssets.series+"+"+
                            "&email="+ GlobalScoreFetcher.encode(midlet.playerEmail)+
                            "&country="+GlobalScoreFetcher.encode(midlet.country));

            // The request is sent here. Any response code counts as success.
            connection.getResponseCode();
            // On success the form is cleared and OK removed, so the same score cannot be sent
            // twice.
            while (size() > 0) {
                delete(size() - 1);
            }
            removeCommand(okCommand);
        } catch (Exception e) {

            // Clear any previous UI and display error message
            e.printStackTrace();
            // On failure the form shows only the message and OK stays available.
            while (size() >= 1) {
                delete(size() - 1);
            }
            append("Connection Failed\n");
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Always persist score locally
        saveScores();
    }

    /**
     * Loads persisted high scores from the RMS into the static
     * recordData string. Initializes the record store if necessary.
     */
    static void loadScores() {
        try {
            recordStore = RecordStore.openRecordStore("Golden_Nuggets", true);
            byte[] b;

            if (recordStore.getNumRecords() == 0) {
                // Initialize default high-score string
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                DataOutputStream daos = new DataOutputStream(baos);
                try {
                    try {
                        recordData = "A@0/B*0~C^0(D)0!E#0%&$+";
                        daos.writeUTF(recordData);
                        b = baos.toByteArray();
                        daos.close();
                    } catch (IOException e) {
                        System.out.println(e);
                        throw new RecordStoreException();
                    }
                    recordStore.addRecord(b, 0, b.length);
                } catch (RecordStoreException e) {
                    // closeRecordStore ignores a null store, so the second close below is
                    // harmless.
                    closeRecordStore();
                    System.out.println(e);
                }
            } else {
                b = recordStore.getRecord(1);
                if (b != null) {
                    try {
                        ByteArrayInputStream bais = new ByteArrayInputStream(b);
                        DataInputStream dais = new DataInputStream(bais);
                        recordData = dais.readUTF();
                        dais.close();
                        if (recordData.equals("")) {
                            // An empty stored string falls back to the same default used for a new
                            // store.
                            recordData = "A@0/B*0~C^0(D)0!E#0%&$+";
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (RecordStoreException e) {
            System.out.println(e);
        }
        closeRecordStore();
    }

    /**
     * Safely closes the record store if it was opened.
     * Clears the static reference to avoid resource leaks.
     */
    private static void closeRecordStore() {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException ignored) {
            }
            recordStore = null;
        }
    }
}
