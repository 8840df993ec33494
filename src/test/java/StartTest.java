import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void logosThenIntroThenMenuWithDefaultSettings() {
        Phone.start();
        Phone.waitFor("the first logo", () -> GameScreen.screenState == 8);
        // The empty settings store gives the defaults.
        assertEquals(2, GameScreen.soundLevel);
        assertEquals(30, GameScreen.sleepMs);
        assertTrue(GameScreen.musicOn);
        // The first logo goes on by itself; any key skips the second.
        Phone.screen(9);
        Phone.press('0');
        Phone.screen(10);
        int tick = GameScreen.idleTick;
        Phone.waitFor("the intro to animate", () -> GameScreen.idleTick > tick + 2);
        assertEquals(10, GameScreen.screenState);
        Phone.press('#');
        Phone.screen(20);
        assertEquals(7, GameScreen.textLines.length);
        assertEquals(0, GameScreen.menuCursor);
    }
}
