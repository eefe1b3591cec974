/*
 * In a story game, left soft pauses at phase 2 with four labelled items, and fire on the first
 * resumes at phase 4. Left soft, up and fire then reach the Quit confirm page 3; right soft
 * declines back to page 0, and fire followed by left soft confirms and returns to the main menu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 13: left soft in play opens Resume, Sound, Help, Quit; Quit confirms back to the main menu. */
public class PauseMenuTest {
    @Test
    public void resumeAndQuitWithConfirm() throws Exception {
        Host.start(128, "Locale: en");
        Host.toMainMenu();
        Host.startStory();
        MenuList menu = (MenuList) Host.field(Host.scene(), "menu");
        Host.press(Host.SOFT_LEFT);
        assertEquals(2, GameContext.phase);
        String[] labels = {"Resume", "Sound on", "Help", "Quit"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], Host.canvas.getString(menu.items[i].index));
        }
        Host.press(Host.FIRE);
        assertEquals("resumed", 4, GameContext.phase);

        // Up from Resume wraps to Quit, the last item.
        Host.press(Host.SOFT_LEFT, Host.UP, Host.FIRE);
        assertEquals("the confirm page", 3, Host.field(Host.scene(), "menuPage"));
        Host.press(Host.SOFT_RIGHT);
        assertEquals("no goes back", 0, Host.field(Host.scene(), "menuPage"));
        // Fire picks Quit again, since the cursor is still on it, and left soft confirms.
        Host.press(Host.FIRE, Host.SOFT_LEFT);
        Host.waitFor("the main menu", () -> Host.canvas.sceneManager.getStage() == 1 && GameScreen.currentScreen == 0);
    }
}
