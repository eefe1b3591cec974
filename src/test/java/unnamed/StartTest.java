/*
 * Starts with a full descriptor and waits for the splash stage. It then checks that loading has
 * ended, that the loading counter reached 25, and that each descriptor value landed in its MIDlet
 * field.
 */
package unnamed;

import static org.junit.Assert.*;

import main.GameMIDlet;
import org.junit.Test;

/** Job 1: the host starts the MIDlet, the descriptor is read and the loading bar fills. */
public class StartTest {
    @Test
    public void startsReadsTheDescriptorAndLoadsOver25Frames() throws Exception {
        Host.start(128, "Locale: en", "Wap-Type: 2", "Upsell-URL: http://localhost/games",
                "Upsell-Enabled: true", "MoreGameName: get MORE games", "AboutGameTitle: Wall Game",
                "ApacChanges: true", "IngameThemeSound: true");
        Host.waitFor("the splash", () -> Host.canvas.sceneManager.getStage() == 0);
        assertFalse((Boolean) Host.field(Host.canvas, "loading"));
        // While loading, GameContext.score serves as the loading counter and ends at 25.
        assertEquals("the loading counter", 25, GameContext.score);
        assertEquals("en", GameMIDlet.locale);
        assertTrue(GameMIDlet.moreGamesEnabled);
        assertEquals("http://localhost/games", GameMIDlet.upsellUrl);
        assertEquals("a case-blind name match picks its label", 82, GameMIDlet.moreGamesKey);
        assertEquals("Wall Game", GameMIDlet.aboutTitle);
        assertEquals("1.2.3", GameMIDlet.version);
        assertTrue(GameMIDlet.apacChanges);
        assertEquals(112, LayoutConfig.menuHeight);
        assertTrue(GameMIDlet.ingameThemeSound);
        assertEquals("the splash begins with the logo", 2, SplashScreen.state);
    }
}
