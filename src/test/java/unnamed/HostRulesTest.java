/*
 * Checks the rules the gameplay tests build on against one emulator host started for the whole
 * class. The rules cover descriptor locales and upsell, menu wrapping, score insertion and saving,
 * flights, board items, clipped RGB drawing and a collision case. No test presses keys, and most
 * build their own objects on the host, so static state such as GameContext.levelUnlocked is shared
 * between them.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on that need MIDP from a running host. */
public class HostRulesTest {
    @BeforeClass
    public static void host() throws Exception {
        // The uppercase TRUE is the upsell value the descriptor test expects to be refused.
        Host.start(128, "Locale: multi", "Wap-Type: 2", "Upsell-URL: http://localhost/m", "Upsell-Enabled: TRUE");
        Host.waitFor("the locale menu", () -> Host.canvas.sceneManager.getStage() == 0);
    }

    @Test
    public void descriptorLocalesAndUpsell() {
        assertArrayEquals(new int[] {61, 62, 63, 64, 65, 66}, GameMIDlet.localeIds);
        // Each id is (file << 10) | entry in file 1: 1024 is entry 0 and 1027 entry 3, so locales
        // 2 and 3, and also 4 and 5, read swapped entries.
        int[] tables = {1024, 1025, 1027, 1026, 1029, 1028};
        for (int i = 0; i < tables.length; i++) {
            assertEquals(tables[i], GameMIDlet.getLocaleResourceId(i));
        }
        assertFalse("only a lowercase true enables upsell", GameMIDlet.moreGamesEnabled);
        assertEquals(16, GameMIDlet.moreGamesKey);
    }

    @Test
    public void menuSelectionWrapsAndScrolls() {
        MenuList menu = new MenuList(3);
        menu.setEntryCount(2);
        menu.computeLayout(5);
        int[] ids = {12, -1, 13, 14, 15};
        // Packing drops the -1 id together with its target, so items 12, 13, 14 and 15 carry
        // targets 7, 8, -1 and 9; of the 5 items given, 4 remain.
        menu.setEntryItems(1, ids, new int[] {7, -1, 8, -1, 9}, -1, 5, 4, 0, 0, 1);
        menu.showEntries(1, ids, 5);
        assertEquals("the -1 id is packed out", 4, menu.entries[1].count);
        assertEquals(14, menu.items[2].index);
        menu.selectNext(1);
        menu.selectNext(1);
        menu.selectNext(1);
        assertEquals(3, menu.entries[1].selected);
        assertEquals("scrolled by one", 1, menu.entries[1].scrollStart);
        menu.selectNext(1);
        assertEquals("wraps to the top", 0, menu.entries[1].selected);
        assertEquals(0, menu.entries[1].scrollStart);
        menu.selectPrevious(1);
        assertEquals("wraps to the bottom", 3, menu.entries[1].selected);
        assertEquals(1, menu.entries[1].scrollStart);
        // Selection 3 is item 15, whose target is 9. Selection 2 is item 14, whose -1 target makes
        // getValue fall back to the page's value, 4.
        assertEquals("the item's target first", 9, menu.getValue(1));
        menu.selectPrevious(1);
        assertEquals("then the page's", 4, menu.getValue(1));
        assertEquals(0, menu.getSecondary(1));
        assertFalse(menu.hasSecondary(0));
    }

    @Test
    public void scoresInsertSortAndRoundTrip() throws Exception {
        GameContext game = (GameContext) BaseScreen.lock;
        HighScoreScreen table = game.highScores;
        table.insertScore(100, 1);
        table.insertScore(300, 1);
        table.insertScore(200, 1);
        HighScoreScreen.highlightPending = false;
        // With 300, 200 and 100 already held, 50 ranks below all three and is dropped.
        table.insertScore(50, 1);
        assertFalse("a score that does not qualify blinks no entry", HighScoreScreen.highlightPending);
        StateSlot[][] scores = (StateSlot[][]) Host.field(table, "scores");
        assertEquals(300, scores[1][0].value);
        assertEquals(200, scores[1][1].value);
        assertEquals("not beaten", 100, scores[1][2].value);
        table.insertScore(250, 1);
        assertEquals(250, scores[1][1].value);
        assertEquals(200, scores[1][2].value);
        assertEquals("the new entry blinks", StateSlot.flags, scores[1][1].mode);
        assertNull(scores[0][0]);

        // The unlock flag is true only while saving. Finding it true again after a new screen
        // loads shows that it was saved and read back along with the scores.
        GameContext.levelUnlocked[2] = true;
        table.saveScores();
        GameContext.levelUnlocked[2] = false;
        StateSlot[][] loaded = (StateSlot[][]) Host.field(new HighScoreScreen(Host.canvas, game), "scores");
        assertTrue(GameContext.levelUnlocked[2]);
        for (int i = 0; i < 3; i++) {
            assertEquals(scores[1][i].value, loaded[1][i].value);
            assertEquals(scores[1][i].label, loaded[1][i].label);
        }
        assertNull(loaded[0][0]);
    }

