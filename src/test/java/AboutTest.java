/*
 * Drives the about screen (60) from the menu with '6' and back to the menu (20), once by the right
 * soft key and once by select.
 */
import org.junit.Test;

public class AboutTest {
    @Test
    public void aboutReturnsToTheMenu() {
        Phone.menu();
        Phone.press('6');
        Phone.screen(60);
        Phone.press('8');
        Phone.press(Phone.SOFT_RIGHT);
        Phone.screen(20);
        Phone.press(Phone.SELECT);
        Phone.screen(60);
        Phone.press(Phone.SELECT);
        Phone.screen(20);
    }
}
