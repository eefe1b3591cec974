/*
 * Opens Help, screen 2, where more lines are wrapped than fit, and checks that each DOWN and UP
 * moves the text by one lineHeight. It then opens About, screen 3, whose text is expected to begin
 * with the descriptor's title and the MIDlet-Version that Host writes.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 6: Help and About show wrapped text that scrolls by lines; About names title and version. */
public class HelpAboutTest {
    @Test
    public void helpScrollsAndAboutNamesTitleAndVersion() throws Exception {
        Host.start(128, "Locale: en", "AboutGameTitle: Wall Game");
        Host.toMainMenu();
        assertEquals("no More Games without the descriptor's upsell", 6, Host.menu().entries[0].count);
        Host.press(Host.DOWN, Host.DOWN, Host.FIRE);
        assertEquals(2, GameScreen.currentScreen);
        ScrollText text = Host.canvas.camera;
        TextBlock lines = (TextBlock) Host.field(text, "lineBuffer");
        assertTrue(lines.getLineCount() > (Integer) Host.field(text, "visibleRows"));
        Host.press(Host.DOWN, Host.DOWN);
        // scrollOffset falls by one lineHeight per DOWN: two DOWNs give -2 lineHeight, and one UP
        // brings it back to -1.
        assertEquals(-2 * GameContext.lineHeight, Host.field(text, "scrollOffset"));
        Host.press(Host.UP);
        assertEquals(-GameContext.lineHeight, Host.field(text, "scrollOffset"));

        Host.press(Host.SOFT_RIGHT, Host.DOWN, Host.DOWN, Host.FIRE);
        assertEquals(3, GameScreen.currentScreen);
        String about = (String) Host.field(Host.field(Host.canvas.camera, "lineBuffer"), "lines").toString();
        assertTrue(about, about.startsWith("[Wall Game, Version 1.2.3"));
    }
}
