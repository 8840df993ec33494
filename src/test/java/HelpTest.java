/*
 * Opens help (30) with '3' and picks the third topic, a paged text screen (33) with five lines per
 * page, then turns a page with select. Topic '5' (35) opens on page 0, and the right soft key goes
 * back one level each time.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest {
    @Test
    public void topicsOpenPagesThatTurnWithSelect() {
        Phone.menu();
        Phone.press('3');
        Phone.screen(30);
        assertEquals(5, GameScreen.textLines.length);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phone.screen(33);
        MenuScreen help = Phone.game.textScreen;
        assertEquals(5, help.itemsPerPage);
        assertEquals((GameScreen.textLines.length + 4) / 5, help.pageCount);
        Phone.press(Phone.SELECT);
        Phone.waitFor("the next page", () -> help.pageIndex == 1);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.screen(30);
        Phone.press('5');
        Phone.screen(35);
        assertEquals(0, Phone.game.textScreen.pageIndex);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.screen(30);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.screen(20);
    }
}
