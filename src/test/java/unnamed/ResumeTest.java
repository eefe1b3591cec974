/*
 * Clears level one with a bonus of 200, quits, and then starts a story game twice more; each time,
 * phase 12 asks whether to resume. Left soft resumes at stage 1 with the saved score. Right soft
 * starts at stage 0 with no score and sets the first save value to 0.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 15: with saved progress a new story game offers to resume; no starts fresh and clears it. */
public class ResumeTest {
    private static void quitToMenu() throws Exception {
        // Pause, up to Quit, fire, then left soft to confirm, as in the pause menu.
        Host.press(Host.SOFT_LEFT, Host.UP, Host.FIRE, Host.SOFT_LEFT);
        Host.waitFor("the main menu", () -> Host.canvas.sceneManager.getStage() == 1 && GameScreen.currentScreen == 0);
    }

    @Test
    public void resumesAtTheSavedLevelOrStartsFresh() throws Exception {
        Host.start(128, "Locale: en");
        Host.toMainMenu();
        Host.startStory();
        GameContext.bonus = 200;
        Host.finishLevel();
        Host.waitFor("the interim screen", () -> GameContext.phase == 22);
        Host.press(Host.FIRE);
        quitToMenu();

        // The first fire opens Play; the second picks its first item.
        Host.press(Host.FIRE, Host.FIRE);
        Host.waitFor("the resume question", () -> GameContext.phase == 12);
        assertEquals(1, Host.board().stage);
        assertEquals(200, GameContext.score);
        Host.press(Host.SOFT_LEFT);
        assertEquals(4, GameContext.phase);
        assertEquals(1, Host.board().stage);
        quitToMenu();

        Host.press(Host.FIRE, Host.FIRE);
        Host.waitFor("the resume question", () -> GameContext.phase == 12);
        Host.press(Host.SOFT_RIGHT);
        assertEquals(4, GameContext.phase);
        assertEquals(0, Host.board().stage);
        assertEquals(0, GameContext.score);
        assertEquals("the saved level is cleared", 0, GameEngine.readSaveData()[0]);
    }
}
