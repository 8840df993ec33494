import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    @Test
    public void stepsFollowTheFacingOnTheStaggeredRing() {
        Phone.menu();
        Phone.play();
        // Forward (direction 1) from an even row keeps the column and rolls a row ten ahead.
        Phone.step(1);
        assertEquals(1, GameScreen.moves);
        assertEquals(1, GameScreen.playerRow);
        assertEquals(3, GameScreen.playerCol);
        assertEquals(1, GameScreen.difficulty);
        for (int col = 0; col < 6; col++) {
            assertTrue(GameScreen.board[11][col] != -1);
        }
        // Direction 1 from an odd row also moves the column right.
        Phone.step(1);
        assertEquals(2, GameScreen.moves);
        assertEquals(4, GameScreen.playerCol);
        // Back from an even row keeps the column and clears the row ten behind.
        Phone.step(0);
        assertEquals(1, GameScreen.moves);
        assertEquals(1, GameScreen.playerRow);
        assertEquals(4, GameScreen.playerCol);
        for (int col = 0; col < 6; col++) {
            assertEquals(-1, GameScreen.board[12][col]);
        }
        assertEquals(2, GameScreen.maxMoves);
        int energy = GameScreen.energy;
        Phone.waitFor("energy to drain", () -> GameScreen.energy < energy);
        Phone.quit();
    }

    @Test
    public void starTileRaisesTheLevelAndSavesTheRun() throws Exception {
        Phone.menu();
        Phone.deleteStore("play");
        Phone.play();
        GameScreen.board[1][3] = 2;
        Phone.step(1);
        assertEquals(2, GameScreen.cellType);
        // The paint that raises the level saves the run; read the store once it is done.
        Phone.waitFor("the star sequence to raise the level", () -> GameScreen.powerLevel == 1);
        Phone.nextPaint();
        String saved = Phone.record("play");
        assertNotNull(saved);
        assertTrue(saved, saved.startsWith("3/1/1/"));
        assertTrue(saved, saved.endsWith("/1/"));
        Phone.quit();
    }

    @Test
    public void anEmptyTimeGaugeStartsAStageEffectThatEnds() {
        Phone.menu();
        Phone.play();
        GameScreen.timeBar = 1;
        Phone.waitFor("a stage effect to run", () -> GameScreen.stageType != 0 && GameScreen.animFrame > 0);
        assertTrue(GameScreen.stageType >= 1 && GameScreen.stageType <= 3);
        // It lasts until countdown reaches 300, about 30 s; start it near its end.
        GameScreen.countdown = 295;
        Phone.waitFor("the effect to end and refill the time gauge", () -> GameScreen.stageType == 0 && GameScreen.timeBar > 100);
        Phone.quit();
    }
}
