/*
 * Checks how the ranking screen (50) merges this run's best, maxMoves, into the top five in the
 * "ran" store. A new entry goes below equal scores, the lowest drops off, and rankIndex marks the
 * new row, or 5 when the run misses the table. Each test deletes the store first, so the table
 * starts from its defaults.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RankingTest {
    @Test
    public void bestMovesEntersTheTopFiveAndBlinks() throws Exception {
        Phone.menu();
        Phone.deleteStore("ran");
        assertArrayEquals(new String[] {"100", "80", "70", "60", "40"}, rank(70));
        assertEquals(2, Phone.game.rankIndex);
        assertEquals("100/80/70/60/40/", Phone.record("ran"));
        assertEquals(0, GameScreen.maxMoves);
    }

    @Test
    public void insertKeepsTiesAboveAndDropsTheLowest() throws Exception {
        Phone.menu();
        Phone.deleteStore("ran");
        assertArrayEquals(new String[] {"100", "80", "60", "40", "40"}, rank(40));
        assertEquals(4, Phone.game.rankIndex);
        // 10 is below the fifth entry, so the table stays the same and rankIndex is 5, past the
        // last row.
        assertArrayEquals(new String[] {"100", "80", "60", "40", "40"}, rank(10));
        assertEquals(5, Phone.game.rankIndex);
        // 101 goes to the top at index 0 and pushes the lowest 40 off.
        assertArrayEquals(new String[] {"101", "100", "80", "60", "40"}, rank(101));
        assertEquals(0, Phone.game.rankIndex);
    }

    /** Opens the ranking from the main menu with this run's best, and leaves it with any key. */
    static String[] rank(int best) {
        GameScreen.maxMoves = best;
        Phone.press('5');
        Phone.screen(50);
        String[] table = new String[5];
        // Only the first five text lines, the scores, are copied before leaving the screen.
        System.arraycopy(GameScreen.textLines, 0, table, 0, 5);
        Phone.press('9');
        Phone.screen(20);
        return table;
    }
}
