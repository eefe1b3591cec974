/*
 * Runs a five-state intro held in the static state field. With GameMIDlet.locale null it starts in
 * state 1, a locale menu. Otherwise, and after a locale is confirmed, it shows the state 3 logo
 * when the client logo is enabled, then state 2, each for duration, and then state 5. In state 5,
 * keys 27 and 29 set MainCanvas.active and soundLabel and move to state 4, which key 21 leaves by
 * requesting stage 1. Every change of state calls onFocus(false) and then onVisible(false), which
 * drop the previous state's images or menu and load those of the next state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

/**
 * Intro flow: locale selection, logo screens, start prompt and title screen.
 */
public final class SplashScreen extends BaseScreen {
    private MainCanvas host;
    private MenuList menu;
    private int timer;
    /**
     * How long each logo stays up, compared against the sum of frameTimer deltas.
     */
    private int duration = 3600;
    public static byte state;
    /**
     * Written to MenuList.visibleCount when a locale is confirmed.
     */
    private byte defaultLevel = 6;

    // Cached image assets
    private Image logoImage;
    private Image footerImage;

    // Locale ids enumerated in GameMIDlet
    private int[] tracks;

    // Text blink timing
    private static int frameCounter = 0;
    /**
     * Blink cycle length for the prompt text in state 4.
     */
    private static int frameLimit = 20;

    public SplashScreen() {
        host = MainCanvas.instance;

        settings.enabled = true;
        settings.frameDelay = 70;

        timer = 0;
        state = 1;
        GameContext.menuSelection = 0;

        // With a locale already set, the menu is skipped and the locale at index 0 is loaded.
        if (GameMIDlet.locale != null) {
            // Bootstrap locale and decide whether to show the client logo
            int localeId = GameMIDlet.getLocaleResourceId(0);
            MainCanvas.strings = ResourceLoader.openReader(localeId);
            host.loadStrings(localeId);
            if (GameMIDlet.clientLogoEnabled) {
                state = 3;
            } else {
                state = 2;
            }
        }
    }

