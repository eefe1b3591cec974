/*
 * Registers a message listener before the host starts, so every message text raised while running
 * is captured. Opening More games and confirming with left soft must end with the MIDlet destroyed
 * and the captured text ending with the upsell URL.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;
import main.GameMIDlet;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** Job 9: More Games opens the upsell URL through platformRequest, then the game quits. */
public class MoreGamesTest {
    @Test
    public void opensTheUrlAndQuits() throws Exception {
        final Vector requests = new Vector();
        Message.addListener((level, title, text, error) -> requests.addElement(text));
        Host.start(128, "Locale: en", "Wap-Type: 2", "Upsell-Enabled: true", "Upsell-URL: http://localhost/more");
        Host.toMainMenu();
        Host.press(Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE);
        assertEquals("the confirm page", 11, GameScreen.currentScreen);
        Host.press(Host.SOFT_LEFT);
        Host.waitFor("destroyed", () -> Host.quit() && (Boolean) Host.field(GameMIDlet.getInstance(), "destroyed"));
        assertTrue(requests.toString(), requests.toString().endsWith("URL: http://localhost/more]"));
    }
}
