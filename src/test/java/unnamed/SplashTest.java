/*
 * Measures the logo from the first poll that sees state 2 until state 5, the sound question, and
 * requires at least 3500 ms. Left soft turns sound on and moves to the title in state 4, whose
 * prompt blinks as a frame counter changes; fire then opens the main menu at screen 0.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 4: the logo for 3.6 s, the sound question, the title screen, then the main menu. */
public class SplashTest {
    @Test
    public void logoSoundQuestionTitleAndMenu() throws Exception {
        Host.start(128, "Locale: en");
        Host.waitFor("the logo", () -> SplashScreen.state == 2);
        long shown = System.currentTimeMillis();
        Host.waitFor("the sound question", () -> SplashScreen.state == 5);
        assertTrue(System.currentTimeMillis() - shown >= 3500);

        Host.press(Host.SOFT_LEFT);
        assertTrue(MainCanvas.active);
        assertEquals("the menu offers to turn it off", 10, GameContext.soundLabel);
        assertEquals(4, SplashScreen.state);
        int blink = (Integer) Host.field(Host.canvas.sceneManager.slots[0], "frameCounter");
        Host.waitFor("the prompt blinks", () -> (Integer) Host.field(Host.canvas.sceneManager.slots[0], "frameCounter") != blink);

        Host.press(Host.FIRE);
        Host.waitFor("the main menu", () -> Host.canvas.sceneManager.getStage() == 1);
        assertEquals(0, GameScreen.currentScreen);
    }
}
