import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndingTest {
    @Test
    public void aFallRunsTheEndingIntoTheRanking() {
        Phone.menu();
        Phone.play();
        // A step back from moves 0 leaves the board: the player slides and falls.
        Phone.step(0);
        Phone.waitFor("the fall", () -> GameScreen.screenState == 81);
        ending();
        Phone.press('#');
        Phone.screen(50);
    }

    @Test
    public void emptyEnergyShowsTheDeathScreen() {
        Phone.menu();
        Phone.play();
        GameScreen.energy = 1;
        Phone.waitFor("the death screen", () -> GameScreen.screenState == 82);
        ending();
        Phone.press(Phone.SOFT_LEFT);
        Phone.screen(20);
    }

    /** 83, 84, then 85, whose keys wait for the reveal to finish. */
    static void ending() {
        Phone.screen(83);
        Phone.screen(84);
        Phone.screen(85);
        assertEquals(5, GameScreen.textLines.length);
        Phone.press(Phone.SELECT);
        Phone.waitFor("the reveal", () -> Phone.game.endingScreen.finished);
        assertEquals(85, GameScreen.screenState);
    }
}
