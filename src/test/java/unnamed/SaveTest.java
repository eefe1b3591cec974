/*
 * Finishes level one with a 300 bonus, loses the last life and goes to the high-score table, then
 * adds a score of 70 in mode 1. The saved level, score and first unlock flag are then cleared, and
 * a new HighScoreScreen is built. It shows level 1, a score of 300, environment 0 unlocked, and
 * the top entry of both tables.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 16: progress, unlocked environments and both tables come back from the record store. */
public class SaveTest {
    @Test
    public void progressUnlocksAndTablesSurviveARestart() throws Exception {
        Host.start(128, "Locale: en");
        Host.toMainMenu();
        Host.startStory();
        GameContext.bonus = 300;
        Host.finishLevel();
        Host.waitFor("the interim screen", () -> GameContext.phase == 22);
        Host.press(Host.FIRE);
        Host.loseLastLife(35);
        Host.press(Host.SOFT_RIGHT);
        Host.waitFor("the table", () -> GameScreen.currentScreen == 5 && Host.canvas.sceneManager.getStage() == 1);
        GameContext game = (GameContext) BaseScreen.lock;
        // Mode 1 sends the inserted score to the second table, as scores[1][0] shows below.
        GameContext.mode = 1;
        game.highScores.insertScore(70, 1);

        // What a restart reads back.
        GameContext.level = 0;
        GameContext.savedScore = 0;
        GameContext.levelUnlocked[0] = false;
        HighScoreScreen loaded = new HighScoreScreen(Host.canvas, game);
        assertEquals(1, GameContext.level);
        assertEquals(300, GameContext.savedScore);
        assertTrue(GameContext.levelUnlocked[0]);
        assertFalse(GameContext.levelUnlocked[1]);
        StateSlot[][] scores = (StateSlot[][]) Host.field(loaded, "scores");
        assertEquals(300, scores[0][0].value);
        assertEquals("Player 1", scores[0][0].label);
        assertEquals(70, scores[1][0].value);
    }
}