    /**
     * Handles a key press for the current state.
     */
    protected final void onKey(int key) {
        // Keys are acted on only in states 1, 4 and 5; the logo states ignore input and advance by
        // time alone.
        switch (state) {
            case 1:
                switch (key) {
                    case 1:
                    case 18:
                        menu.selectPrevious(state);
                        return;
                    case 6:
                    case 24:
                        menu.selectNext(state);
                        break;
                    case 21:
                    case 27:
                        // Load locale selected
                        int localeId = GameMIDlet.getLocaleResourceId(GameContext.menuSelection);
                        MainCanvas.strings = ResourceLoader.openReader(localeId);
                        host.loadStrings(localeId);
                        if (GameMIDlet.clientLogoEnabled) {
                            state = 3;
                        } else {
                            state = 2;
                        }
                        MenuList.visibleCount = defaultLevel;
                        // onFocus(false) releases the menu, now that state is no longer 1, and
                        // clears menuSelection; onVisible(false) then loads the logo for the new
                        // state.
                        onFocus(false);
                        onVisible(false);
                        return;
                    default:
                        break;
                }
                return;
            
            case 4:
                switch (key) {
                    case 21:
                        BaseScreen.requestStage(1);
                        host.pauseOverlay();
                        host.sendInput((byte)0);
                        return;
                    default:
                        return;
                }
                
            case 5:
                switch (key) {
                    // Keys 27 and 29 differ in the MainCanvas.active value and the soundLabel
                    // string id they set; only 27 also sends input 0.
                    case 27:
                        GameContext.soundLabel = 10;
                        MainCanvas.active = true;
                        timer = 0;
                        state = 4;
                        onFocus(false);
                        onVisible(false);
                        host.sendInput((byte)0);
                        return;
                    case 29:
                        MainCanvas.active = false;
                        GameContext.soundLabel = 11;
                        timer = 0;
                        state = 4;
                        onFocus(false);
                        onVisible(false);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public final void onFocus(boolean entering) {
        // Free cached assets when leaving this screen
        if (!entering) {
            if (logoImage != null) {
                logoImage = null;
            }
            if (footerImage != null) {
                footerImage = null;
            }
            if (state == 1) {
                if (menu == null) {
                    menu = new MenuList(GameMIDlet.localeIds.length);
                    return;
                }
            } else {
                if (menu != null) {
                    menu.release();
                    menu = null;
                }
                GameContext.menuSelection = 0;
            }
        }
    }

    public final void onVisible(boolean visible) {
        GameContext.frameTimer.reset();
        if (!visible) {
            if (state == 1) {
                // Populate locale selection list
                if (menu == null) {
                    menu = new MenuList(GameMIDlet.localeIds.length);
                }
                // The menu lists every locale id and is laid out for their count.
                tracks = GameMIDlet.localeIds;
                int trackCount = tracks.length;
                menu.setEntryCount(12);
                menu.computeLayout(trackCount);
                menu.setEntryItems(state, tracks, null, -1, trackCount, -1, -1, -1, -1);
                menu.showEntries(state, tracks, trackCount);
                return;
            }
            if (state == 2 || state == 3) {
                // Show logo asset
                if (logoImage == null) {
                    // States 2 and 3 load different logo images but paint them the same way.
                    logoImage = ResourceLoader.loadImage(state == 2 ? 30720 : 30721);
                }
                ResourceLoader.reset();
                return;
            }
            // State 5 loads no image and state 4 loads the title logo and footer; any other state
            // returns before the loader reset.
            if (state == 5) {
                // No assets loaded for this state
            } else {
                if (state != 4) {
                    return;
                }
                // Prepare title screen assets
                if (logoImage == null) {
                    logoImage = ResourceLoader.loadImage(3073);
                }
                if (footerImage == null) {
                    footerImage = ResourceLoader.loadImage(3072);
                }
            }
            ResourceLoader.reset();
        }
    }

    public final void onPaint(Graphics g) {
        // Resume recovery if we just woke up from suspension
        if (MainCanvas.suspended) {
            MainCanvas.suspended = false;
            MainCanvas.pendingReset = true;
        }
        switch (state) {
            case 1:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                menu.paintItems(g, state);
                GameContext.drawSoftKeys(GameMIDlet.localeCodes[GameContext.menuSelection], -1, g);
                break;
                
            case 2:

                GameContext.frameTimer.tick();
                // Only deltas up to 1000 are added, so a pause does not use up the logo time; with
                // deltas of 100 the logo stays for 36 frames.
                if (GameContext.frameTimer.delta > 1000) {
                    // ignore long pauses
                } else {
                    timer += GameContext.frameTimer.delta;
                }
                // State 2 leads to the prompt in state 5, and state 3 leads to state 2, so the
                // client logo comes first.
                if (timer >= duration) {
                    timer = 0;
                    state = 5;
                    onFocus(false);
                    onVisible(false);
                    return;
                }
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                // Anchor 3 is HCENTER|VCENTER, which centres the logo on the white background.
                GameEngine.drawImageAligned(g, logoImage, GameContext.screenWidth >> 1, GameContext.screenHeight >> 1, 3);
                break;
                
            case 3:
                GameContext.frameTimer.tick();
                if (GameContext.frameTimer.delta > 1000) {
                    // ignore long pauses
                } else {
                    timer += GameContext.frameTimer.delta;
                }
                if (timer >= duration) {
                    timer = 0;
                    state = 2;
                    onFocus(false);
                    onVisible(false);
                    return;
                }
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                GameEngine.drawImageAligned(g, logoImage, GameContext.screenWidth >> 1, GameContext.screenHeight >> 1, 3);
                break;
                
            case 4:
                g.setColor(0);
                g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                GameEngine.drawImageAligned(g, logoImage, GameContext.screenWidth >> 1, GameContext.screenHeight >> 1, 3);
                // frameCounter runs from 0 to 20 and wraps, giving 21 frames per cycle; the prompt
                // text shows while it is 10 or more, for 11 of those frames.
                if (frameCounter < frameLimit) {
                    frameCounter++;
                } else {
                    frameCounter = 0;
                }
                g.setColor(0);
                g.fillRect(0, GameContext.screenHeight - footerImage.getHeight(), GameContext.screenWidth, footerImage.getHeight());
                // Anchor 33 is HCENTER|BOTTOM, which pins the footer to the bottom edge.
                GameEngine.drawImageAligned(g, footerImage, GameContext.screenWidth >> 1, GameContext.screenHeight, 33);
                if (frameCounter >= (frameLimit >> 1)) {
                    // Subtraction binds before >>, so x is (screenWidth - text width) / 2, the
                    // left edge of a centred string; anchor 36 is LEFT|BOTTOM, which places the
                    // text just above the footer.
                    MainCanvas.loader.drawString(g, MainCanvas.strings.get(7), GameContext.screenWidth - MainCanvas.loader.stringWidth(MainCanvas.strings.get(7)) >> 1, GameContext.screenHeight - footerImage.getHeight(), 36);
                }
                break;
                
            case 5:
                g.setColor(0);
                g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                MainCanvas.loader.setFont(MainCanvas.imageTable);
                MainCanvas.loader.drawString(g, MainCanvas.strings.get(9), GameContext.screenWidth >> 1, (GameContext.screenHeight >> 1) - GameContext.fontHeight, 17);
                GameContext.drawSoftKeys(2, 3, g);
                break;
        }
    }
}
