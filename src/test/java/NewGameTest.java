import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void storyScrollsIntoAFreshRun() {
        Phone.menu();
        Phone.press('1');
        Phone.screen(21);
        assertEquals(2, GameScreen.textLines.length);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.screen(20);
        Phone.press(Phone.SELECT);
        Phone.screen(21);
        Phone.press(Phone.SELECT);
        Phone.screen(22);
        int lines = GameScreen.textLines.length;
        assertTrue(lines > 0);
        // Without a key the story scrolls to its end and the blind runs into play.
        Phone.screen(80);
        assertEquals(0, GameScreen.moves);
        assertEquals(0, GameScreen.playerRow);
        assertEquals(3, GameScreen.playerCol);
        assertTrue(GameScreen.energy > 100 && GameScreen.timeBar > 100);
        assertEquals(20, GameScreen.board[0][3]);
        for (int row = 0; row < 21; row++) {
            for (int col = 0; col < 6; col++) {
                // Rows 0..10 are rolled at difficulty 0, which has no holes; the rest are empty.
                assertEquals(row > 10, GameScreen.board[row][col] == -1);
            }
        }
    }
}
