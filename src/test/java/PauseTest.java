/*
 * Walks the pause menu (90). Its four rows wrap, help (92) returns to the same row, and resume
 * returns to play. '#' opens screen 91 and leaves the move count unchanged, and '*' and '1' enter
 * and leave the pause menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseMenuHelpAndResume() {
        Phone.menu();
        Phone.play();
        Phone.press(Phone.SOFT_LEFT);
        Phone.screen(90);
        assertEquals(4, GameScreen.textLines.length);
        assertEquals(0, GameScreen.menuCursor);
        Phone.press(Phone.UP);
        Phone.waitFor("the cursor to wrap", () -> GameScreen.menuCursor == 3);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phone.screen(92);
        Phone.press('0');
        Phone.screen(90);
        assertEquals(1, GameScreen.menuCursor);
        Phone.press(Phone.UP, Phone.SELECT);
        Phone.screen(80);
        Phone.press('#');
        Phone.screen(91);
        int moves = GameScreen.moves;
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.screen(80);
        assertEquals(moves, GameScreen.moves);
        Phone.press('*');
        Phone.screen(90);
        Phone.press('1');
        Phone.screen(80);
        Phone.quit();
    }
}
