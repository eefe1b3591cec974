/*
 * Runs the front-end menu screens, with the static currentScreen choosing which screen is built,
 * painted and given keys. onVisible loads the background, glyph tables and a MenuList, then calls
 * loadScreen, which fills that screen's entry with label ids and target screen ids or with wrapped
 * text. onPaint draws the background or a black fill, then the menu items or the high-score table,
 * then any cheat banner. onKey moves the selection, scrolls text, flips the mode or calls
 * performAction, which acts on the selected item and then loads the next screen. menu and
 * background are first created in onVisible, so it must run before onPaint or onKey use them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public final class GameScreen extends BaseScreen {
    /**
     * Cast from the shared BaseScreen.lock object; this class uses it only for highScores and
     * resumeScore.
     */
    private GameContext game = (GameContext) BaseScreen.lock;
    /**
     * Static, so the chosen screen outlives any one GameScreen and is what onVisible rebuilds.
     */
    public static int currentScreen;
    MainCanvas controller;
    private MenuList menu;
    /**
     * Set in onVisible to LayoutConfig.menuX minus menuY; with menuX 48 and menuY 20 it is 28.
     */
    public static int scrollOffset;
    private Image background;
    /**
     * Set when screen 11's action starts a PollTask thread; while true, building screen 0 does not
     * send input 0. The back key and the sound toggles clear it.
     */
    private boolean loading;
    /**
     * Toggled by key 3 on screen 7 while cheat mode is on; cleared by any accepted item on screen
     * 0.
     */
    public static boolean healthCheat;
    /**
     * While true on screen 7 with cheatMode on, onPaint draws the banner and counts cheatTimer
     * until it hides it again.
     */
    private static boolean cheatShowing;
    /**
     * Collects '*', '#' and digit characters typed on screen 7; it is created on the first key-10
     * press and compared with GameConstants.activationCode each time '#' is appended.
     */
    private StringBuffer cheatBuffer;
    /**
     * Set true on screen 5 by the left keys; nothing in this class clears it.
     */
    public static boolean softKeyLeft;
    public static boolean softKeyRight;
    public static boolean cheatMode;
    /**
     * "TRUE" and "LEVEL" select special banner texts in onPaint; any other value is appended after
     * the common prefix.
     */
    private static String cheatText;
    private static int cheatTimer;
    public GameScreen() {
        int[] keys = new int[]{10, 17, 19, 23, 25, 3};
        settings.frameDelay = 70L;
        settings.enabled = true;
        controller = MainCanvas.instance;
        // Starts from the first row, since onVisible copies this value into the current entry's
        // selection.
        GameContext.menuSelection = 0;
        loading = false;
    }

    /**
     * A screen id of -1 means the root screen 0 with its entry reset. Screens 1, 6, 9 and unknown
     * ids still get currentScreen, the slot count, the optional reset and the six-item layout,
     * then return without new items.
     */
    private void loadScreen(int screen, boolean resetScores) {
        if (screen == -1) {
            screen = 0;
            currentScreen = 0;
            resetScores = true;
        }

        currentScreen = screen;
        menu.setSlotCount(5);
        if (resetScores) {
            menu.entries[screen].reset();
        }

        // Menu screens redo the layout with their own item count below; the text and message
        // screens keep this six-item layout.
        menu.computeLayout(6);
        switch(screen) {
        case 0:
            // The arrays are parallel: label i leads to target screen i. Slot 1 shows
            // GameContext.soundLabel, which performAction switches between 10 and 11.
            int[] mainLabels = new int[]{12, GameContext.soundLabel, 13, GameMIDlet.moreGamesKey, 15, 14, 19};
            int[] mainTargets = new int[]{7, 0, 2, 11, 8, 3, 4};
            // targets is the same array as mainTargets, so the write below turns the 8 at index 4
            // into 5.
            int[] targets = mainTargets;
            // The count stays 7, so a disabled slot keeps its place holding -1 for both label and
            // target.
            if (!GameMIDlet.moreGamesEnabled) {
                mainLabels[3] = -1;
                mainTargets[3] = -1;
            }

            targets[4] = 5;
            int mainCount = mainLabels.length;
            menu.computeLayout(mainCount);
            menu.setEntryItems(screen, mainLabels, targets, -1, mainCount, -1, -1, 0, -1);
            menu.showEntries(screen, mainLabels, mainCount);
            if (!loading) {
                controller.sendInput((byte)0);
            }
            break;
        case 1:
        case 6:
        case 9:
        default:
            return;
        case 2:
            controller.pauseOverlay();
            // Rows of text that fit between the two margins at one and a quarter line heights
            // each; with height 208, margin 10 and lineHeight 12: 188 / 15 = 12 rows.
            int helpLines = (GameContext.screenHeight - (GameContext.margin << 1)) / (GameContext.lineHeight + (GameContext.lineHeight >> 2));
            String helpTitle = MainCanvas.strings.get(25);
            String helpText = helpTitle + "\n" + MainCanvas.strings.get(27) + "\n" + "\n" + MainCanvas.strings.get(30);
            controller.camera.setText(helpText, helpLines);
            // Passes 13, the same label id that leads here from the root menu's index 2.
            menu.setEntryItems(screen, (int[])null, (int[])null, 13, 0, -1, 0, -1, 1);
            break;
        case 3:
            int aboutLines = (GameContext.screenHeight - (GameContext.margin << 1)) / (GameContext.lineHeight + (GameContext.lineHeight >> 2));
            controller.pauseOverlay();
            String aboutText = GameMIDlet.aboutTitle + "\n" + MainCanvas.strings.get(33) + GameMIDlet.version + "\n" + MainCanvas.strings.get(32);
            controller.camera.setText(aboutText, aboutLines);
            // Passes 14, the label id that leads here from the root menu's index 5.
            menu.setEntryItems(screen, (int[])null, (int[])null, 14, 0, -1, 0, -1, 1);
            break;
        case 4:
            controller.pauseOverlay();
            // Wraps string 24 to the screen width, then centres the wrapped block above one font
            // line. Since - binds tighter than >>, height 208, fontHeight 12 and a 60-pixel block
            // give titleY = 136 >> 1 = 68.
            MainCanvas.audio.wrap(MainCanvas.loader, MainCanvas.strings.get(24), GameContext.screenWidth);
            MenuList.titleX = MainCanvas.audio.height();
            MenuList.titleY = GameContext.screenHeight - GameContext.fontHeight - MenuList.titleX >> 1;
            menu.setEntryItems(screen, (int[])null, (int[])null, -1, 0, -1, 0, 2, 3);
            break;
        case 5:
            controller.pauseOverlay();
            menu.setEntryItems(screen, (int[])null, (int[])null, 15, 0, -1, 0, -1, 1);
            break;
        case 7:
            controller.pauseOverlay();
            int[] playLabels = new int[]{20, 21};
            // Label 20 has no target because performAction starts the game for it; label 21 leads
            // to screen 10.
            int[] playTargets = new int[]{-1, 10};
            int playCount = playLabels.length;
            menu.computeLayout(playCount);
            menu.setEntryItems(screen, playLabels, playTargets, -1, playCount, -1, 0, 0, 1);
            menu.showEntries(screen, playLabels, playCount);
            break;
        case 8:
            controller.pauseOverlay();
            int[] subLabels = new int[]{47, 50};
            int[] subTargets = new int[]{5, 6};
            int subCount = subLabels.length;
            menu.computeLayout(subCount);
            menu.setEntryItems(screen, subLabels, subTargets, -1, subCount, -1, 0, 0, 1);
            menu.showEntries(screen, subLabels, subCount);
            break;
        case 10:
            controller.pauseOverlay();
            int[] envLabels = new int[]{52, 54, 53};
            // No targets: the row index itself is read by performAction as the environment number.
            int[] envTargets = new int[]{-1, -1, -1};
            int envCount = envLabels.length;
            menu.computeLayout(envCount);
            menu.setEntryItems(screen, envLabels, envTargets, -1, envCount, -1, 7, 0, 1);
            menu.showEntries(screen, envLabels, envCount);
            break;
        case 11:
            controller.pauseOverlay();
            MainCanvas.audio.wrap(MainCanvas.loader, MainCanvas.strings.get(18), GameContext.screenWidth);
            MenuList.titleX = MainCanvas.audio.height();
            MenuList.titleY = GameContext.screenHeight - GameContext.fontHeight - MenuList.titleX >> 1;
            menu.setEntryItems(screen, (int[])null, (int[])null, -1, 0, 0, 0, 2, 3);
        }

    }

    /**
     * When not skipped, drops the background and the sprite and tile glyph tables so that the next
     * onVisible reloads them. An existing menu is replaced by a fresh one.
     */
    public final void onFocus(boolean skip) {
        if (!skip) {
            if (background != null) {
                background = null;
            }

            if (menu != null) {
                menu = new MenuList(LayoutConfig.itemSpacing);
            }

            if (MainCanvas.spriteTable != null) {
                MainCanvas.spriteTable = null;
            }

            if (MainCanvas.tileTable != null) {
                MainCanvas.tileTable = null;
            }
        }

    }

    /**
     * When not skipped, reloads whatever is missing and always reloads imageTable after
     * ResourceLoader.reset(). It sizes the menu for 12 entries (screen ids 0 to 11), rebuilds the
     * current screen and restores its saved selection.
     */
    public final void onVisible(boolean skip) {
        if (!skip) {
            if (background == null) {
                background = ResourceLoader.loadImage(4096);
                // Centres the taller image vertically: a 248-pixel image on a 208-pixel screen
                // gives menuY 20.
                LayoutConfig.menuY = background.getHeight() - GameContext.screenHeight >> 1;
                scrollOffset = LayoutConfig.menuX - LayoutConfig.menuY;
            }

            if (menu == null) {
                menu = new MenuList(LayoutConfig.itemSpacing);
            }

            if (MainCanvas.spriteTable == null) {
                MainCanvas.spriteTable = ResourceLoader.loadGlyphs(2050);
            }

            if (MainCanvas.tileTable == null) {
                MainCanvas.tileTable = ResourceLoader.loadGlyphs(2049);
            }

            ResourceLoader.reset();
            if (MainCanvas.imageTable != null) {
                MainCanvas.imageTable = null;
            }

            MainCanvas.imageTable = ResourceLoader.loadGlyphs(2048);
            menu.setEntryCount(12);
            this.loadScreen(currentScreen, false);
            menu.entries[currentScreen].selected = GameContext.menuSelection;
        }

    }

    /**
     * Paints in layers: the background image on menu screens 0, 7, 8 and 10 (black elsewhere),
     * then the content, then the cheat banner on top.
     */
    public final void onPaint(Graphics graphics) {
        if (currentScreen == 0 || currentScreen == 7 || currentScreen == 8 || currentScreen == 10) {
            GameEngine.drawImageAligned(graphics, background, GameContext.screenWidth >> 1, GameContext.screenHeight >> 1, 3);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
        }

        // Screens 5 and 6 are fully drawn by the high-score table over black instead of menu
        // items.
        if (currentScreen == 5 || currentScreen == 6) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
            game.highScores.paint(graphics, currentScreen);
        } else {
            menu.paintItems(graphics, currentScreen);
        }

        if (currentScreen == 7 && cheatShowing && cheatMode) {
            graphics.setColor(0);
            // The banner is a 40-pixel black band across the screen centre, with text anchored
            // HCENTER|TOP (17) 10 pixels above the middle; the LEVEL case shows e.g. "CHEAT
            // ACTIVATE LEVEL2".
            graphics.fillRect(0, (GameContext.screenHeight >> 1) - 20, GameContext.screenWidth, 40);
            MainCanvas.loader.setFont(MainCanvas.imageTable);
            if (cheatText.equals("TRUE")) {
                MainCanvas.loader.drawString(graphics, "CHEAT ACTIVATE ", GameContext.screenWidth >> 1, (GameContext.screenHeight >> 1) - 10, 17);
            } else if (cheatText.equals("LEVEL")) {
                String message = "CHEAT ACTIVATE " + cheatText + GameContext.cheatLevel;
                MainCanvas.loader.drawString(graphics, message, GameContext.screenWidth >> 1, (GameContext.screenHeight >> 1) - 10, 17);
            } else {
                MainCanvas.loader.drawString(graphics, "CHEAT ACTIVATE " + cheatText, GameContext.screenWidth >> 1, (GameContext.screenHeight >> 1) - 10, 17);
            }

            // Counts painted frames, so the banner disappears on the 21st paint after it was
            // shown.
            ++cheatTimer;
            if (cheatTimer > 20) {
                cheatShowing = false;
                cheatTimer = 0;
            }
        }

    }

    /**
     * On screen 7 it first reads held keys as cheat input, then it handles keyCode for navigation
     * on every screen.
     */
    protected final void onKey(int keyCode) {
        if (currentScreen == 7) {
            if (cheatMode) {
                if (controller.isKeyDown((byte)10)) {
                    cheatShowing = true;
                    cheatText = "LEVEL";
                    // Cycles the level 1, 2, 1, ...; starting from 0 the first press gives 1, and
                    // 2 goes to 3 and wraps to 1.
                    ++GameContext.cheatLevel;
                    if (GameContext.cheatLevel > 2) {
                        GameContext.cheatLevel = 1;
                    }
                } else if (controller.isKeyDown((byte)3)) {
                    cheatShowing = true;
                    if (!healthCheat) {
                        healthCheat = true;
                        cheatText = "HEALTH TRUE";
                    } else {
                        healthCheat = false;
                        cheatText = "HEALTH FALSE";
                    }
                }
            } else {
                if (controller.isKeyDown((byte)10)) {
                    if (cheatBuffer == null) {
                        cheatBuffer = new StringBuffer();
                    }

                    cheatBuffer.append('*');
                }

                // '#' and digits are only taken after a '*' has started the buffer. The match is
                // checked only when '#' is added, and a failed match leaves the characters in
                // place, so later input keeps appending.
                if (cheatBuffer != null && cheatBuffer.length() > 0) {
                    if (controller.isKeyDown((byte)3)) {
                        cheatBuffer.append('#');
                        if (cheatBuffer.toString().compareTo(GameConstants.activationCode) == 0) {
                            cheatMode = true;
                            cheatShowing = true;
                            cheatText = "TRUE";
                        }
                    } else if (controller.isKeyDown((byte)16)) {
                        cheatBuffer.append('0');
                    } else if (controller.isKeyDown((byte)17)) {
                        cheatBuffer.append('1');
                    } else if (controller.isKeyDown((byte)18)) {
                        cheatBuffer.append('2');
                    } else if (controller.isKeyDown((byte)19)) {
                        cheatBuffer.append('3');
                    } else if (controller.isKeyDown((byte)20)) {
                        cheatBuffer.append('4');
                    } else if (controller.isKeyDown((byte)21)) {
                        cheatBuffer.append('5');
                    } else if (controller.isKeyDown((byte)22)) {
                        cheatBuffer.append('6');
                    } else if (controller.isKeyDown((byte)23)) {
                        cheatBuffer.append('7');
                    } else if (controller.isKeyDown((byte)24)) {
                        cheatBuffer.append('8');
                    } else if (controller.isKeyDown((byte)25)) {
                        cheatBuffer.append('9');
                    }
                }
            }
        }

        // Each pair of codes in a case label triggers the same action.
        switch(keyCode) {
        case 1:
        case 18:
            // Text screens 2 and 3 scroll the camera's text instead of moving a selection.
            if (currentScreen != 2 && currentScreen != 3) {
                menu.selectPrevious(currentScreen);
            } else {
                this.controller.camera.scroll(true);
            }
            return;
        case 2:
        case 20:
            // Only screen 5 reacts, flipping the mode between 0 and 1; any other mode value is
            // left as it is.
            switch(currentScreen) {
            case 5:
                softKeyLeft = true;
                if (GameContext.mode == 0) {
                    GameContext.mode = 1;
                } else if (GameContext.mode == 1) {
                    GameContext.mode = 0;
                }
            default:
                return;
            }
        case 3:
        case 4:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 19:
        case 23:
        case 25:
        case 26:
        case 28:
        case 30:
        case 31:
        default:
            break;
        case 5:
        case 22:
            switch(currentScreen) {
            case 5:
                softKeyRight = true;
                if (GameContext.mode == 0) {
                    GameContext.mode = 1;
                } else if (GameContext.mode == 1) {
                    GameContext.mode = 0;
                }
            default:
                return;
            }
        case 6:
        case 24:
            if (currentScreen != 2 && currentScreen != 3) {
                menu.selectNext(currentScreen);
            } else {
                this.controller.camera.scroll(false);
            }

            return;
        case 21:
            // The select key does nothing on screens 9, 4 and 11, while code 27 acts on every
            // screen.
            if (currentScreen == 9 || currentScreen == 4 || currentScreen == 11) {
                return;
            }

            this.performAction();
            return;
        case 27:
            this.performAction();
            return;
        // Back: a pending high-score highlight first rebuilds screen 0, so the secondary target is
        // then looked up for screen 0. Leaving a screen this way also discards the cheat buffer
        // and cheat mode.
        case 29:
            loading = false;
            if (HighScoreScreen.highlightPending) {
                this.loadScreen(0, false);
                HighScoreScreen.highlightPending = false;
            }

            if (menu.hasSecondary(currentScreen)) {
                this.loadScreen(menu.getSecondary(currentScreen), false);
                if (cheatBuffer != null) {
                    cheatBuffer = null;
                    cheatMode = false;
                }
            }
        }

    }

    /**
     * Acts on the current screen's selected row, then, if the menu has an item for this screen,
     * loads the screen that getValue gives, resetting that entry only when it is a different
     * screen.
     */
    private void performAction() {
        switch(currentScreen) {
        case 0:
            // Item indexes -1 and -2 are ignored, so such rows skip the sound toggle and the cheat
            // clearing.
            if (menu.items[menu.entries[currentScreen].selected].index != -1 && menu.items[menu.entries[currentScreen].selected].index != -2) {
                switch(menu.items[menu.entries[currentScreen].selected].index) {
                case 10:
                    // Turns sound off: the slot label becomes 11 and MainCanvas.active false; the
                    // next case reverses both and also sends input 4.
                    GameContext.soundLabel = 11;
                    MainCanvas.active = false;
                    loading = false;
                    this.controller.pauseOverlay();
                    break;
                case 11:
                    GameContext.soundLabel = 10;
                    MainCanvas.active = true;
                    loading = false;
                    this.controller.pauseOverlay();
                    this.controller.sendInput((byte)4);
                    break;
                case 15:
                    HighScoreScreen.highlightPending = false;
                }

                // Any accepted root item ends cheat state: the health cheat, the buffer and cheat
                // mode.
                healthCheat = false;
                if (cheatMode) {
                    healthCheat = false;
                    if (cheatBuffer != null) {
                        if (cheatBuffer.length() > 0) {
                            cheatBuffer.delete(0, cheatBuffer.length());
                        }

                        cheatBuffer = null;
                    }

                    cheatMode = false;
                }
            }
            break;
        case 4:
            GameMIDlet.getInstance().destroyApp(false);
            break;
        case 7:
            // Only the label-20 row starts a game. Without cheat mode it resumes GameContext.level
            // and the saved score; with cheat mode the score stays 0 and resumeLevel is left
            // unchanged.
            if (menu.items[menu.entries[currentScreen].selected].index != -1 && menu.items[menu.entries[currentScreen].selected].index != -2 && menu.items[menu.entries[currentScreen].selected].index == 20) {
                GameContext.mode = 0;
                GameContext.currentMode = 0;
                GameContext.phase = 16;
                GameContext.score = 0;
                if (!cheatMode) {
                    GameContext.resumeLevel = GameContext.level;
                    GameContext.score = GameContext.savedScore;
                    game.resumeScore = GameContext.savedScore;
                }

                BaseScreen.requestStage(2);
                // Input 7 is sent only for a fresh start from level 0, with sound active and the
                // in-game theme option on.
                if (GameContext.resumeLevel == 0 && MainCanvas.active) {
                    this.controller.pauseOverlay();
                    if (GameMIDlet.ingameThemeSound) {
                        this.controller.sendInput((byte)7);
                    }
                }
            }
            break;
        case 9:
            // Saving right after clearing makes the empty table persist.
            game.highScores.clearScores();
            game.highScores.saveScores();
            break;
        case 10:
            // The selected row doubles as the environment number and as the index into
            // levelUnlocked; a locked row starts nothing but still reaches the navigation step
            // below.
            if (GameContext.levelUnlocked[menu.entries[currentScreen].selected]) {
                GameContext.mode = 1;
                GameContext.currentMode = 1;
                GameContext.environment = (byte)menu.entries[currentScreen].selected;
                GameContext.score = 0;
                System.out.println("SCore in Environment" + GameContext.score);
                BaseScreen.requestStage(2);
                if (MainCanvas.active) {
                    this.controller.pauseOverlay();
                    if (GameMIDlet.ingameThemeSound) {
                        this.controller.sendInput((byte)7);
                    }
                }
            }
            break;
        case 11:
            // Set before the thread starts, so loadScreen(0) can see it.
            loading = true;
            System.out.println("in the new url");
            (new Thread(new PollTask(this))).start();
        }

        if (menu.hasItem(currentScreen)) {
            boolean reset = false;
            int next;
            if ((next = menu.getValue(currentScreen)) != currentScreen) {
                reset = true;
            }

            this.loadScreen(next, reset);
        }

    }
}
