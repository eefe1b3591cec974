/*
 * Drives the game screen on a display exactly 128 pixels wide. render spreads startup over frames,
 * using GameContext.score as a load step counter: it creates the scene Animator, glyph tables,
 * font, overlay and screens, and draws a progress bar. Once loaded is set, render hands drawing to
 * sceneManager, and update turns held and tapped key codes into flags that it sets or clears on
 * sceneManager. When the width is not 128, both methods switch to a rotate message, and
 * notifyState reports each change. onEvent calls restart or step on the scene manager, and
 * sendInput forwards keys to a SoundPlayer overlay created on demand.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends GameEngine {

    /**
     * Created as a SoundPlayer by initOverlay, either at load step 8 or on the first sendInput; it
     * is null until then, so every use checks it first.
     */
    private Controller overlay;
    /**
     * Created at load step 6; while it is null, the rotate message uses fixed text instead of the
     * string table.
     */
    public static GlyphFont loader;
    /**
     * Created at load step 4 and started at step 11; before that it is null.
     */
    public Animator sceneManager;
    private GameContext world;

    /**
     * Set at load step 11; until then update ignores input and render does not draw the scene.
     */
    private boolean loaded;
    /**
     * While set, render shows a white screen with string 7 instead of the scene and held keys
     * raise no flags; the next update that passes its checks clears it and calls sceneManager.step
     * once.
     */
    public static boolean pendingReset;
    /**
     * Set when event 1 arrives during loading; the constructor resets it to false.
     */
    public static boolean suspended;

    /**
     * Filled at load step 5, along with tileTable and imageTable.
     */
    public static Sprite[] spriteTable;
    public static Sprite[] tileTable;
    /**
     * Set at load step 5; it is the font set given to loader.
     */
    public static Sprite[] imageTable;
    public static StringTable strings;
    public static TextBlock audio;

    /**
     * Loading progress in percent, score * 100 / 25 capped at 100; it sets the filled width of the
     * bar.
     */
    private int loadPercent;

    /**
     * True from construction until the load counter reaches 25; while true, render runs load steps
     * instead of drawing the scene.
     */
    private boolean loading;

    public static MainCanvas instance;
    /**
     * Gates sendInput; while it is false, keys sent there are dropped.
     */
    public static boolean active;

    public ScrollText camera;

    /**
     * Remembers whether the last update saw a width other than 128, so notifyState(1) and
     * notifyState(2) fire once per change rather than every frame.
     */
    private static boolean wrongOrientation;

    private Settings timer;

    private static byte phase;

    /**
     * Publishes this canvas through instance and restarts the load counter at 0; the steps tied to
     * values 4 to 11 run on the frames where the counter holds those values.
     */
    public MainCanvas(MIDlet midlet) {
        super(midlet);
        instance = this;
        loading = true;
        suspended = false;
        GameContext.score = 0;
        phase = 1;
    }

    /**
     * Event 1 flushes and unfocuses the overlay and restarts the scene, or only marks suspended
     * while loading. Event 2 resets frame timing and steps the scene unless a reset is pending.
     * Event 5 refocuses the overlay. Every event, handled here or not, then goes to
     * GameEngine.onEvent.
     */
    public final void onEvent(int event) {

        switch (event) {
            case 1:
                if (overlay != null) {
                    overlay.update();
                    overlay.setFocused(false);
                }
                // loading turns false only when the counter reaches 25, long after step 4 creates
                // sceneManager, so this check also keeps sceneManager from being null here.
                if (!loading && GameContext.phase != 16) {
                    sceneManager.restart();
                }
                if (loading) {
                    suspended = true;
                }
                break;
            case 2:
                resetFrameTiming();
                if (!pendingReset && !loading
                        && GameContext.phase != 16) {
                    sceneManager.step();
                }
                break;
            case 5:
                if (overlay != null) {
                    overlay.setFocused(true);
                }
                break;
        }
        super.onEvent(event);
    }

    /**
     * Runs each frame: it tracks orientation, then, once loaded and the stored screen width
     * matches, maps key codes onto sceneManager flags.
     */
    public final void update() {
        int width = getWidth();
        // Only a width of exactly 128 counts as the right orientation; entering the wrong one
        // sends notifyState(1), and leaving it sends notifyState(2) plus a key reset.
        if (128 != width) {
            if (!wrongOrientation) {
                notifyState(1);
            }
            wrongOrientation = true;
        } else {
            if (wrongOrientation) {
                notifyState(2);
                resetKeyState();
            }
            wrongOrientation = false;
        }
        // screenWidth is stored during loading, so a later width change stops input handling until
        // the width matches again.
        if (loaded && GameContext.screenWidth == width) {
            if (GameContext.phase != 16) {
                updateKeyInput();
                MainCanvas self = this;
                // Each held key raises the flag with its own number, except that key 8 raises flag
                // 21 just as key 21 does; key 26 also sends notifyState(3).
                if (!loading && !pendingReset) {
                    if (self.isKeyHeld((byte) 27)) {
                        self.sceneManager.setFlag(27);
                    }

                    if (self.isKeyHeld((byte) 29)) {
                        self.sceneManager.setFlag(29);
                    }
                    if (self.isKeyHeld((byte) 1)) {
                        self.sceneManager.setFlag(1);
                    }
                    if (self.isKeyHeld((byte) 6)) {
                        self.sceneManager.setFlag(6);
                    }
                    if (self.isKeyHeld((byte) 2)) {
                        self.sceneManager.setFlag(2);
                    }
                    if (self.isKeyHeld((byte) 5)) {
                        self.sceneManager.setFlag(5);
                    }
                    if (self.isKeyHeld((byte) 16)) {
                        self.sceneManager.setFlag(16);
                    }
                    if (self.isKeyHeld((byte) 17)) {
                        self.sceneManager.setFlag(17);
                    }
                    if (self.isKeyHeld((byte) 18)) {
                        self.sceneManager.setFlag(18);
                    }
                    if (self.isKeyHeld((byte) 19)) {
                        self.sceneManager.setFlag(19);
                    }
                    if (self.isKeyHeld((byte) 20)) {
                        self.sceneManager.setFlag(20);
                    }
                    if (self.isKeyHeld((byte) 21) || self.isKeyHeld((byte) 8)) {
                        self.sceneManager.setFlag(21);
                    }
                    if (self.isKeyHeld((byte) 22)) {
                        self.sceneManager.setFlag(22);
                    }
                    if (self.isKeyHeld((byte) 23)) {
                        self.sceneManager.setFlag(23);
                    }
                    if (self.isKeyHeld((byte) 24)) {
                        self.sceneManager.setFlag(24);
                    }
                    if (self.isKeyHeld((byte) 25)) {
                        self.sceneManager.setFlag(25);
                    }
                    if (self.isKeyHeld((byte) 3)) {
                        self.sceneManager.setFlag(3);
                    }
                    if (self.isKeyHeld((byte) 10)) {
                        self.sceneManager.setFlag(10);
                    }
                    if (self.isKeyHeld((byte) 4)) {
                        self.sceneManager.setFlag(4);
                    }
                    if (self.isKeyHeld((byte) 26)) {
                        self.sceneManager.setFlag(26);
                        self.notifyState(3);
                    }
                }
                // The held-key block was skipped this frame because of the pending reset; here the
                // reset is cleared and the scene is stepped once.
                if (pendingReset) {
                    pendingReset = false;
                    self.sceneManager.step();
                }
                // Tapped keys clear their flags even while loading or while a reset is pending,
                // because this block sits outside that check; flags 3, 10, 4 and 26 are not
                // cleared here.
                if (self.isKeyTapped((byte) 27)) {
                    self.sceneManager.clearFlag(27);
                }

                if (self.isKeyTapped((byte) 29)) {
                    self.sceneManager.clearFlag(29);
                }
                if (self.isKeyTapped((byte) 1)) {
                    self.sceneManager.clearFlag(1);
                }
                if (self.isKeyTapped((byte) 6)) {
                    self.sceneManager.clearFlag(6);
                }
                if (self.isKeyTapped((byte) 2)) {
                    self.sceneManager.clearFlag(2);
                }
                if (self.isKeyTapped((byte) 5)) {
                    self.sceneManager.clearFlag(5);
                }
                if (self.isKeyTapped((byte) 16)) {
                    self.sceneManager.clearFlag(16);
                }
                if (self.isKeyTapped((byte) 17)) {
                    self.sceneManager.clearFlag(17);
                }
                if (self.isKeyTapped((byte) 18)) {
                    self.sceneManager.clearFlag(18);
                }
                if (self.isKeyTapped((byte) 19)) {
                    self.sceneManager.clearFlag(19);
                }
                if (self.isKeyTapped((byte) 20)) {
                    self.sceneManager.clearFlag(20);
                }
                if (self.isKeyTapped((byte) 21) || self.isKeyTapped((byte) 8)) {
                    self.sceneManager.clearFlag(21);
                }
                if (self.isKeyTapped((byte) 22)) {
                    self.sceneManager.clearFlag(22);
                }
                if (self.isKeyTapped((byte) 23)) {
                    self.sceneManager.clearFlag(23);
                }
                if (self.isKeyTapped((byte) 24)) {
                    self.sceneManager.clearFlag(24);
                }
                if (self.isKeyTapped((byte) 25)) {
                    self.sceneManager.clearFlag(25);
                }
            } else {
                // In GameContext.phase 16, input is discarded each frame instead of being mapped.
                resetKeyState();
            }
        }
    }

    public final void render(Graphics graphics) {
        // Both the flag from update and the current width must agree on 128 before anything but
        // the rotate message is drawn.
        if (!wrongOrientation && 128 == getWidth()) {
            if (!loading) {
                if (pendingReset) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, GameContext.screenWidth,
                            GameContext.screenHeight);
                    loader.setFont(imageTable);
                    // Anchor 17 is Graphics.HCENTER | Graphics.TOP; subtracting fontHeight before
                    // halving the height centres the text vertically.
                    loader.drawString(graphics, strings.get(7),
                            GameContext.screenWidth >> 1, (GameContext.screenHeight - GameContext.fontHeight) >> 1,
                            17);
                } else if (loaded) {
                    sceneManager.update(graphics);
                }
            } else {
                // Loading runs one step per frame until the counter reaches 25.
                MainCanvas self = this;
                // Screen size is captured on every loading frame; update later compares
                // screenWidth against getWidth.
                GameContext.screenWidth = (short) self.getWidth();
                GameContext.screenHeight = (short) self.getHeight();
                // phase is set to 1 by the constructor and never changed in this class, so this
                // reset runs on every loading frame.
                if (phase == 1) {
                    ResourceLoader.reset();
                }
                // The counter is checked before it is incremented below, so with a start of 0 this
                // step runs on the fifth loading frame.
                if (GameContext.score == 4) {
                    pendingReset = false;
                    self.world = new GameContext();
                    self.sceneManager = new Animator();
                    Animator animator = self.sceneManager;
                    GameContext world = self.world;
                    // The new Animator and GameContext are published through BaseScreen's static
                    // fields, and five screen slots are allocated; step 9 fills slots 0 to 2.
                    if (animator.slots == null) {
                        BaseScreen.sharedState = animator;
                        BaseScreen.lock = world;
                        animator.slots = new BaseScreen[5];
                    }
                }
                if (GameContext.score == 5) {
                    // Glyph sets come from resource ids 2048 to 2050; loader and the pending-reset
                    // screen both use imageTable.
                    imageTable = ResourceLoader.loadGlyphs(2048);
                    spriteTable = ResourceLoader.loadGlyphs(2050);
                    tileTable = ResourceLoader.loadGlyphs(2049);
                }
                if (GameContext.score == 6) {
                    // lineHeight and fontHeight are both read from the imageTable font and cast to
                    // byte.
                    loader = new GlyphFont();
                    loader.setFont(imageTable);
                    GameContext.lineHeight = (byte) loader.getHeight();
                    loader.setFont(imageTable);
                    GameContext.fontHeight = (byte) loader.getHeight();
                }
                if (GameContext.score == 7) {
                    audio = new TextBlock();
                    self.world.init();
                    self.camera = new ScrollText();
                }
                if (GameContext.score == 8) {
                    self.initOverlay();
                    // Settings with muted and hidden set and a frameDelay of 70; only the splash
                    // screen in slot 0 receives it at step 9.
                    self.timer = new Settings();
                    self.timer.muted = true;
                    self.timer.hidden = true;
                    self.timer.frameDelay = 70L;
                }
                if (GameContext.score == 9) {
                    self.sceneManager.setSlot(0, new SplashScreen(),
                            self.timer);
                    self.sceneManager.setSlot(1, new GameScreen(), null);
                    self.sceneManager.setSlot(2, new GameScene(), null);
                }
                // Counter values 10 and 12 to 24 have no work and only advance the bar; step 11
                // starts the scene manager at screen 0 and sets loaded, which enables input and
                // scene drawing.
                if (GameContext.score == 11) {
                    (self.sceneManager).nextIndex = 0;
                    (self.sceneManager).active = true;
                    self.loaded = true;
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameContext.screenWidth,
                        GameContext.screenHeight);

                // The cap at 100 keeps the counter bounded, although loading ends at 25.
                if (GameContext.score < 100) {
                    GameContext.score++;
                }
                // Example: a counter of 5 gives 500 / 25 = 20 percent.
                loadPercent = (GameContext.score * 100) / 25;
                if (loadPercent >= 100) {
                    loadPercent = 100;
                }
                graphics.setColor(16777215); // 0xFFFFFF white
                // For a width of 128: 128 / 100 * 100 + 4 = 104, barX = (128 - 104) >> 1 = 12, and
                // barY sits 40 pixels above the bottom.
                int barWidth = GameContext.screenWidth / 100 * 100 + 4;
                int barY = GameContext.screenHeight - 30 - 10;
                int barX = (GameContext.screenWidth - barWidth) >> 1;
                graphics.setColor(16369931); // 0xF9C90B outer
                GameEngine.fillRoundRect(graphics, barX, barY, barWidth,
                        15, 15, 15);
                graphics.setColor(1907997); // 0x1D1D1D bar background
                GameEngine.fillRoundRect(graphics, barX + 1, barY + 1,
                        barWidth - 2, 13, 13, 13);
                // At width 128 the fill is loadPercent * (104 / 100) = loadPercent pixels, so 100
                // percent exactly fills the 100-pixel area inside the two 1-pixel borders.
                graphics.setColor(14625807); // 0xDF2C0F current
                GameEngine.fillRoundRect(graphics, barX + 2, barY + 2,
                        loadPercent * (barWidth / 100), 11, 11, 11);

                // Checked after the increment, so the frame that raises the counter to 25 is the
                // last loading frame.
                if (GameContext.score >= 25) {
                    loading = false;
                }
            }
        } else {
            int width = getWidth();
            int height = getHeight();
            graphics.setClip(0, 0, width, height);
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            graphics.setColor(16777215);
            // Before load step 6 creates loader, fixed text is drawn with the device font; after
            // that, strings 80 and 81 are used.
            if (loader == null) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("Please rotate the screen",
                        width >> 1, (height >> 1) - 10, 17);
                graphics.drawString("to view this application",
                        width >> 1, (height >> 1) + 15, 17);
            } else {
                graphics.setColor(255, 255, 255);
                graphics.drawString(strings.get(80),
                        width >> 1, (height >> 1) - 10, 17);
                graphics.drawString(strings.get(81),
                        width >> 1, (height >> 1) + 15, 17);
            }
        }
    }

    /**
     * Registers timed entries for indices 0, 1, 4, 5, 6 and 7 on the overlay, skipping any index
     * for which overlay.isKeyHeld already returns true. Index 7 reuses the id given to index 0,
     * with -1 instead of 1. ResourceLoader.reset runs afterwards.
     */
    private void initOverlay() {
        if (overlay == null)
            overlay = new SoundPlayer(this);
        if (!overlay.isKeyHeld(0)) {
            overlay.onTimedEvent((byte) 0, 7169, 1);
        }
        if (!overlay.isKeyHeld(1)) {
            overlay.onTimedEvent((byte) 1, 7168, 1);
        }
        if (!overlay.isKeyHeld(4)) {
            overlay.onTimedEvent((byte) 4, 7170, 1);
        }
        if (!overlay.isKeyHeld(5)) {
            overlay.onTimedEvent((byte) 5, 7172, 1);
        }
        if (!overlay.isKeyHeld(6)) {
            overlay.onTimedEvent((byte) 6, 7171, 1);
        }
        if (!overlay.isKeyHeld(7))
            overlay.onTimedEvent((byte) 7, 7169, -1);
        ResourceLoader.reset();
    }

    /**
     * Drops the key unless active is set. The overlay is created on demand, and the key is passed
     * on only while isKeyPressed(0) returns false. PlayerState calls this with 1.
     */
    public final void sendInput(byte key) {
        if (active) {
            if (overlay == null) {
                initOverlay();
            }
            if (!overlay.isKeyPressed((byte) 0)) {
                overlay.setFocused(true);
                overlay.onKey(key);
            }
        }
    }

    /**
     * Same overlay handling as event 1 in onEvent, without touching the scene manager.
     */
    public final void pauseOverlay() {
        if (overlay != null) {
            overlay.update();
            overlay.setFocused(false);
        }
    }

}