    @Test
    public void flightsLoadTheirScenesAndReturnToTheWall() {
        PlayerState player = new PlayerState(Host.canvas);
        player.initRenderer();
        // From kind 3 with argument 2 the player enters flight kind 6 in fast mode, with its first
        // layer ending at 30.
        player.startTransition(3, 2);
        assertEquals(6, player.data.kind);
        assertTrue(player.fastMode);
        assertEquals(30, player.renderer.layers[0].endTime);
        player.startTransition(1, 0);
        assertEquals("started from kind 6", 6, player.prevState);
        assertEquals(8, player.data.kind);
        assertEquals(5, player.data.scratch.x - player.data.pos.x);
        // prevState 4 and a timer one past hitStun make the next updateTransition end the flight.
        // That leaves fast mode and reloads the player's three-frame scene.
        player.prevState = 4;
        player.timer = GameConstants.hitStun + 1;
        player.updateTransition();
        assertFalse(player.fastMode);
        assertEquals("back on the left wall", 0, player.data.kind);
        assertEquals("the player's own scene again", 3, player.renderer.frameCount);
    }

    @Test
    public void kindThreeItemSlidesOffAfterItsPauseAndTheNextSpawns() {
        ActorManager board = new ActorManager();
        board.setGame(new PlayerState(Host.canvas));
        board.loadResources();
        // loadLevel repeats until the first item is of kind 3, the kind this test needs.
        do {
            board.loadLevel();
        } while (board.items[0].kind != 3);
        Graphics g = Image.createImage(128, 160).getGraphics();
        boolean paused = false;
        // A frame as GameScene runs it with no keys: draw, update and advance, a spawn when empty.
        for (int frame = 0; frame < 200 && !(paused && board.items[0].pos.y < 0); frame++) {
            board.draw(g);
            board.update();
            board.advance();
            if (board.activeCount == 0) {
                board.loadLevel();
            }
            // An item score of 2 marks its pause. The loop ends once the item has paused and then
            // moved above the screen, or after 200 frames.
            paused |= board.items[0].score == 2;
        }
        assertTrue("the kind-3 item pauses", paused);
        assertTrue("then it slides off and the next item spawns above the screen", board.items[0].pos.y < 0);
    }

    @Test
    public void aThrowAtAFallingPlayerLeavesThePlayerWhereItIs() {
        PlayerState player = new PlayerState(Host.canvas);
        ActorManager board = new ActorManager();
        board.setGame(player);
        board.loadResources();
        do {
            board.loadLevel();
        } while (board.items[0].kind != 2);
        // Kind 10 at 40, 60 puts the player in a fall. The item placed 100 above it is expected to
        // throw on a single draw while the player's position stays unchanged.
        player.setStateAt((byte) 10, 40, 60);
        board.items[0].pos.y = 60 - 100;
        board.draw(Image.createImage(128, 160).getGraphics());
        assertTrue("the item throws", board.items[0].hit);
        assertEquals(40, player.data.pos.x);
        assertEquals(60, player.data.pos.y);
    }

    @Test
    public void rgbDrawnFromLeftOfTheClipKeepsTheCallersOffset() {
        Image image = Image.createImage(4, 1);
        Graphics g = image.getGraphics();
        int[] data = {0xff000000, 0xff0000ff, 0xff00ff00, 0xffff0000, 0xffffffff, 0, 0, 0};
        // x -2 puts two of the four pixels after offset 1 left of the clip, so x 0 is expected to
        // show the third of them, data[3], 0xffff0000.
        GameEngine.drawRgbClipped(g, data, 1, 4, -2, 0, 4, 1);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals("the third of the four pixels after the offset", 0xffff0000, pixel[0]);
    }

    @Test
    public void aFlightTouchingAStageOneKindTwoItemsPrimaryPartOnlyStepsBack() throws Exception {
        GameScene scene = new GameScene();
        ActorManager board = (ActorManager) Host.field(scene, "board");
        PlayerState player = (PlayerState) Host.field(scene, "player");
        board.loadResources();
        board.stage = 1;
        board.loadLevel();
        player.initRenderer();
        player.startTransition(3, 1);
        player.drawState(player.data.kind);
        Level item = board.items[0];
        item.kind = 2;
        item.active = true;
        item.animating = false;
        item.dir = false;
        item.frame = 0;
        // The part read from animItems is placed exactly on the player's scratch point.
        GlyphMetrics part = board.animItems.layers[2].layers[0].parts[1];
        item.pos.x = player.data.scratch.x - part.x;
        item.pos.y = player.data.scratch.y - part.y;
        GameContext.bonus = 0;
        byte phase = GameContext.phase;
        // updateEntities is private and reached by reflection. phase is static and shared with the
        // host's game, so it is forced to 4 for the call and restored afterwards.
        GameContext.phase = 4;
        Method update = GameScene.class.getDeclaredMethod("updateEntities");
        update.setAccessible(true);
        update.invoke(scene);
        GameContext.phase = phase;
        assertTrue("the item is not taken", item.active);
        assertEquals("nor scored", 0, GameContext.bonus);
    }
}
