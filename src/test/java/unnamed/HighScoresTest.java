/*
 * Loses a story game with a bonus of 150 and goes to the table screen, 5. There the entry is
 * expected first in row 0 and marked blinking, RIGHT and LEFT switch GameContext.mode, and leaving
 * the table clears the pending highlight.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: the two tables, left and right switch them, the newest entry blinks after a game. */
public class HighScoresTest {
    @Test
    public void tablesSwitchAndTheNewEntryBlinks() throws Exception {
        Host.start(128, "Locale: en");
        Host.toMainMenu();
        Host.startStory();
        GameContext.bonus = 150;
        Host.loseLastLife(35);
        Host.press(Host.SOFT_RIGHT);
        Host.waitFor("the table", () -> Host.canvas.sceneManager.getStage() == 1 && GameScreen.currentScreen == 5);
        assertTrue(HighScoreScreen.highlightPending);
        StateSlot[][] scores = (StateSlot[][]) Host.field(((GameContext) BaseScreen.lock).highScores, "scores");
        assertEquals(150, scores[0][0].value);
        assertEquals("the blinking entry", StateSlot.flags, scores[0][0].mode);

        Host.press(Host.RIGHT);
        assertEquals(1, GameContext.mode);
        // On the second table the right soft key flag is expected to be set.
        assertTrue(GameScreen.softKeyRight);
        Host.press(Host.LEFT);
        assertEquals(0, GameContext.mode);
        Host.press(Host.SOFT_RIGHT);
        assertFalse(HighScoreScreen.highlightPending);
        assertEquals(0, GameScreen.currentScreen);
    }
}
