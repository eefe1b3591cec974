/*
 * From the main menu, Play, DOWN and FIRE reach screen 10, where a locked row leaves both the
 * screen and the stage unchanged. Unlocking the row through GameContext.levelUnlocked[1] lets FIRE
 * start mode 1 at stage 1. The bonus of the lost game is then expected in the second score table.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 12: locked environments are marked and refused; an unlocked one plays, its bonus is the score. */
public class EnvironmentTest {
    @Test
    public void lockedRefusedUnlockedPlaysIntoTheSecondTable() throws Exception {
        Host.start(128, "Locale: en");
        Host.toMainMenu();
        Host.press(Host.FIRE, Host.DOWN, Host.FIRE);
        assertEquals(10, GameScreen.currentScreen);
        Host.press(Host.DOWN, Host.FIRE);
        assertEquals("a locked row is refused", 10, GameScreen.currentScreen);
        assertEquals(1, Host.canvas.sceneManager.getStage());

        GameContext.levelUnlocked[1] = true;
        Host.press(Host.FIRE);
        Host.waitFor("play", () -> Host.canvas.sceneManager.getStage() == 2 && GameContext.phase == 4);
        assertEquals(1, GameContext.currentMode);
        assertEquals(1, Host.board().stage);
        GameContext.bonus = 120;
        Host.loseLastLife(35);
        assertEquals("the run's bonus", 120, GameContext.score);
        Host.press(Host.SOFT_RIGHT);
        Host.waitFor("the table", () -> Host.canvas.sceneManager.getStage() == 1 && GameScreen.currentScreen == 5);
        // Scores are read from the shared GameContext by reflection: row 0 is expected empty and
        // row 1 to hold 120.
        StateSlot[][] scores = (StateSlot[][]) Host.field(((GameContext) BaseScreen.lock).highScores, "scores");
        assertNull(scores[0][0]);
        assertEquals(120, scores[1][0].value);
    }
}
