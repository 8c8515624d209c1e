package game;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertTrue;

/** Starts the game in MicroEmulator's headless host, as the phone does, and drives its canvas. */
public final class GameRun {

    public static final int UP = -1, DOWN = -2, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Starts the MIDlet; the record store stays from an earlier start unless freshScores. */
    public static GameMIDlet start(boolean freshScores) {
        if (freshScores) {
            // Deleting the record store file makes the game start with empty scores.
            new File(System.getProperty("user.home"), ".microemulator/suite-null/Golden_Nuggets.rs").delete();
        }
        // With the system class loader, the test and the MIDlet share classes and their static
        // fields. File record stores let scores outlive a start.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "game.GameMIDlet"});
        return (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** A new start, through the intro and the title to the main menu. */
    public static GameMIDlet toMenu() {
        GameMIDlet midlet = start(true);
        // State 0 is the title; the left soft key leaves it for the main menu.
        waitFor("the title", () -> midlet.canvas.state == 0);
        press(midlet.canvas, SOFT_LEFT);
        return midlet;
    }

    /** Presses and releases a key through the host's event queue, and waits until it is handled. */
    public static void press(GameCanvas canvas, int key) {
        hold(canvas, key, true);
        hold(canvas, key, false);
    }

    public static void hold(GameCanvas canvas, int key, boolean down) {
        // Once the MIDlet has ended, there is no one to deliver a key to.
        if (MIDletBridge.getCurrentMIDlet() != canvas.midlet) {
            return; // ended: no one to take the key
        }
        DisplayAccess display = MIDletBridge.getMIDletAccess(canvas.midlet).getDisplayAccess();
        if (down) {
            display.keyPressed(key);
        } else {
            display.keyReleased(key);
        }
        settle(canvas.midlet);
    }

    /** Waits until the host has handled all it was given so far. */
    public static void settle(GameMIDlet midlet) {
        CountDownLatch handled = new CountDownLatch(1);
        // callSerially runs after every event queued before it, so the countdown means all of them
        // were handled.
        midlet.display.callSerially(handled::countDown);
        // Also stops once the MIDlet has ended, since its serial calls may then never run.
        waitFor("the host", () -> handled.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /** Presses select on the main menu's entry at index, coming down from the first entry. */
    public static void choose(GameCanvas canvas, int index) {
        // Relies on the highlight being on the first entry, as it is when the menu is opened.
        for (int i = 0; i < index; i++) {
            press(canvas, DOWN);
        }
        press(canvas, SELECT);
    }

    /** Paints the canvas on the host's event thread, as its timer does, ticks times. */
    public static void tick(GameCanvas canvas, int ticks) {
        // All ticks run in one serial call, so no key event comes in between them.
        canvas.midlet.display.callSerially(() -> {
            for (int i = 0; i < ticks; i++) {
                canvas.paint(new Screen());
            }
        });
        settle(canvas.midlet);
    }

    /** Gives the shown screen's command with this label, as its soft key does. */
    public static void command(GameMIDlet midlet, String label) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        for (Object ui : display.getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display.commandAction(command, display.getCurrent());
                settle(midlet);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 90 s, checking every 20 ms.
        long end = System.currentTimeMillis() + 90000;
        while (!condition.getAsBoolean()) {
            assertTrue("waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
