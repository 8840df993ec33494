/*
 * Selects the last menu row, reached by wrapping up from row 0, and waits until the emulator no
 * longer reports this MIDlet as current.
 */
import static org.junit.Assert.assertSame;

import org.microemu.MIDletBridge;
import org.junit.Test;

public class ExitTest {
    @Test
    public void lastMenuRowEndsTheMidlet() {
        Phone.menu();
        assertSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
        Phone.press(Phone.UP, Phone.SELECT);
        Phone.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    }
}
