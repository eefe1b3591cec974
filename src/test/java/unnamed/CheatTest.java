/*
 * Drives the Play page with key presses. A code ending in 9 leaves cheats off, and 2708 turns them
 * on. Star and pound then pick a level and make the player untouchable, and fire starts play.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 10: on the Play page * 2 7 0 8 # turns cheats on; * picks the level, # the untouchable player. */
public class CheatTest {
    @Test
    public void codeLevelAndUntouchablePlayer() throws Exception {
        Host.start(128, "Locale: en");
        Host.toMainMenu();
        Host.press(Host.FIRE, Host.STAR, '2', '7', '0', '9', Host.POUND);
        assertFalse("a wrong code does nothing", GameScreen.cheatMode);
        Host.press(Host.SOFT_RIGHT, Host.FIRE, Host.STAR, '2', '7', '0', '8', Host.POUND);
        assertTrue(GameScreen.cheatMode);
        Host.press(Host.STAR);
        assertEquals(2, GameContext.cheatLevel);
        Host.press(Host.POUND);
        assertTrue(GameScreen.healthCheat);
        Rect r = new Rect();
        r.set(0, 0, 10, 10);
        // Even a rectangle tested against itself is expected not to intersect while the cheat
        // holds.
        assertFalse("nothing touches the player", ActorManager.intersects(r, r));

        assertEquals("the digits moved the menu back to Story", 0, Host.menu().entries[7].selected);
        Host.press(Host.FIRE);
        Host.waitFor("play", () -> Host.canvas.sceneManager.getStage() == 2 && GameContext.phase == 4);
        // cheatLevel 2 from the star press is expected as board stage 1.
        assertEquals("the chosen level", 1, Host.board().stage);
    }
}
