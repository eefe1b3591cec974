/*
 * Plays a story game with the in-game theme on, then calls the canvas's hideNotify and expects the
 * pause menu, phase 2, with no current player and the theme not started. After showNotify and 40
 * frames, play is expected to stay paused until FIRE returns it to phase 4.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;
import org.junit.Test;

/** Job 18: the host's hideNotify pauses play into the pause menu and stops the in-game theme. */
public class HostPauseTest {
    @Test
    public void hidePausesIntoTheMenuAndStopsSound() throws Exception {
        Host.start(128, "Locale: en", "IngameThemeSound: true");
        Host.toMainMenu();
        Host.startStory();
        Host.waitFor("the in-game theme", () -> SoundTest.playing(7) != null);
        Player theme = SoundTest.playing(7);

        Host.canvas.hideNotify();
        Host.waitFor("the pause menu", () -> GameContext.phase == 2);
        assertNull(Host.field(SoundTest.sound(), "currentPlayer"));
        assertNotEquals(Player.STARTED, theme.getState());

        Host.canvas.showNotify();
        Host.frames(40);
        assertEquals("resumed into the pause menu", 2, GameContext.phase);
        Host.press(Host.FIRE);
        assertEquals(4, GameContext.phase);
    }
}
