/*
 * Plays one story game through Host and checks the life rules in order on the same player: a step
 * back costs one life and reaches phase 11, where left soft resumes at phase 4. After the last
 * life, left soft refills the lives, while right soft returns to the main menu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 14: a fall costs a life; with none left, retry, or the menu when the score is 0. */
public class LivesTest {
    @Test
    public void fallLosesALifeGameOverRetriesOrLeaves() throws Exception {
        Host.start(128, "Locale: en");
        Host.toMainMenu();
        Host.startStory();
        PlayerState player = Host.player();
        player.stepBack();
        Host.waitFor("the lives screen", () -> GameContext.phase == 11);
        assertEquals(GameConstants.startLives - 1, player.lives);
        Host.press(Host.SOFT_LEFT);
        assertEquals("continue", 4, GameContext.phase);
        assertEquals(0, player.data.kind);

        Host.loseLastLife(6);
        assertEquals(0, player.lives);
        Host.press(Host.SOFT_LEFT);
        assertEquals("retry", 4, GameContext.phase);
        assertEquals(GameConstants.startLives, player.lives);

        Host.loseLastLife(6);
        Host.press(Host.SOFT_RIGHT);
        Host.waitFor("the main menu", () -> Host.canvas.sceneManager.getStage() == 1 && GameScreen.currentScreen == 0);
    }
}
