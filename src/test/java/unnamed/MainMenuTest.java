/*
 * Walks the main menu with the upsell enabled and checks several behaviours: each label in order,
 * wrap-around in both directions, a held key moving the cursor only once, and the row scroll
 * offset. It then checks that opening Help and going back keeps the cursor on Help, before Play is
 * opened.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 5: the main menu's items, wrap-around, scrolling, select and back. */
public class MainMenuTest {
    /**
     * Reads the label under the cursor: the first entry's selected slot picks an item, and that
     * item's index is a string id for the canvas.
     */
    private static String selected() throws Exception {
        MenuList menu = Host.menu();
        return Host.canvas.getString(menu.items[menu.entries[0].selected].index);
    }

    @Test
    public void itemsWrapScrollSelectAndBack() throws Exception {
        Host.start(128, "Locale: en", "Wap-Type: 2", "Upsell-Enabled: true", "Upsell-URL: http://localhost/m");
        Host.toMainMenu();
        assertEquals("menus pace the loop at 70 ms", 70, Host.field(Host.canvas, "minDelay"));
        String[] expected = {"Play", "Sound on", "Help", "More games", "High scores", "About", "Exit"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], selected());
            Host.press(Host.DOWN);
        }
        assertEquals("down wraps to the top", "Play", selected());
        // The key is pressed and released by hand, with frames run between, so it is held for five
        // frames instead of tapped.
        Host.canvas.keyPressed(Host.DOWN);
        Host.frames(5);
        Host.canvas.keyReleased(Host.DOWN);
        Host.frames(2);
        assertEquals("a held key moves once", "Sound on", selected());
        Host.press(Host.UP);
        assertEquals(0, Host.menu().entries[0].scrollStart);
        Host.press(Host.UP);
        assertEquals("up wraps to the bottom", "Exit", selected());
        assertEquals("the rows scrolled to show it", 3, Host.menu().entries[0].scrollStart);
        assertTrue("arrows show", (Boolean) Host.field(Host.menu(), "arrowAbove"));

        // Four ups from Exit pass About, High scores and More games to reach Help.
        Host.press(Host.UP, Host.UP, Host.UP, Host.UP, Host.FIRE);
        assertEquals("Help opens", 2, GameScreen.currentScreen);
        Host.press(Host.SOFT_RIGHT);
        assertEquals("back to the menu", 0, GameScreen.currentScreen);
        assertEquals("at the same item", "Help", selected());
        Host.press(Host.UP, Host.UP, Host.FIRE);
        assertEquals("Play opens", 7, GameScreen.currentScreen);
    }
}
