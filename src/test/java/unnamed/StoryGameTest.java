/*
 * Plays story mode end to end: items fall and the distance grows, and fire jumps to the other
 * wall. Caught items add to the bonus, and enough catches start a flight that ends on its own.
 * Three finished levels unlock environments and reach the end phase 10, and the final score heads
 * the story table.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 11: jumps, falling items, pickups toward a flight, the distance, three levels, the score. */
public class StoryGameTest {
    /** Puts an item on the player each time the player jumps, until done holds. */
    private static void catchItems(Host.Condition done) throws Exception {
        // Each poll acts by state: at phase 11, left soft continues; on a wall (kind 0 or 3), fire
        // jumps; mid-jump (kind 1 or 4), item 0 is placed at the player's scratch point. One frame
        // then runs.
        ActorManager board = Host.board();
        PlayerState player = Host.player();
        Host.waitFor("catches", () -> {
            if (GameContext.phase == 11) {
                Host.press(Host.SOFT_LEFT);
            } else if (player.data.kind == 0 || player.data.kind == 3) {
                Host.press(Host.FIRE);
            } else if (player.data.kind == 1 || player.data.kind == 4) {
                // Item 0 is reused as kind 0, made active and sized 10 by 10 at the scratch point,
                // so the next frame counts it as caught.
                board.items[0].kind = 0;
                board.items[0].active = true;
                board.items[0].pos.set(player.data.scratch.x, player.data.scratch.y, 10, 10);
            }
            Host.frames(1);
            return done.holds();
        });
    }

    @Test
    public void jumpsCatchesFliesAndFinishesThreeLevels() throws Exception {
        Host.start(128, "Locale: en");
        Host.toMainMenu();
        Host.startStory();
        ActorManager board = Host.board();
        PlayerState player = Host.player();
        assertEquals(0, board.stage);
        assertEquals("play paces the loop at 37 ms", 37, Host.field(Host.canvas, "minDelay"));
        int y = board.items[0].pos.y;
        int distance = board.pullUpPos;
        Host.frames(4);
        assertTrue("items fall", board.items[0].pos.y > y);
        assertTrue("the distance runs", board.pullUpPos > distance);
        Host.press(Host.FIRE);
        assertEquals("fire jumps", 1, player.data.kind);
        Host.waitFor("the other wall", () -> player.data.kind == 3);

        catchItems(() -> board.hitsCount[0].count > 0);
        assertTrue("a catch is worth 50", GameContext.bonus >= 50);
        // With the count one short of bonusCount, the next catch starts the flight, which resets
        // the count to 0.
        board.hitsCount[0].count = GameConstants.bonusCount - 1;
        catchItems(() -> player.fastMode);
        assertEquals("the third catch starts a flight", 0, board.hitsCount[0].count);
        Host.waitFor("the flight ends", () -> !player.fastMode);

        Host.finishLevel();
        Host.waitFor("the interim screen", () -> GameContext.phase == 22);
        assertTrue(GameContext.levelUnlocked[0]);
        assertEquals(1, board.stage);
        Host.press(Host.FIRE);
        assertEquals(4, GameContext.phase);
        Host.finishLevel();
        Host.waitFor("the interim screen", () -> GameContext.phase == 22);
        Host.press(Host.FIRE);
        Host.finishLevel();
        Host.waitFor("the end of the game", () -> GameContext.phase == 10);
        assertTrue(GameContext.levelUnlocked[2]);
        // Read before fire, since it is compared with the story table's top entry afterwards.
        int score = GameContext.score;
        assertTrue("the catches are in the score", score >= 100);
        Host.press(Host.FIRE);
        Host.waitFor("the story table", () -> Host.canvas.sceneManager.getStage() == 1 && GameScreen.currentScreen == 5);
        StateSlot[][] scores = (StateSlot[][]) Host.field(((GameContext) BaseScreen.lock).highScores, "scores");
        assertEquals(score, scores[0][0].value);
    }
}
