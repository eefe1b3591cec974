package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 11: jumps, falling items, pickups toward a flight, the distance, three levels, the score. */
public class StoryGameTest {
    /** Puts the item on the player while the player jumps, until the catch counts. */
    private static void catchItem(int bonus) throws Exception {
        ActorManager board = Host.board();
        PlayerState player = Host.player();
        while (GameContext.int3 < bonus) {
            if (player.data.kind == 0 || player.data.kind == 3) {
                Host.press(Host.FIRE);
            }
            board.items[0].kind = 0;
            board.items[0].active = true;
            board.items[0].pos.set(player.data.scratch.x, player.data.scratch.y, 10, 10);
            Host.frames(1);
        }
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
        assertTrue("the distance runs", board.pullUpPos >= distance + 4 * GameConstants.targetFps);
        Host.press(Host.FIRE);
        assertEquals("fire jumps", 1, player.data.kind);
        Host.waitFor("the other wall", () -> player.data.kind == 3);

        catchItem(50);
        assertEquals(1, board.hitsCount[0].count);
        board.hitsCount[0].count = 2;
        catchItem(100);
        assertEquals("the third catch starts a flight", 0, board.hitsCount[0].count);
        assertTrue(player.fastMode);
        Host.waitFor("the flight ends", () -> !player.fastMode);

        Host.finishLevel();
        Host.waitFor("the interim screen", () -> GameContext.byte3 == 22);
        assertTrue(GameContext.levelUnlocked[0]);
        assertEquals(1, board.stage);
        Host.press(Host.FIRE);
        assertEquals(4, GameContext.byte3);
        Host.finishLevel();
        Host.waitFor("the interim screen", () -> GameContext.byte3 == 22);
        Host.press(Host.FIRE);
        Host.finishLevel();
        Host.waitFor("the end of the game", () -> GameContext.byte3 == 10);
        assertTrue(GameContext.levelUnlocked[2]);
        int score = GameContext.score;
        assertTrue("the catches are in the score", score >= 100);
        Host.press(Host.FIRE);
        Host.waitFor("the story table", () -> Host.canvas.sceneManager.getStage() == 1 && GameScreen.currentScreen == 5);
        StateSlot[][] scores = (StateSlot[][]) Host.field(((GameContext) BaseScreen.lock).highScores, "scores");
        assertEquals(score, scores[0][0].value);
    }
}
