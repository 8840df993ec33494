import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet the way its host does: MicroEmulator's headless phone starts ToHeaven once per
 * JVM (surefire gives each test class its own), and keys reach the canvas through the emulator's
 * event queue, between two paints, like a press on the phone.
 */
class Phone {
    static final int SELECT = -5, UP = -1, DOWN = -2, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static ToHeaven midlet;
    static GameScreen game;

    /** Starts the MIDlet and returns its canvas; the phone then shows the logos. */
    static GameScreen start() {
        if (midlet == null) {
            new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ToHeaven"})).start();
            waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof ToHeaven
                    && ((ToHeaven) MIDletBridge.getCurrentMIDlet()).canvas != null);
            midlet = (ToHeaven) MIDletBridge.getCurrentMIDlet();
            game = midlet.canvas;
        }
        return game;
    }

    /** Starts the MIDlet and goes on from the intro to the main menu. */
    static GameScreen menu() {
        start();
        if (GameScreen.screenState != 20) {
            screen(10);
            press(SELECT);
            screen(20);
        }
        return game;
    }

    /** Starts a new game from the main menu and waits until the blind has left play. */
    static void play() {
        screen(20);
        press('1');
        screen(21);
        press(SELECT);
        screen(22);
        press(SELECT);
        screen(80);
        waitFor("the blind to open", () -> !GameScreen.transitioning);
    }

    /** Leaves play for the main menu through the pause menu. */
    static void quit() {
        waitFor("the blind to open", () -> !GameScreen.transitioning);
        press('*');
        screen(90);
        press('3');
        screen(20);
    }

    static void press(int... keys) {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
        }
    }

    /** Waits until the screen is current and its one-time setup has run, so keys reach it. */
    static void screen(int state) {
        waitFor("screen " + state, () -> GameScreen.screenState == state && !GameScreen.stateEntering && !GameScreen.changePending);
        // applyStateChange clears changePending just before it sets stateEntering; a key sent in
        // between would reach the screen before its setup, which drops it. After the next paint
        // starts, that setup runs before any key.
        nextPaint();
    }

    /** Waits for a standing pose that faces the direction, then presses select to step that way. */
    static void step(int direction) {
        waitFor("a standing frame facing " + direction, () -> standing()
                && (GameScreen.mirrored ? 3 - (GameScreen.frameIndex >> 1) : GameScreen.frameIndex >> 1) == direction
                && GameScreen.frameIndex % 2 == 0);
        press(SELECT);
        waitFor("the step to start", () -> GameScreen.turnActive);
        waitFor("the landing", () -> !GameScreen.turnActive);
        // The landing runs on in that paint.
        nextPaint();
    }

    /** Waits for the next paint, which starts once the running one is done. */
    static void nextPaint() {
        int frame = GameScreen.frame;
        waitFor("the next paint", () -> GameScreen.frame != frame);
    }

    static boolean standing() {
        return GameScreen.pose > 31 && GameScreen.pose < 38 && !GameScreen.turnActive && !GameScreen.stepPending;
    }

    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (screen " + GameScreen.screenState + ")");
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The newest record of a store, as saveData wrote it, or null for an empty store. */
    static String record(String store) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, true);
        try {
            return records.getNumRecords() == 0 ? null : new String(records.getRecord(records.getNextRecordID() - 1));
        } finally {
            records.closeRecordStore();
        }
    }

    static void deleteStore(String store) throws Exception {
        try {
            RecordStore.deleteRecordStore(store);
        } catch (Exception e) {
        }
    }
}
