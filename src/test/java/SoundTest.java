/*
 * Follows the music through the screens. The intro track (1) plays on screen 10 and its player is
 * closed by the menu, and the story track (2) plays on screen 22. Hiding the canvas behind a Form
 * drops the story player back to REALIZED. Once in play, the third track starts and all six
 * players are at least realized.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {
    @Test
    public void screensStartTheirTracksAndStopThemWhenLeft() {
        Phone.start();
        Phone.screen(10);
        Phone.waitFor("the intro track", () -> playing(1));
        Player intro = GameScreen.currentPlayer;
        Phone.press(Phone.SELECT);
        Phone.screen(20);
        assertEquals(Player.CLOSED, intro.getState());
        Phone.press('1');
        Phone.screen(21);
        Phone.press(Phone.SELECT);
        Phone.screen(22);
        Phone.waitFor("the story track", () -> playing(2));
        // The phone hides the canvas, as for a call: the looping track stops until a screen queues
        // another.
        Player story = GameScreen.currentPlayer;
        Phone.midlet.display.setCurrent(new Form("call"));
        // Stopping a started player returns it to REALIZED, so this state shows the track stopped
        // without being closed.
        Phone.waitFor("the track to stop", () -> story.getState() == Player.REALIZED);
        Phone.midlet.display.setCurrent(Phone.game);
        Phone.press(Phone.SELECT);
        Phone.screen(80);
        Phone.waitFor("the first in-game track", () -> playing(3));
        assertEquals(6, GameScreen.players.length);
        for (Player player : GameScreen.players) {
            // Player states rise from UNREALIZED through REALIZED and PREFETCHED to STARTED, so >=
            // REALIZED accepts any player that is ready or playing.
            assertTrue(player.getState() >= Player.REALIZED);
        }
    }

    static boolean playing(int track) {
        return GameScreen.savedSound == track && GameScreen.currentPlayer != null
                && GameScreen.currentPlayer.getState() == Player.STARTED;
    }
}
