/*
 * Reads the canvas's sound overlay by reflection to see which slot is playing: slot 0 at the
 * title, 6 at game over, and 5 when the last stage is finished. Down and fire on the main menu
 * turn sound off, which clears the current player, and a later game over then starts none.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;
import org.junit.Test;

/** Job 17: the title theme and the game-over and level-complete pieces play; sound off keeps quiet. */
public class SoundTest {
    static Object sound() throws Exception {
        return Host.field(Host.canvas, "overlay");
    }

    /** The player of the slot that plays now, or null. */
    static Player playing(int slot) throws Exception {
        Player player = (Player) Host.field(sound(), "currentPlayer");
        // A player counts only when it is in the STARTED state and belongs to the slot asked for,
        // so a stopped player, or one from another slot, gives null.
        boolean started = player != null && player.getState() == Player.STARTED;
        return started && (Integer) Host.field(sound(), "currentSlot") == slot ? player : null;
    }

    @Test
    public void piecesPlayAndSoundOffIsQuiet() throws Exception {
        Host.start(128, "Locale: en", "IngameThemeSound: false");
        Host.toTitle(true);
        Host.waitFor("the title theme", () -> playing(0) != null);
        assertSame(((Player[]) Host.field(sound(), "players"))[0], playing(0));
        Host.press(Host.FIRE);
        Host.startStory();
        Host.loseLastLife(6);
        Host.waitFor("the game-over piece", () -> playing(6) != null);
        Host.press(Host.SOFT_LEFT);
        // Setting stage 2 makes the next finish complete the game.
        Host.board().stage = 2;
        Host.finishLevel();
        Host.waitFor("the level-complete piece", () -> playing(5) != null);
        Host.press(Host.FIRE);
        Host.waitFor("the main menu", () -> Host.canvas.sceneManager.getStage() == 1);

        Host.press(Host.DOWN, Host.FIRE);
        assertFalse(MainCanvas.active);
        assertNull("sound off stops the theme", Host.field(sound(), "currentPlayer"));
        Host.press(Host.UP);
        Host.startStory();
        Host.loseLastLife(6);
        Host.frames(10);
        assertNull(Host.field(sound(), "currentPlayer"));
    }
}
