/*
 * Changes sound and speed on the options screen (40) and checks the record written to the "set"
 * store on leaving. It then restarts the MIDlet through startApp and checks that the new canvas
 * loads the saved values over the ones set by hand.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void changedOptionsAreReadBackOnTheNextStart() throws Exception {
        Phone.menu();
        Phone.press('4');
        Phone.screen(40);
        assertEquals(7, GameScreen.textLines.length);
        Phone.press(Phone.SELECT);
        Phone.waitFor("the sound to toggle", () -> GameScreen.soundLevel == 1);
        Phone.press(Phone.SELECT);
        Phone.waitFor("the sound to toggle off", () -> GameScreen.soundLevel == 0);
        Phone.press(Phone.DOWN, Phone.SELECT, Phone.SELECT);
        // Speed cycles 30, 50, 100 and wraps to 30, so the third select below leaves it at 50, as
        // the record shows.
        Phone.waitFor("the speed to cycle to 100", () -> GameScreen.sleepMs == 100);
        Phone.press(Phone.SELECT);
        Phone.waitFor("the speed to wrap to 30", () -> GameScreen.sleepMs == 30);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.screen(20);
        assertEquals("50/0/1/", Phone.record("set"));
        // The phone starts the MIDlet again: the new canvas reads the store.
        GameScreen.sleepMs = 30;
        GameScreen.soundLevel = 2;
        Phone.midlet.startApp();
        assertEquals(50, GameScreen.sleepMs);
        assertEquals(0, GameScreen.soundLevel);
    }
}
