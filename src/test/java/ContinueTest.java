/*
 * Checks the second menu row, continue. With a run saved in the "play" store, it loads that run's
 * fields into play (80) and rebuilds the board around the saved moves. With the store deleted, it
 * starts a fresh run on row 0, column 3, with moves 0. Both tests delete the store first, so an
 * earlier run leaves nothing behind.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueRestoresTheSavedRun() throws Exception {
        Phone.menu();
        Phone.deleteStore("play");
        GameScreen.playerCol = 2;
        GameScreen.moves = 42;
        GameScreen.difficulty = 2;
        GameScreen.energy = 80;
        GameScreen.timeBar = 55;
        GameScreen.powerLevel = 1;
        GameScreen.saveData(1, "play");
        // Cleared after saving, so the 42 asserted below can only come from the store.
        GameScreen.moves = 0;
        Phone.press(Phone.DOWN, Phone.SELECT);
        Phone.screen(80);
        assertEquals(2, GameScreen.playerCol);
        assertEquals(42, GameScreen.moves);
        assertEquals(42, GameScreen.maxMoves);
        assertEquals(1, GameScreen.powerLevel);
        assertEquals(10, GameScreen.playerRow);
        assertEquals(32, GameScreen.scrollThreshold);
        assertEquals(20, GameScreen.board[10][2]);
        Phone.quit();
    }

    @Test
    public void continueWithNothingSavedStartsAFreshRun() throws Exception {
        Phone.menu();
        Phone.deleteStore("play");
        GameScreen.moves = 42;
        // '2' opens the same row that down then select reaches in the first test.
        Phone.press('2');
        Phone.screen(80);
        assertEquals(0, GameScreen.moves);
        assertEquals(0, GameScreen.playerRow);
        assertEquals(3, GameScreen.playerCol);
        assertEquals(-1, GameScreen.board[11][3]);
        Phone.quit();
    }
}
