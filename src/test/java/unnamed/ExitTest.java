/*
 * Opens the exit confirmation, screen 4, from the main menu. The right soft key returns to screen
 * 0, and after FIRE reopens the confirmation the left soft key ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import main.GameMIDlet;
import org.junit.Test;

/** Job 8: Exit asks to confirm; no goes back, yes destroys the MIDlet. */
public class ExitTest {
    @Test
    public void noGoesBackYesDestroys() throws Exception {
        Host.start(128, "Locale: en");
        Host.toMainMenu();
        Host.press(Host.UP, Host.FIRE);
        assertEquals(4, GameScreen.currentScreen);
        Host.press(Host.SOFT_RIGHT);
        assertEquals(0, GameScreen.currentScreen);
        Host.press(Host.FIRE);
        Host.press(Host.SOFT_LEFT);
        Host.waitFor("destroyed", () -> Host.quit() && (Boolean) Host.field(GameMIDlet.getInstance(), "destroyed"));
        // Ending the game is also expected to close the sound handler's tone player.
        assertEquals("the sound device is let go", Player.CLOSED, ((Player) Host.field(Host.canvas.handler, "tonePlayer")).getState());
    }
}
