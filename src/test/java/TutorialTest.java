/*
 * Runs the tutorial. Row 1 of the new-game screen (21) opens intro pages (70), and select turns
 * through them to stage 71. Step 0 needs '2' on page 1 before its pages turn on. Step 1 ends once
 * all eight icons are hit, each by a key pressed while the turning player's frame points at it.
 * Step 2 then runs at difficulty 1, and the right soft key returns to screen 21.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest {
    @Test
    public void introPagesThenStepOneByHittingTheEightIcons() {
        Phone.menu();
        Phone.press('1');
        Phone.screen(21);
        Phone.press(Phone.DOWN, Phone.SELECT);
        Phone.screen(70);
        // pageCount - 1 selects reach the last intro page, and one more leaves for screen 71.
        for (int page = 1; page < Phone.game.textScreen.pageCount; page++) {
            Phone.press(Phone.SELECT);
        }
        Phone.press(Phone.SELECT);
        Phone.screen(71);
        TutorialScreen tutorial = Phone.game.stageScreen;
        assertEquals(0, tutorial.step);
        // Page 1 of step 0 waits for '1' (help) or '2' (go on); select does not turn it.
        Phone.press(Phone.SELECT, Phone.SELECT);
        Phone.waitFor("page 1", () -> tutorial.pageIndex == 1);
        Phone.press('2');
        Phone.waitFor("page 2", () -> tutorial.pageIndex == 2);
        // Select turns pages 3 up to pageCount, and the last press ends step 0.
        for (int page = 3; page <= tutorial.pageCount; page++) {
            Phone.press(Phone.SELECT);
        }
        Phone.waitFor("step 1", () -> tutorial.step == 1);
        // Each icon is hit by pressing select, or the 5 key for every other one, while the turning
        // player faces it.
        for (int presses = 0; tutorial.choice < 8; presses++) {
            assertTrue("8 icons hit in 16 presses", presses < 16);
            int choice = tutorial.choice;
            // Icon n faces frame n, or 8 - n when mirrored; for example, icon 3 faces frame 5 when
            // mirrored.
            Phone.waitFor("icon " + choice, () -> Phone.standing()
                    && GameScreen.frameIndex == (GameScreen.mirrored ? 8 - choice : choice));
            Phone.press(choice % 2 == 0 ? '5' : Phone.SELECT);
            // Waits until the press has taken effect, so the next round does not act on the same
            // standing frame.
            Phone.waitFor("the press", () -> !Phone.standing() || tutorial.choice != choice
                    || GameScreen.frameIndex != (GameScreen.mirrored ? 8 - choice : choice));
        }
        Phone.waitFor("step 2", () -> tutorial.step == 2);
        assertEquals(1, GameScreen.difficulty);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.screen(21);
    }
}
