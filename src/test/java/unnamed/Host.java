package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet in MicroEmulator's Headless launcher in this JVM (system class loader,
 * memory record store, a 128x160 screen) and drives it through the canvas's key events. Tests read
 * strings through GameEngine.getString: StringTable.get shares one buffer with the game's thread.
 */
public final class Host {
    /**
     * Negative codes for the game and soft keys; STAR and POUND are the chars '*' and '#'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7, STAR = 42, POUND = 35;

    public static MainCanvas canvas;

    /**
     * Starts the MIDlet with a descriptor of the given extra lines and waits for the first screen.
     */
    public static MainCanvas start(int width, String... jadLines) throws Exception {
        // A temporary descriptor, deleted when the JVM exits.
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        // The MIDlet-Version here is what About shows.
        out.write("MIDlet-1: Game,,main.GameMIDlet\nMIDlet-Name: Game\nMIDlet-Vendor: Test\n"
                + "MIDlet-Version: 1.2.3\n");
        for (String line : jadLines) {
            out.write(line + "\n");
        }
        out.close();
        // The screen is width by 160.
        final String[] args = {"--usesystemclassloader", "--resizableDevice", String.valueOf(width), "160",
                "--propertiesjad", jad.getPath(), "main.GameMIDlet"};
        // A daemon thread, so the emulator does not keep the JVM alive after the tests.
        Thread host = new Thread(() -> Headless.main(args));
        host.setDaemon(true);
        host.start();
        waitFor("the canvas", () -> MainCanvas.instance != null);
        canvas = MainCanvas.instance;
        return canvas;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        // Thirty seconds before the wait fails.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Checks every 10 ms.
            Thread.sleep(10);
        }
    }

    private static long frameTime() throws Exception {
        // lastFrameTime changes once a frame; frames counts on that.
        return (Long) field(canvas, "lastFrameTime");
    }

    /**
     * True once the game has quit and its loop has ended.
     */
    public static boolean quit() throws Exception {
        Field state = GameEngine.class.getDeclaredField("state");
        state.setAccessible(true);
        return state.getByte(null) == 4;
    }

    /**
     * Waits until the game loop has run the given number of frames, or has ended.
     */
    public static void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            final long last = frameTime();
            // Once the loop has ended lastFrameTime stops changing, so quit ends the wait instead
            // of a timeout.
            waitFor("a frame", () -> frameTime() != last || quit());
        }
    }

    /**
     * From the sound question to the title screen, with sound on or off.
     */
    public static void toTitle(boolean soundOn) throws Exception {
        waitFor("the sound question", () -> SplashScreen.state == 5);
        // The left soft key answers yes to sound, the right no.
        press(soundOn ? SOFT_LEFT : SOFT_RIGHT);
        waitFor("the title screen", () -> SplashScreen.state == 4);
    }

    public static void toMainMenu() throws Exception {
        toTitle(true);
        press(FIRE);
        // Stage 1 with screen 0 is the main menu.
        waitFor("the main menu", () -> canvas.sceneManager.getStage() == 1 && GameScreen.currentScreen == 0);
    }

    /**
     * From the main menu: Play, then the story game.
     */
    public static void startStory() throws Exception {
        // Fire on Play, then fire on the story game.
        press(FIRE, FIRE);
        waitFor("play", () -> canvas.sceneManager.getStage() == 2 && GameContext.phase == 4);
    }

    /**
     * Runs the distance past the three thresholds of the level being played.
     */
    public static void finishLevel() throws Exception {
        ActorManager board = board();
        PlayerState player = player();
        // With the game's health cheat nothing hits the player; a fall already under way ends first,
        // since its rewind would pull the distance back under the threshold.
        boolean cheat = GameScreen.healthCheat;
        GameScreen.healthCheat = true;
        waitFor("the player on a wall", () -> {
            // Phase 11 waits for the left soft key before play goes on.
            if (GameContext.phase == 11) {
                press(SOFT_LEFT);
            }
            return GameContext.phase == 4 && (player.data.kind == 0 || player.data.kind == 3);
        });
        for (int step = 0; step < 3; step++) {
            // Four rows of levelDetails per stage, with the threshold in column 2 of rows 0 to 2:
            // stage 1, step 2 reads row 6.
            int threshold = board.levelDetails[(board.stage << 2) + step][2];
            // Placed 5 short, so the game itself runs the distance past the threshold.
            board.pullUpPos = threshold - 5;
            // Done once the distance is past the threshold with the hold started, or once it falls
            // back under it.
            waitFor("the threshold", () -> board.pullUpPos < threshold - 5 || board.holdCounter > 0
                    && board.pullUpPos > threshold);
        }
        // Puts back the caller's cheat setting.
        GameScreen.healthCheat = cheat;
    }

    /**
     * Takes the player's last life and waits for the game-over screen and its right soft key.
     */
    public static void loseLastLife(int rightKey) throws Exception {
        player().lives = 1;
        // With one life left, this step back ends the game.
        player().stepBack();
        waitFor("game over", () -> GameContext.phase == 11 && GameContext.rightSoftKey == rightKey);
    }

    public static MenuList menu() throws Exception {
        return (MenuList) field(canvas.sceneManager.slots[1], "menu");
    }

    public static GameScene scene() {
        return (GameScene) canvas.sceneManager.slots[2];
    }

    public static PlayerState player() throws Exception {
        return (PlayerState) field(scene(), "player");
    }

    public static ActorManager board() throws Exception {
        return (ActorManager) field(scene(), "board");
    }

    /**
     * A field of the object or of a class above it, private or not.
     */
    public static Object field(Object owner, String name) throws Exception {
        // Walks up to Object and rethrows there if no class declares the field.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /**
     * Presses and releases each key, a frame apart, as a player would.
     */
    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            // Press and release land in different frames, with two frames after the release before
            // the next key.
            canvas.keyPressed(key);
            frames(1);
            canvas.keyReleased(key);
            frames(2);
        }
    }
}
