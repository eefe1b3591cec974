/*
 * Starts with a descriptor listing two locales and checks the locale menu. Three presses leave the
 * cursor on the second entry, and fire loads that locale's string table before the logo shows.
 */
package unnamed;

import static org.junit.Assert.*;

import main.GameMIDlet;
import org.junit.Test;

/** Job 3: a locale menu from a list; up and down move, fire loads the chosen locale's strings. */
public class LocaleTest {
    @Test
    public void choosesALocaleFromTheList() throws Exception {
        Host.start(128, "Locale: en, fr,");
        Host.waitFor("the locale menu", () -> Host.canvas.sceneManager.getStage() == 0);
        assertEquals(1, SplashScreen.state);
        // The list ends with a comma, so the parsed ids hold a third, zero entry.
        assertArrayEquals("a trailing comma leaves an empty entry", new int[] {61, 62, 0}, GameMIDlet.localeIds);
        assertNull(GameMIDlet.locale);
        assertEquals("English", Host.canvas.getString(61));

        // Down, down, up from entry 0 ends on entry 1.
        Host.press(Host.DOWN, Host.DOWN, Host.UP);
        assertEquals(1, GameContext.menuSelection);
        Host.press(Host.FIRE);
        Host.waitFor("the logo", () -> SplashScreen.state == 2);
        assertEquals("the French table is loaded", "Anglais", Host.canvas.getString(61));
    }
}
