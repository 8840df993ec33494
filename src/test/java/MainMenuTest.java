/*
 * Moves the main menu cursor, which wraps from row 0 up to row 6 and back down. It checks that
 * rows open by select, the left soft key or number keys, and that coming back from help keeps the
 * cursor on row 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void cursorWrapsAndRowsOpenTheirScreens() {
        Phone.menu();
        Phone.press(Phone.UP);
        Phone.waitFor("the cursor to wrap to the last row", () -> GameScreen.menuCursor == 6);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        Phone.waitFor("row 2", () -> GameScreen.menuCursor == 2);
        Phone.press(Phone.SELECT);
        Phone.screen(30);
        // Back from a sub-screen keeps the row.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.screen(20);
        assertEquals(2, GameScreen.menuCursor);
        // Three rows down from row 2 is row 5, the about screen that '6' also opens, chosen here
        // with the left soft key.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT);
        Phone.screen(60);
        Phone.press(Phone.SELECT);
        Phone.screen(20);
        Phone.press('5');
        Phone.screen(50);
        Phone.press(Phone.SELECT);
        Phone.screen(20);
        Phone.press('1');
        Phone.screen(21);
    }
}
