/*
 * Runs one screen of a scrolling game: the shared GameContext.phase decides what onPaint draws and
 * how onKey reacts, so most methods read or set that phase. onVisible(false) sets up a run by
 * building the menu, choosing the starting mode (board.stage), loading images and resetting board
 * and player; onVisible(true) during play pauses into the menu. In phase 4 each paint scrolls the
 * scenery sprites, animates the player according to player.data.kind, draws the board and HUD, and
 * then updateEntities tests board items against the player, adds bonus and moves the board on.
 * Images are dropped by unloadResources or releaseImages and restored by reloadResources or
 * loadImages; resetSprites must follow a load because it reads the skin sprite's image width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

/**
 * Uses the inherited lock, cast to GameContext, as its per-game state, and the inherited settings
 * for frame timing.
 */
public final class GameScene extends BaseScreen {
    /**
     * Frame counter for phase 4 that runs from 0 up to screenHeight and then wraps; sprites with a
     * non-positive speed move only on some of its values.
     */
    private int scrollOffset;
    /**
     * Holds the items, the current mode index (stage), the scroll count pullUpPos and the
     * threshold table levelDetails.
     */
    private ActorManager board;
    private PlayerState player;
    /**
     * Holds the growing dot string and its counter for the waiting screen in phase 20.
     */
    private TickTask dotAnimator;
    /**
     * Percentage from 0 to 100 shown by the load bar in phases 16 and 23.
     */
    private int loadProgress;
    private MainCanvas controller;
    /**
     * Static and rebuilt on every onVisible(false), so its entries start fresh for each run.
     */
    private static MenuList menu;
    private GameContext state;
    /**
     * Menu page shown in phase 2: 0 is the main page, 2 is a scrolling text page, and 1 and 3 are
     * drawn over the game picture.
     */
    private static int menuPage;
    /**
     * Set by loadImages from the current mode and filled in by fillBackground before the scenery.
     */
    private int backgroundColor;
    /**
     * Loaded by loadImages and set to null by both release paths; drawHud reads its size, so it
     * must be loaded before phase 4 paints.
     */
    private Image coinIcon;
    private ImageSlot[] sprites;
    /**
     * Flipped once per phase 4 frame; slow sprites in the default player kinds move only on frames
     * where it is true.
     */
    private boolean animFlip = true;


    /**
     * Builds the board, player and sprite slots once; no images are loaded here, so nothing can be
     * drawn until onVisible(false) runs reloadResources.
     */
    public GameScene() {
        state = (GameContext) lock;
        settings.enabled = true;
        // The canvas singleton must already exist, as the player is built around it and later key
        // handling calls its overlay and input methods.
        controller = MainCanvas.instance;
        state = (GameContext) lock;
        scrollOffset = 0;
        board = new ActorManager();
        player = new PlayerState(controller);
        // Links the player into the board before any level is loaded.
        board.setGame(player);
        // One ImageSlot per scenery layer. Index 0 and skinSprite are the layers loadImages fills,
        // and every later loop assumes each slot has an image.
        sprites = new ImageSlot[GameConstants.spriteCount];
        for (int idx = 0; idx < GameConstants.spriteCount; idx++) {
            sprites[idx] = new ImageSlot();
        }
        dotAnimator = new TickTask();
    }


    /**
     * Called once per frame; the loading phases draw a bar that moves itself forward, and every
     * other phase ticks frameTimer and then dispatches on the phase.
     */
    public final void onPaint(Graphics graphics) {
        if (GameContext.phase == 16 || GameContext.phase == 23) {
            // Progress bar for the loading phases
            int i;
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
            // 25 painted frames fill the bar: loadCounter 10 gives (10 * 100) / 25 = 40 percent.
            loadProgress = (GameContext.loadCounter * 100) / 25;
            if (loadProgress >= 100) {
                loadProgress = 100;
            }
            graphics.setColor(16777215);
            // Bar width is the screen width rounded down to a hundred plus 4, so the fill step i /
            // 100 is a whole number: width 240 gives i = 204 and a full fill of 100 * 2 = 200
            // pixels inside the 202-pixel inner rectangle.
            i = (GameContext.screenWidth / 100) * 100 + 4;
            // The bar sits 40 pixels above the bottom edge.
            int y = GameContext.screenHeight - 30 - 10;
            int x = (GameContext.screenWidth - i) >> 1;
            graphics.setColor(16369931);
            // Three rounded rectangles are stacked: outer frame, inner dark body, then the fill,
            // each inset one pixel from the last.
            GameEngine.fillRoundRect(graphics, x, y, i, 15, 15, 15);
            graphics.setColor(1907997);
            GameEngine.fillRoundRect(graphics, x + 1, y + 1, i - 2, 13, 13, 13);
            graphics.setColor(13369344);
            GameEngine.fillRoundRect(graphics, x + 2, y + 2, loadProgress * (i / 100), 11, 11, 11);
            // Progress advances only through painting, so loading time follows the paint rate; at
            // 100 percent the game enters phase 4 and both counters go back to 0 for the next
            // load.
            if (loadProgress < 100) {
                GameContext.loadCounter++;
                return;
            }
            GameContext.phase = 4;
            loadProgress = 0;
            GameContext.loadCounter = 0;
            return;
        }
        GameContext.frameTimer.tick();
        switch (GameContext.phase) {
            case 1:
                paintGame(graphics);
                return;
            case 2:
                // Pages 1 and 3 keep the game picture visible behind the menu.
                if (menuPage == 1 || menuPage == 3) {
                    paintGame(graphics);
                }
                menu.paint(graphics, menuPage);
                return;
            case 3:
            // These phases draw nothing from this method.
            case 7:
            case 9:
                return;
            // This is the only call of updateEntities, so game logic advances once per painted
            // frame and only in phase 4.
            case 4:
                paintGame(graphics);
                updateEntities();
                return;
            case 5:
            case 6:
            case 8:
            case 11:
            case 12:
                paintGame(graphics);
                return;
            case 10:
                // End-of-run screen, entered after the last mode is finished, showing string 74
                // and the final score.
                clearScreen(graphics);
                MainCanvas.loader.setFont(MainCanvas.imageTable);
                MainCanvas.loader.drawString(graphics, MainCanvas.strings.get(74), GameContext.screenWidth >> 1, (GameContext.screenHeight >> 1) - 40, 17);
                GameContext.drawSoftKeys(39, -1, graphics);
                graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                MainCanvas.loader.drawString(graphics, new StringBuffer(String.valueOf(MainCanvas.strings.get(75))).append(GameContext.score).toString(), GameContext.screenWidth >> 1, GameContext.screenHeight >> 1, 17);

                return;
            case 13:
                // High-score table in phase 13, drawn by highScores with soft keys -1 and 6.
                graphics.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                state.highScores.paint(graphics, GameContext.phase);
                GameContext.drawSoftKeys(-1, 6, graphics);
                return;
            case 17:
                // Phase 17 shows the high-score table once the waiting screen in phase 20 gets a
                // result.
                clearScreen(graphics);
                state.highScores.paint(graphics, GameContext.phase);
                return;
            case 19:
                clearScreen(graphics);
                // Phase 19 shows string 48 with soft keys 2 and 3.
                MainCanvas.loader.drawString(graphics, MainCanvas.strings.get(48), GameContext.screenWidth >> 1, (GameContext.screenHeight >> 1) - 10, 17);
                graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                GameContext.drawSoftKeys(2, 3, graphics);
                return;
            case 20:
                clearScreen(graphics);
                TickTask task = dotAnimator;
                try {
                    // The dot trail restarts from a single dot once dotCount passes 4, so it never
                    // grows long.
                    if (task.dotCount > 4) {
                        task.dotCount = 0;
                        task.dots = ".";
                    }
                    MainCanvas.loader.setFont(MainCanvas.imageTable);
                    MainCanvas.loader.drawString(graphics, task.canvas.getString(78), GameContext.screenWidth >> 1, (GameContext.screenHeight >> 1) - 10, 17);
                    // The dots start at the right edge of the centred label: centre plus half the
                    // label width, drawn with TOP | LEFT (20).
                    MainCanvas.loader.drawString(graphics, new StringBuffer().append(task.dots).toString(), (GameContext.screenWidth >> 1) + (MainCanvas.loader.stringWidth(task.canvas.getString(78)) >> 1), (GameContext.screenHeight >> 1) - 10, 20);
                    task.dotCount++;
                    task.dots = task.dots.concat(".");
                    // The waiting screen ends when SlotBank.label holds one of the three result
                    // strings, and the game moves to phase 17.
                    if (SlotBank.label.equals("YES") || SlotBank.label.equals("NO") || SlotBank.label.equals("Connection Error.")) {
                        task.dotCount = 0;
                        if (GameContext.phase == 20) {
                            GameContext.phase = 17;
                        }
                    }
                    GameContext.drawSoftKeys(-1, 1, graphics);
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 22:
                // Between-mode screen shown in phase 22 with string 76 and the new board.stage; a
                // select key then calls restartLevel to load that mode.
                clearScreen(graphics);
                MainCanvas.loader.setFont(MainCanvas.imageTable);
                graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
                MainCanvas.loader.drawString(graphics, new StringBuffer(String.valueOf(MainCanvas.strings.get(76))).append(board.stage).toString(), GameContext.screenWidth >> 1, GameContext.screenHeight >> 1, 17);
                GameContext.drawSoftKeys(39, -1, graphics);
                return;
            default:
                return;
        }
    }


    /**
     * With show false, prepares a complete run; with show true, it only acts in phase 4 and pauses
     * into the menu.
     */
    public final void onVisible(boolean show) {
        if (!show) {
            // A new four-entry menu is made and opened at page 0 with its selection reset.
            menu = new MenuList(LayoutConfig.itemSpacing);
            menu.setEntryCount(4);
            enterMenu(0, true);
            // Mode 1 starts at the mode in GameContext.environment; mode 0 starts at 0, or at
            // cheatLevel - 1 when cheatMode is set.
            if (GameContext.currentMode == 1) {
                board.stage = GameContext.environment;
                GameContext.phase = 4;
            } else if (GameContext.currentMode == 0) {
                board.stage = 0;
                if (GameScreen.cheatMode) {
                    board.stage = (byte) (GameContext.cheatLevel - 1);
                }
                GameContext.phase = 4;
            }
            // A saved level in mode 0 opens the prompt in phase 12: string 59 is wrapped, titleX
            // gets its height and titleY centres it, e.g. screen 208, font 16 and height 40 give
            // (208 - 16 - 40) / 2 = 76.
            if (GameContext.resumeLevel > 0 && GameContext.currentMode == 0) {
                MainCanvas.audio.wrap(MainCanvas.loader, MainCanvas.strings.get(59), GameContext.screenWidth - (MenuList.scrollFrame << 1));
                MenuList.titleX = MainCanvas.audio.height();
                MenuList.titleY = (GameContext.screenHeight - GameContext.fontHeight) - MenuList.titleX;
                MenuList.titleY >>= 1;
                GameContext.phase = 12;
                // The run restarts at the saved mode; drawIntroPanel paints the prompt, and onKey
                // 29 in phase 12 clears resumeLevel instead.
                board.stage = GameContext.resumeLevel;
                controller.pauseOverlay();
            }
            // reloadResources comes before resetSprites because resetSprites reads the skin
            // sprite's image width.
            reloadResources();
            resetSprites();
            settings.frameDelay = 37L;

            board.resetCounters();
            // The renderer is released and rebuilt so the player starts with fresh animation data.
            player.releaseRenderer();
            player.initRenderer();
            player.reset();
            GameContext.bonus = 0;
            board.pullUpPos = 0;
            player.lives = GameConstants.startLives;
            return;
        }
        // Pausing goes through phase 18 so releaseImages drops the scenery and coin images, the
        // menu loads its own images, and phase 2 shows menu page 0.
        if (GameContext.phase == 4) {
            controller.pauseOverlay();
            GameContext.phase = 18;
            releaseImages(GameContext.phase);
            menu.loadImages();
            enterMenu(0, true);
            GameContext.phase = 2;
        }
    }

    public final void onFocus(boolean show) {

    }

    /**
     * ptr names the page to show; -1 means page 0 with its selection reset, and reset clears the
     * chosen entry before layout.
     */
    private void enterMenu(int ptr, boolean reset) {
        MainCanvas.loader.setFont(MainCanvas.imageTable);
        if (ptr == -1) {
            ptr = 0;
            menuPage = 0;
            reset = true;
        }
        menuPage = ptr;
        menu.setSlotCount(MenuList.visibleCount);
        if (reset) {
            menu.entries[ptr].reset();
        }
        menu.computeLayout(5);
        int count;
        switch (ptr) {
            case 0:
                // The numbers are string ids that also act as item indexes: handleSelection
                // matches 22 to resume, and soundLabel is 10 or 11, matched to turn sound off or
                // on.
                int[] dyn = {22, GameContext.soundLabel, 13, 23};
                count = dyn.length;
                int[] secondaryDyn = {-1, 0, 2, 3};
                menu.setEntryItems(ptr, dyn, secondaryDyn, -1, count, -1, -1, 0, -1);
                menu.showEntries(ptr, dyn, count);
                return;
            case 2:
                controller.pauseOverlay();
                // Lines that fit on the text page: with screenHeight 208, margin 10 and lineHeight
                // 16 this is (208 - 20) / (16 + 4) = 9.
                count = ((GameContext.screenHeight - (GameContext.margin << 1)) / (GameContext.lineHeight + (GameContext.lineHeight >> 2)));
                String tmp = MainCanvas.strings.get(25);
                // Strings 25, 27 and 30 are joined with line breaks, with one empty line before
                // 30, and the camera scrolls the result.
                tmp = new StringBuffer(String.valueOf(tmp)).append("\n").append(MainCanvas.strings.get(27)).append("\n").append("\n").append(MainCanvas.strings.get(30)).toString();
                controller.camera.setText(tmp, count);
                menu.setEntryItems(ptr, null, null, 13, 0, -1, 0, -1, 1);
                return;
            case 3:
                // Page 3 wraps string 45 and centres it vertically, the same way as the resume
                // prompt.
                MainCanvas.audio.wrap(MainCanvas.loader, MainCanvas.strings.get(45), GameContext.screenWidth - (MenuList.scrollFrame << 1));
                MenuList.titleX = MainCanvas.audio.height();
                MenuList.titleY = (GameContext.screenHeight - GameContext.fontHeight) - MenuList.titleX;
                MenuList.titleY >>= 1;
                menu.setEntryItems(ptr, null, null, -1, 0, -1, 0, 2, 3);
                return;
            default:
                return;
        }
    }


    /**
     * Maps key ids to actions for the current phase: 1/18 and 6/24 move back and forward, 8/27 and
     * 21 select, 29 is the right soft key, and 5/22 are ignored.
     */
    public final void onKey(int id) {
        switch (id) {
            case 1:
            case 18:
                switch (GameContext.phase) {
                    case 2:
                        // On text page 2 the keys scroll the camera text rather than moving the
                        // menu selection.
                        if (menuPage == 2) {
                            controller.camera.scroll(true);
                            return;
                        }
                        menu.selectPrevious(menuPage);
                        return;
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                        controller.camera.scroll(true);
                        return;
                    default:
                        return;
                }
            case 5:
            case 22:
                return;
            case 6:
            case 24:
                switch (GameContext.phase) {
                    case 2:
                        if (menuPage == 2) {
                            controller.camera.scroll(false);
                            return;
                        }
                        menu.selectNext(menuPage);
                        return;
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                        controller.camera.scroll(false);
                        return;
                    default:
                        return;
                }
            case 8:
            case 27:
                switch (GameContext.phase) {
                    // Phases 1 and 5 go straight into play.
                    case 1:
                        GameContext.phase = 4;
                        return;
                    case 2:
                        handleSelection(id);
                        return;
                    // Select during play pauses into the menu in the same steps as
                    // onVisible(true).
                    case 4:
                        controller.pauseOverlay();
                        GameContext.phase = 18;
                        releaseImages(GameContext.phase);
                        menu.loadImages();
                        enterMenu(0, true);
                        GameContext.phase = 2;
                        return;
                    case 5:
                        GameContext.phase = 4;
                        return;
                    case 6:
                    case 8:
                    case 9:
                    default:
                        return;
                    case 10:
                        // With a positive score the high-score entry starts; otherwise scores are
                        // saved and the game leaves for screen 0 through requestStage(1).
                        if (GameContext.score > 0) {
                            state.highScores.start();
                            state.highScores.insertScore(GameContext.score, GameContext.currentMode);
                            return;
                        }
                        state.highScores.saveScores();
                        GameScreen.currentScreen = 0;
                        GameContext.menuSelection = 0;
                        requestStage(1);
                        unloadResources();
                        return;
                    case 11:
                        // Phase 11 is the life-lost overlay; retryLevel restarts the mode or the
                        // whole run, depending on lives.
                        retryLevel();
                        return;
                    case 12:
                        GameContext.phase = 4;
                        // Going back to play sends input 7 to the controller when audio is active
                        // and the in-game theme is on; the same steps follow most paths back into
                        // phase 4.
                        if (MainCanvas.active) {
                            controller.pauseOverlay();
                            if (GameMIDlet.ingameThemeSound) {
                                controller.sendInput((byte) 7);
                                return;
                            }
                            return;
                        }
                        return;
                    case 13:
                        return;
                    case 22:
                        // After a finished mode, board.stage already names the next one, so
                        // restartLevel loads that mode.
                        restartLevel();
                        return;
                }
            case 21:
                switch (GameContext.phase) {
                    case 1:
                        GameContext.phase = 4;
                        return;
                    case 2:
                        handleSelection(id);
                        return;
                    case 4:
                        // Key 21 during play is the game action and moves the player one step.
                        player.stepForward();
                        return;
                    case 5:
                        GameContext.phase = 4;
                        return;
                    case 6:
                    case 8:
                    case 9:
                    default:
                        return;
                    case 10:
                        if (GameContext.score > 0) {
                            state.highScores.start();
                            state.highScores.insertScore(GameContext.score, GameContext.currentMode);
                            // Unlike key 8/27, key 21 also unloads the scene images after
                            // inserting the score.
                            unloadResources();
                            return;
                        }
                        state.highScores.saveScores();
                        GameScreen.currentScreen = 0;
                        GameContext.menuSelection = 0;
                        requestStage(1);
                        unloadResources();
                        return;
                    case 11:
                        retryLevel();
                        return;
                    case 13:
                        return;
                    case 22:
                        restartLevel();
                        return;
                }
            case 29:
                switch (GameContext.phase) {
                    case 2:
                        // The right soft key in the menu opens the page paired with the selected
                        // entry, without resetting its selection.
                        if (menu.hasSecondary(menuPage)) {
                            enterMenu(menu.getSecondary(menuPage), false);
                            return;
                        }
                        return;
                    case 9:
                        return;
                    case 11:
                        // rightSoftKey is the string id of the chosen soft key. Matching it against
                        // strings 35 and 6 tells whether to submit the score or go back to the
                        // start.
                        if (GameContext.rightSoftKey != -1) {
                            if (MainCanvas.strings.get(GameContext.rightSoftKey).equals(MainCanvas.strings.get(35))) {
                                state.highScores.start();
                                state.highScores.insertScore(GameContext.score, GameContext.currentMode);
                                return;
                            } else if (MainCanvas.strings.get(GameContext.rightSoftKey).equals(MainCanvas.strings.get(6))) {
                                GameScreen.currentScreen = 0;
                                GameContext.menuSelection = 0;
                                requestStage(1);
                                unloadResources();
                                return;
                            } else {
                                return;
                            }
                        }
                        return;
                    case 12:
                        // Declining the resume prompt drops the saved mode and score and starts a
                        // new run from mode 0.
                        GameContext.phase = 4;
                        GameContext.resumeLevel = 0;
                        board.stage = 0;
                        GameContext.score = 0;
                        state.highScores.saveScores();
                        unloadResources();
                        board.releaseEffects();
                        board.releaseAll();
                        board.resetCounters();
                        // Restarting through onVisible(false) rebuilds the menu and reloads
                        // resources from mode 0, since resumeLevel was cleared just above.
                        onVisible(false);
                        if (MainCanvas.active) {
                            controller.pauseOverlay();
                            if (GameMIDlet.ingameThemeSound) {
                                controller.sendInput((byte) 7);
                                return;
                            }
                            return;
                        }
                        return;
                    case 13:
                        // Leaving the high-score table returns to screen 0 and frees the scene
                        // images.
                        GameScreen.currentScreen = 0;
                        GameContext.menuSelection = 0;
                        requestStage(1);
                        unloadResources();
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Acts on the selected item of menuPage and then moves to the page tied to it; keyCode is only
     * used to ignore keys 21 and 8 on pages 1 and 3.
     */
    private void handleSelection(int keyCode) {
        boolean refresh = false;

        switch (menuPage) {
            case 0:
                // Indexes -1 and -2 mark items that carry no action here.
                if (menu.items[menu.entries[menuPage].selected].index == -1 || menu.items[menu.entries[menuPage].selected].index == -2) {

                } else {
                    switch (menu.items[menu.entries[menuPage].selected].index) {
                        case 10:
                            // Turning sound off makes the next page build show label 11, which
                            // turns it back on.
                            GameContext.soundLabel = 11;
                            MainCanvas.active = false;

                            controller.pauseOverlay();

                            break;
                        case 11:
                            GameContext.soundLabel = 10;
                            MainCanvas.active = true;

                            controller.pauseOverlay();

                            try {
                                // A short pause comes between overlay handling and sending input 4
                                // when sound is turned on.
                                Thread.sleep(100L);
                            } catch (Exception e) {
                            }
                            controller.sendInput((byte) 4);
                            break;
                        case 22:
                            // Resuming sets refresh so the page navigation at the end is skipped;
                            // loadImages brings back the images dropped on pause, and
                            // releaseImages(4) frees the menu images.
                            refresh = true;
                            GameContext.frameTimer.reset();

                            loadImages();
                            GameContext.phase = 4;
                            releaseImages(GameContext.phase);
                            if (MainCanvas.active) {
                                controller.pauseOverlay();
                                if (GameMIDlet.ingameThemeSound) {
                                    controller.sendInput((byte) 7);
                                }
                            }
                            break;
                    }
                }
                break;
            case 1:
                if (keyCode == 21 || keyCode == 8) {
                    return;
                }
                GameContext.phase = 16;
                GameContext.phase = 4;
                // Page 1 restarts at the saved mode with a full unload, reload and player reset,
                // as in onVisible(false).
                board.stage = GameContext.resumeLevel;
                unloadResources();
                board.releaseEffects();
                board.releaseAll();
                board.resetCounters();
                reloadResources();
                resetSprites();
                settings.frameDelay = 37L;
                board.resetCounters();
                player.releaseRenderer();
                player.initRenderer();
                player.reset();
                GameContext.bonus = 0;
                board.pullUpPos = 0;
                player.lives = GameConstants.startLives;
                if (MainCanvas.active) {
                    controller.pauseOverlay();
                    if (GameMIDlet.ingameThemeSound) {
                        controller.sendInput((byte) 7);
                        break;
                    }
                }
                break;
            case 3:
                if (keyCode == 21 || keyCode == 8) {
                    return;
                }
                // Page 3 leaves the game for screen 0 after freeing the menu and scene images.
                GameScreen.currentScreen = 0;
                releaseImages(4);
                GameContext.menuSelection = 0;
                requestStage(1);
                unloadResources();
                break;
        }
        int nextPage;
        // The entry's selection is reset only when the next page differs from the current one.
        if (!refresh && menu.hasItem(menuPage)) {
            if ((nextPage = menu.getValue(menuPage)) != menuPage) {
                refresh = true;
            } else {
                refresh = false;
            }
            enterMenu(nextPage, refresh);
        }
    }


    /**
     * Phase 11 draws the frozen scene with the lives box, phase 12 draws only the resume prompt,
     * and phase 4 runs the full animated frame.
     */
    private void paintGame(Graphics graphics) {
        switch (GameContext.phase) {
            case 11:
                fillBackground(graphics);
                drawSprites(graphics);
                drawCounter(graphics);
                return;
            case 12:
                // After this the second switch finds no phase 12 case and returns.
                drawIntroPanel(graphics);
                break;
        }
        switch (GameContext.phase) {
            case 4:
                fillBackground(graphics);
                drawSprites(graphics);
                scrollOffset++;
                if (scrollOffset > GameContext.screenHeight) {
                    scrollOffset = 0;
                }

                // Positive speeds move every frame: up by speed for kinds 2, 5 and 9, down by
                // twice the speed for 6 to 8, not at all for 10, and down by speed otherwise.
                for (int i = 0; i < GameConstants.spriteCount; i++) {
                    if (sprites[i].speed > 0) {
                        switch (player.data.kind) {
                            case 2:
                            case 5:
                            case 9:
                                sprites[i].y -= sprites[i].speed;
                                break;
                            case 6:
                            case 7:
                            case 8:
                                sprites[i].y += 2 * sprites[i].speed;
                                break;
                            case 10:
                                break;
                            default:
                                sprites[i].y += sprites[i].speed;
                                break;
                        }
                    } else if (scrollOffset % Math.abs(sprites[i].speed) != 0 && scrollOffset % Math.abs(sprites[i].speed) != 1) {
                        switch (player.data.kind) {
                            case 2:
                            case 5:
                            case 9:
                                // Upward kinds stop moving a slow sprite once its bottom edge is
                                // within the screen.
                                if (sprites[i].y + sprites[i].image.getHeight() > GameContext.screenHeight) {
                                    sprites[i].y--;
                                    break;
                                }
                                break;
                            case 10:
                                break;
                            default:
                                if (animFlip) {
                                    // Net step of one pixel down, taken only on frames where
                                    // animFlip is true.
                                    sprites[i].y += 2;
                                    sprites[i].y--;
                                    break;
                                }
                                break;
                        }
                    }
                    // Wrapping sprites restart through resetSpriteY: upward kinds once y reaches
                    // 0, other kinds once y reaches the image height.
                    switch (player.data.kind) {
                        case 2:
                        case 5:
                        case 9:
                            if (sprites[i].y <= 0 && sprites[i].wraps) {
                                resetSpriteY(i);
                                break;
                            }
                            break;
                        default:
                            if (sprites[i].y >= sprites[i].image.getHeight() && sprites[i].wraps) {
                                resetSpriteY(i);
                                break;
                            }
                            break;
                    }
                }
                animFlip = !animFlip;

                // Kinds 6, 7 and 8 play a timed transition and draw flipped from layer 8 -
                // hitStun; all other kinds use the state logic below.
                switch (player.data.kind) {
                    case 6:
                    case 7:
                    case 8:
                        int j = player.data.kind;
                        if (player.data.kind == 6 || player.data.kind == 7 || player.data.kind == 8) {
                            // The transition runs for player.segments ticks; kinds 6 and 7 draw
                            // their marker and state each tick, kind 8 does not.
                            if (player.tick < player.segments) {
                                player.tick++;
                                if (player.data.kind != 8) {
                                    player.drawMarker(player.tick);
                                    player.drawState(player.data.kind);
                                }
                            } else {
                                // At the end the tick count restarts, kind 8 moves its phase from
                                // 0 to 1, and updateTransition decides what follows.
                                player.tick = 0;
                                switch (player.data.kind) {
                                    case 8:
                                        switch (player.phase) {
                                            case 0:
                                                player.phase = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                player.updateTransition();
                            }
                            player.timer++;
                            j = 8 - GameConstants.hitStun;
                        }
                        // Frames wrap before they are drawn: with a layer startTime of 6 the frame
                        // counts 1 to 4, then 5 becomes 0, so frames 0 to 4 are shown.
                        player.data.frame++;
                        if (player.data.frame >= player.renderer.layers[j].startTime - 1) {
                            player.data.frame = 0;
                        }
                        j = 0;
                        switch (player.data.kind) {
                            case 6:
                            case 7:
                            case 8:
                                j = 8;
                                j -= GameConstants.hitStun;
                                break;
                        }
                        player.renderer.draw(graphics, true, j, player.data.frame, player.data.pos.x, player.data.pos.y);
                        break;
                    default:
                        // ready stays false except on the frame when a walking step finishes.
                        player.ready = false;
                        int k = player.data.kind;
                        switch (player.data.kind) {
                            case 0:
                                // Kind 0 stands playerOffset from the left edge and standHeight
                                // above the bottom; kind 3 below mirrors it at the right edge,
                                // less the player width.
                                player.setStateAt((byte) 0, GameConstants.playerOffset, GameContext.screenHeight - GameConstants.standHeight);
                                player.drawState((byte) 0);
                                break;
                            case 1:
                            case 2:
                            case 4:
                            case 5:
                                // Walking kinds 1, 2, 4 and 5 draw segments ticks of the step,
                                // then set ready and take the step forward.
                                if (player.tick < player.segments) {
                                    player.tick++;
                                    player.drawState(player.data.kind);
                                    player.drawMarker(player.tick);
                                    break;
                                } else {
                                    player.tick = 0;
                                    player.ready = true;
                                    player.stepForward();
                                    break;
                                }
                            case 3:
                                player.setStateAt((byte) 3, (GameContext.screenWidth - GameConstants.playerOffset) - player.data.width, GameContext.screenHeight - GameConstants.standHeight);
                                player.drawState((byte) 3);
                                break;
                            case 9:
                                // Kind 9 holds 10 pixels above its last position for fallDelay / 2
                                // frames and then steps: fallDelay 20 waits through counter 0 to 9
                                // and steps at 10.
                                player.setStateAt((byte) 9, player.lastX, (player.lastY - 10));
                                if (player.counter < GameConstants.fallDelay / 2) {
                                    player.counter++;
                                    break;
                                } else if (player.counter >= GameConstants.fallDelay / 2 && player.counter <= GameConstants.fallDelay) {
                                    player.stepForward();
                                    player.counter = 0;
                                    break;
                                }

                                break;
                            case 10:
                                // Kind 10 falls 7 pixels per frame from its last position; once
                                // its bottom passes the screen it becomes kind 11, which
                                // updateEntities treats as a lost life.
                                player.counter += 7;
                                player.setStateAt((byte) 10, player.lastX, (player.lastY - 10) + player.counter);
                                if (player.data.pos.y + player.data.pos.height > GameContext.screenHeight) {
                                    player.counter = 0;
                                    player.data.kind = (byte) 11;
                                    break;
                                }
                                break;
                        }

                        // Animation layer: 0 for kinds 0, 6 and 7, kind - 3 for 3 to 5, 2 for 9 to
                        // 11, and the kind itself for 1 and 2.
                        switch (player.data.kind) {
                            case 0:
                                k = 0;
                                break;
                            case 3:
                            case 4:
                            case 5:
                                k = player.data.kind - 3;
                                break;
                            case 6:
                            case 7:
                                k = 0;
                                break;
                            case 9:
                            case 10:
                            case 11:
                                k = 2;
                                break;
                        }
                        // Here the wrap check comes before the increment: with startTime 6, frame
                        // 4 becomes 5 and is drawn, and the next frame goes 5 to 0 to 1, so frames
                        // 1 to 5 are shown.
                        if (player.data.frame >= player.renderer.layers[k].startTime - 1) {
                            player.data.frame = 0;
                        }
                        player.data.frame++;
                        // Kinds 0 to 2 draw unflipped and 3 to 5 flipped, each on row kind or kind
                        // - 3, and are stored in prevState so the later kinds can face the same
                        // way.
                        boolean flip = true;
                        int spriteRow = 0;
                        switch (player.data.kind) {
                            case 0:
                            case 1:
                            case 2:
                                flip = false;
                                spriteRow = player.data.kind;
                                player.prevState = player.data.kind;
                                break;
                            case 3:
                            case 4:
                            case 5:
                                flip = true;
                                player.prevState = player.data.kind;
                                spriteRow = player.data.kind - 3;
                                break;
                            case 6:
                                flip = true;
                                spriteRow = 0;
                                break;
                            case 7:
                                if (player.prevState == 1) {
                                    flip = false;
                                }
                                spriteRow = 0;
                                break;
                            default:
                                // Kinds 8 and above use row 2, unflipped only when the last stored
                                // state was 2.
                                if (player.prevState == 2) {
                                    flip = false;
                                } else if (player.prevState == 5) {
                                    flip = true;
                                }
                                spriteRow = 2;
                                break;
                        }
                        player.renderer.draw(graphics, flip, spriteRow, player.data.frame, player.data.pos.x, player.data.pos.y);
                        break;
                }

                // The board is drawn after the player, so items appear over it.
                board.draw(graphics);
                // Advance the stage once the scroll passes the current threshold
                if (board.pullUpPos > board.levelDetails[(board.stage << 2) + board.holdCounter][2]) {
                    // Rows come four per mode: stage 1 with holdCounter 2 compares pullUpPos
                    // against levelDetails[6][2].
                    board.holdCounter++;
                    // Passing the third threshold finishes the mode. In game mode 0 the next mode
                    // is unlocked, or after mode 2 the run ends with phase 10; in game mode 1
                    // holdCounter is pinned at 3, so later frames read row mode*4+3 and do not
                    // count up any further.
                    if (board.holdCounter > 2) {
                        switch (GameContext.currentMode) {
                            case 0:
                                board.pullUpPos = 0;
                                board.holdCounter = 0;
                                // Modes 0 and 1 lead to the between-mode screen in phase 22; mode
                                // 2 ends the run.
                                if (board.stage < 2) {
                                    controller.pauseOverlay();
                                    GameContext.phase = 22;
                                    // The score must be folded in while board.stage still names the
                                    // mode just finished; updateScore copies that mode into
                                    // resumeLevel, and the next lines move mode and resumeLevel on
                                    // by one.
                                    updateScore();
                                    GameContext.phase = 22;
                                    // The finished mode is unlocked before stage moves to the next
                                    // one, and its score becomes the resume score.
                                    GameContext.levelUnlocked[board.stage] = true;
                                    board.stage++;
                                    GameContext.bonus = 0;
                                    GameContext.resumeLevel = board.stage;
                                    state.resumeScore = GameContext.score;
                                    state.highScores.saveScores();
                                    break;
                                } else {
                                    // The last mode ends the run: phase 10, unlocked flag set, and
                                    // level, saved score and resume score cleared.
                                    controller.pauseOverlay();
                                    GameContext.phase = 10;
                                    GameContext.levelUnlocked[board.stage] = true;
                                    GameContext.level = 0;
                                    GameContext.savedScore = 0;
                                    state.resumeScore = 0;
                                    board.stage = 0;
                                    // In this branch board.stage is reset to 0 first, so
                                    // updateScore also clears resumeScore before it adds the bonus
                                    // to the score.
                                    updateScore();
                                    // When the in-game theme is off and audio is active, input 5
                                    // goes to the controller at the end of the run.
                                    if (!GameMIDlet.ingameThemeSound && MainCanvas.active) {
                                        controller.sendInput((byte) 5);
                                    }
                                    break;
                                }
                            case 1:
                                board.holdCounter = 3;
                                break;
                        }
                    }
                }
                // The HUD is drawn last so its strip covers the bottom of the scene.
                drawHud(graphics);
                return;

            default:
                return;
        }
    }

    /**
     * Loads board.stage from scratch and refills lives while keeping the score; phase 22 uses it
     * to start the mode just unlocked.
     */
    private void restartLevel() {
        // Modes above 2 are clamped to 2, since loadImages and levelDetails only know modes 0 to 2.
        if (board.stage > 2) {
            board.stage = 2;
        }
        unloadResources();
        reloadResources();
        resetSprites();
        board.resetCounters();
        player.releaseRenderer();
        player.initRenderer();
        player.reset();
        player.lives = GameConstants.startLives;
        GameContext.phase = 4;
        if (MainCanvas.active) {
            controller.pauseOverlay();
            if (GameMIDlet.ingameThemeSound) {
                controller.sendInput((byte) 7);
            }
        }
    }

    /**
     * The value names the phase being entered: 4 frees the menu images for play, 18 frees the
     * scenery and coin images for the pause menu, and any other value does nothing.
     */
    private void releaseImages(int phase) {
        switch (phase) {
            case 4:
                menu.unloadImages();
                return;
            case 18:
                if (coinIcon != null) {
                    coinIcon = null;
                }
                for (int i = 0; i < GameConstants.spriteCount; i++) {
                    if (sprites[i].image != null) {
                        sprites[i].image = null;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Frees every sprite image, the coin icon, board resources and the player renderer; callers
     * reload afterwards or leave the screen.
     */
    private void unloadResources() {
        if (coinIcon != null) {
            coinIcon = null;
        }
        for (int i = 0; i < GameConstants.spriteCount; i++) {
            if (sprites[i].image != null) {
                sprites[i].image = null;
            }
        }
        board.releaseAll();
        player.releaseRenderer();
    }

    private void reloadResources() {
        // Unloading first matters because loadImages only fills null slots, so without it a new
        // mode would keep the previous mode's images.
        unloadResources();
        loadImages();
        board.loadResources();
        board.loadLevel();
    }

    /**
     * Picks the background colour and the scenery image for board.stage 0, 1 or 2; any other stage
     * leaves the colour as before and the slots empty. The coin icon does not depend on the mode.
     */
    private void loadImages() {
        // Background colour and scenery images depend on the current mode
        if (board.stage == 0) {
            backgroundColor = 8047587;
        }
        if (board.stage == 1) {
            backgroundColor = 10803951;
        }
        if (board.stage == 2) {
            backgroundColor = 2048;
        }
        if (sprites[0].image == null) {
            if (board.stage == 0) {
                sprites[0].image = ResourceLoader.loadImage(22529);
            } else if (board.stage == 1) {
                sprites[0].image = ResourceLoader.loadImage(13314);
            } else if (board.stage == 2) {
                sprites[0].image = ResourceLoader.loadImage(14338);
            }
        }
        // The skin slot gets the same image as slot 0, but drawSprites draws it through
        // SpriteDraw.
        if (sprites[GameConstants.skinSprite].image == null) {
            if (board.stage == 0) {
                sprites[GameConstants.skinSprite].image = ResourceLoader.loadImage(22529);
            } else if (board.stage == 1) {
                sprites[GameConstants.skinSprite].image = ResourceLoader.loadImage(13314);
            } else if (board.stage == 2) {
                sprites[GameConstants.skinSprite].image = ResourceLoader.loadImage(14338);
            }
        }
        if (coinIcon == null) {
            coinIcon = ResourceLoader.loadImage(18432);
        }
    }

    /**
     * Puts every slot at x 0 with wrapping on, sets the two speeds, and right-aligns the skin
     * slot; y positions keep their values.
     */
    private void resetSprites() {
        for (int i = 0; i < GameConstants.spriteCount; i++) {
            sprites[i].x = 0;
            sprites[i].wraps = true;
        }

        sprites[0].speed = GameConstants.spriteSpeed;
        sprites[GameConstants.skinSprite].speed = GameConstants.skinSpeed;
        // Right-aligned: screen 176 and an image 40 wide give x = 136; this needs the image to be
        // loaded.
        sprites[GameConstants.skinSprite].x = GameContext.screenWidth - sprites[GameConstants.skinSprite].image.getWidth();
    }

    /**
     * Called from the life-lost overlay: with no lives left the whole mode restarts with bonus,
     * lives and scroll count reset; otherwise bonus and pullUpPos stay and only the player and
     * scenery restart.
     */
    private void retryLevel() {
        if (player.lives <= 0) {
            player.reset();
            resetSprites();
            GameContext.phase = 4;
            board.resetCounters();
            GameContext.bonus = 0;
            player.lives = GameConstants.startLives;
            board.pullUpPos = 0;
            // Setting activeCount to 0 skips collisions on the next frame and lets updateEntities
            // reload the level.
            board.activeCount = 0;
            if (MainCanvas.active) {
                controller.pauseOverlay();
                if (GameMIDlet.ingameThemeSound) {
                    controller.sendInput((byte) 7);
                    return;
                }
                return;
            }
            return;
        }
        player.reset();
        resetSprites();
        GameContext.phase = 4;
        board.activeCount = 0;
        board.resetCounters();
        if (MainCanvas.active) {
            controller.pauseOverlay();
            if (GameMIDlet.ingameThemeSound) {
                controller.sendInput((byte) 7);
            }
        }
    }

    /**
     * In mode 0 the bonus is added to the running score and the mode is saved as resumeLevel, e.g.
     * score 300 and bonus 150 give 450; in mode 1 the score is just the bonus.
     */
    private void updateScore() {
        if (GameContext.currentMode == 0) {
            if (board.stage == 0) {
                // Starting from mode 0 also clears the stored resume score.
                state.resumeScore = 0;
            }
            GameContext.score = GameContext.bonus + GameContext.score;
            GameContext.resumeLevel = board.stage;
            return;
        }
        if (GameContext.currentMode == 1) {
            GameContext.score = GameContext.bonus;
        }
    }

    private static void clearScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
    }

    /**
     * The score shown bottom right is board.pullUpPos; the lives count is drawn next to the
     * centred coin icon.
     */
    private void drawHud(Graphics graphics) {
        graphics.setColor(0);
        // Clears an 18-pixel strip at the bottom for the HUD.
        graphics.fillRect(0, GameContext.screenHeight - 18, GameContext.screenWidth, 18);
        MainCanvas.loader.setFont(MainCanvas.imageTable);
        // pullUpPos is drawn in the bottom right corner with BOTTOM | RIGHT (40).
        MainCanvas.loader.drawString(graphics, new StringBuffer().append(board.pullUpPos).toString(), GameContext.screenWidth, GameContext.screenHeight, 40);
        // The lives text starts at the icon's right edge: screen 176 and icon width 16 put the
        // icon at 75 and the text at 91.
        MainCanvas.loader.drawString(graphics, new StringBuffer(" x ").append(player.lives).toString(), ((GameContext.screenWidth - coinIcon.getWidth()) / 2) + coinIcon.getWidth() - 5, GameContext.screenHeight - coinIcon.getHeight() - 5, 20);
        GameEngine.drawImageAligned(graphics, coinIcon, ((GameContext.screenWidth - coinIcon.getWidth()) / 2) - 5, GameContext.screenHeight - coinIcon.getHeight() - 2, 20);
        GameContext.drawSoftKeys(56, -1, graphics);
    }


    private void fillBackground(Graphics graphics) {
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
    }

    /**
     * Upward kinds restart a sprite at the bottom of the screen, and all other kinds at the top.
     */
    private void resetSpriteY(int index) {
        switch (player.data.kind) {
            case 2:
            case 5:
            case 9:
                sprites[index].y = GameContext.screenHeight;
                return;
            default:
                sprites[index].y = 0;
                return;
        }
    }

    /**
     * Draws each slot at its position and, when it wraps, a second copy whose bottom edge meets
     * the first one's top, so the scroll has no gap.
     */
    private void drawSprites(Graphics graphics) {
        for (int i = 0; i < GameConstants.spriteCount; i++) {
            if (i == GameConstants.skinSprite) {
                SpriteDraw.drawImageRegion(graphics, sprites[i].image, sprites[i].x, sprites[i].y, sprites[i].image.getWidth(), sprites[i].image.getHeight(), 3);
            } else {
                GameEngine.drawImageAligned(graphics, sprites[i].image, sprites[i].x, sprites[i].y, Graphics.TOP | Graphics.LEFT);
            }
            if (sprites[i].wraps) {
                // Draw the wrapped-around part above the sprite
                graphics.setClip(sprites[i].x, 0, sprites[i].image.getWidth(), sprites[i].y);
                if (i != GameConstants.skinSprite) {
                    // The copy starts at y - height and is clipped to rows 0 to y: height 200 and
                    // y 50 give a copy at -150 showing its bottom 50 rows.
                    GameEngine.drawImageAligned(graphics, sprites[i].image, sprites[i].x, 0 - (sprites[i].image.getHeight() - sprites[i].y), Graphics.TOP | Graphics.LEFT);
                } else {
                    SpriteDraw.drawImageRegion(graphics, sprites[i].image, sprites[i].x, 0 - (sprites[i].image.getHeight() - sprites[i].y), sprites[i].image.getWidth(), sprites[i].image.getHeight(), 3);
                }
                // The clip is reset to the full screen before the next slot.
                graphics.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
            }
        }
    }

    /**
     * For each active item it builds a hit box, tests it against player.data.scratch and applies
     * the result by item kind and player kind; it then moves the board according to the player
     * kind.
     */
    private void updateEntities() {
        Rect hit;
        switch (GameContext.phase) {
            case 4:
                // Collision only runs while items are active; when activeCount is 0 the method
                // falls through to loadLevel at the end.
                if (board.activeCount != 0) {

                    for (int i = 0; i < board.activeCount; i++) {
                        // A new Rect is made for each item, so no bounds carry over between items.
                        hit = new Rect();
                        switch (board.stage) {
                            case 1:

                                // Kind 2 items use the hit box of their current animation part
                                if (board.items[i].kind == 2) {
                                    // hitPart picks which part of the clip is used as the hit box: by
                                    // default part 1, part facingPart when the item faces toward
                                    // the player, or its part count - 2 for frames 2 to 7.
                                    int hitPart = 1;

                                    if (board.items[i].dir && player.data.kind == 0) {
                                        hitPart = GameConstants.facingPart;
                                    }
                                    if (!board.items[i].dir && player.data.kind == 3) {
                                        hitPart = GameConstants.facingPart;
                                    }
                                    int scaleIndex = board.items[i].frame;

                                    if (scaleIndex > 1 && scaleIndex < 8) {
                                        hitPart = board.animItems.layers[2].layers[scaleIndex].x;
                                        hitPart -= 2;
                                    }
                                    // Inside case 1 board.stage is always 1, so this override never
                                    // runs here.
                                    if (board.stage == 2) {
                                        scaleIndex = GameConstants.stageTwoFrame;
                                        hitPart = GameConstants.stageTwoPart;
                                    }
                                    // The hit box is a single tile of the item's clip: its offset
                                    // within the clip and the tile's width and height.
                                    int offX = board.animItems.layers[2].layers[scaleIndex].parts[hitPart].x;
                                    int offY = board.animItems.layers[2].layers[scaleIndex].parts[hitPart].y;
                                    int partIndex = board.animItems.layers[2].layers[scaleIndex].parts[hitPart].tile;
                                    int clipW = board.animItems.layers[2].layers[scaleIndex].y;
                                    int partW = board.animItems.tiles[0][partIndex].width;
                                    int partH = board.animItems.tiles[0][partIndex].height;
                                    int hitY = offY + board.items[i].pos.y;
                                    int hitX = 0;
                                    // Items facing the other way are measured from the clip's
                                    // right edge: clipW 40, offX 5, partW 10 and pos.x 100 give
                                    // hitX 125, against 105 unflipped.
                                    if (board.items[i].dir) {
                                        hitX = board.items[i].pos.x + ((clipW - offX) - partW);
                                    } else {
                                        hitX = offX + board.items[i].pos.x;
                                    }
                                    hit.set(hitX, hitY, partW, partH);

                                    // Touching this part of an active item pushes the player back
                                    // and skips the item's other checks.
                                    if (ActorManager.intersects(hit, player.data.scratch) && board.items[i].active) {
                                        player.stepBack();
                                        continue;
                                    }
                                    // For an animating item the box moves to part count - 3 for
                                    // frames 2 to 7 before the general test below.
                                    if (board.items[i].animating) {
                                        scaleIndex = board.items[i].frame;
                                        if (scaleIndex > 1 && scaleIndex < 8) {
                                            hitPart = board.animItems.layers[2].layers[scaleIndex].x;
                                            hitPart -= 3;
                                        }
                                        offX = board.animItems.layers[2].layers[scaleIndex].parts[hitPart].x;
                                        offY = board.animItems.layers[2].layers[scaleIndex].parts[hitPart].y;
                                        partIndex = board.animItems.layers[2].layers[scaleIndex].parts[hitPart].tile;
                                        clipW = board.animItems.layers[2].layers[scaleIndex].y;
                                        partW = board.animItems.tiles[0][partIndex].width;
                                        partH = board.animItems.tiles[0][partIndex].height;
                                        hitY = offY + board.items[i].pos.y;
                                        hitX = 0;
                                        if (board.items[i].dir) {
                                            hitX = board.items[i].pos.x + ((clipW - offX) - partW);
                                        } else {
                                            hitX = offX + board.items[i].pos.x;
                                        }
                                        hit.set(hitX, hitY, partW, partH);
                                    }
                                    break;

                                } else {
                                    hit.x = board.items[i].pos.x;
                                    hit.y = board.items[i].pos.y;
                                    hit.width = board.items[i].pos.width;
                                    hit.height = board.items[i].pos.height;
                                }
                                break;
                            default:
                                hit.x = board.items[i].pos.x;
                                hit.y = board.items[i].pos.y;
                                hit.width = board.items[i].pos.width;
                                hit.height = board.items[i].pos.height;
                                break;
                        }
                        // Every box goes through board.computeHitBox before the overlap test.
                        board.computeHitBox(board.items, hit);

                        // Only active items count; the result depends on the item kind and then on
                        // the player kind.
                        if (ActorManager.intersects(hit, player.data.scratch) && board.items[i].active) {
                            switch (board.items[i].kind) {
                                case 0:
                                case 3:
                                    switch (player.data.kind) {
                                        // A standing player, kind 0 or 3, is pushed back instead
                                        // of collecting.
                                        case 0:
                                        case 3:
                                            player.stepBack();
                                            continue;
                                        case 1:
                                        case 4:
                                        case 6:
                                        case 7:
                                        case 8:
                                            board.items[i].active = false;
                                            board.items[i].needsTimerReset = true;
                                            board.items[i].frame = 0;
                                            // Each pickup adds 50 bonus points. The per-kind
                                            // counter only grows while the player is not in fast mode, and
                                            // reaching bonusCount resets it and starts a
                                            // transition.
                                            GameContext.bonus += 50;
                                            if (!player.fastMode) {
                                                board.hitsCount[board.items[i].kind].count++;
                                            }
                                            if (board.hitsCount[board.items[i].kind].count >= GameConstants.bonusCount) {
                                                board.hitsCount[board.items[i].kind].count = 0;
                                                player.startTransition(board.items[i].kind, board.stage);
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 2:
                                    switch (player.data.kind) {
                                        case 0:
                                        case 3:
                                            player.stepBack();
                                            continue;
                                        case 1:
                                        case 4:
                                        case 6:
                                        case 7:
                                        case 8:
                                            // Kind 2 items are only taken while the player is
                                            // in fast mode; otherwise they stay collidable and award 50
                                            // bonus on every frame of contact. Kind 2 never raises
                                            // its own counter.
                                            if (player.fastMode) {
                                                board.items[i].active = false;
                                                board.items[i].needsTimerReset = true;
                                                board.items[i].frame = 0;
                                            }
                                            GameContext.bonus += 50;
                                            if (!player.fastMode && board.items[i].kind != 2) {
                                                board.hitsCount[board.items[i].kind].count++;
                                            }
                                            if (board.hitsCount[board.items[i].kind].count >= GameConstants.bonusCount) {
                                                board.hitsCount[board.items[i].kind].count = 0;
                                                player.startTransition(board.items[i].kind, board.stage);
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 4:
                                    // Kind 4 items always push the player back, whatever the
                                    // player kind.
                                    player.stepBack();
                                    break;
                            }
                        }
                    }
                }

                // After the collisions the player kind decides the board motion: kinds 2, 5 and 9
                // shift it up and rewind, kind 10 only rewinds, and kind 11 costs a life.
                switch (player.data.kind) {
                    case 2:
                    case 5:
                    case 9:
                        board.shiftUp();
                        board.rewind();
                        break;
                    case 10:
                        board.rewind();
                        break;
                    case 11:
                        // String 60 is wrapped and centred for the life-lost overlay that
                        // drawCounter shows in phase 11.
                        MainCanvas.audio.wrap(MainCanvas.loader, MainCanvas.strings.get(60), GameContext.screenWidth - (MenuList.scrollFrame << 1));
                        MenuList.titleX = MainCanvas.audio.height();
                        MenuList.titleY = (GameContext.screenHeight - GameContext.fontHeight) - MenuList.titleX;
                        MenuList.titleY >>= 1;
                        GameContext.phase = 11;
                        // Phase 11 stops updateEntities from running, so each fall costs one life.
                        player.lives--;
                        if (player.lives <= 0) {
                            // The score is only folded in once no lives remain.
                            updateScore();
                        }
                        board.rewind();
                        controller.pauseOverlay();

                        if (!GameMIDlet.ingameThemeSound && MainCanvas.active) {
                            if (player.lives <= 0) {
                                controller.sendInput((byte) 6);
                            }
                        }
                        break;
                    default:
                        // In normal play the board updates and advances once per frame.
                        board.update();
                        board.advance();

                        break;
                }
                break;

        }
        // When no items are active, the next level section is loaded.
        if (board.activeCount == 0) {
            board.loadLevel();
        }
    }

    /**
     * Draws the phase 11 overlay: while lives remain, a box with string 77 and the count;
     * otherwise the wrapped text with soft keys.
     */
    private void drawCounter(Graphics graphics) {
        if (player.lives > 0) {
            // The box starts scrollFrame + 2 pixels above the text and is the text height plus
            // four scrollFrames tall.
            GameContext.drawBox(graphics, (MenuList.titleY - MenuList.scrollFrame) - 2, GameContext.screenWidth, MenuList.titleX + (MenuList.scrollFrame << 2));
            MainCanvas.loader.drawString(graphics, new StringBuffer(String.valueOf(MainCanvas.strings.get(77))).append(player.lives).toString(), GameContext.screenWidth >> 1, (GameContext.screenHeight >> 1) - GameContext.lineHeight, 17);
            GameContext.drawSoftKeys(58, -1, graphics);
            return;
        }

        GameContext.drawBox(graphics, (MenuList.titleY - MenuList.scrollFrame) - 2, GameContext.screenWidth, MenuList.titleX + (MenuList.scrollFrame << 2));
        MainCanvas.loader.setFont(MainCanvas.imageTable);
        MainCanvas.audio.draw(graphics, MenuList.scrollFrame, MenuList.titleY, 17);
        // The right soft key shows string 6 when the score is 0 and string 35 otherwise, which
        // onKey 29 compares to submit the score or return to the start.
        if (GameContext.score == 0) {
            GameContext.drawSoftKeys(49, 6, graphics);
        } else {
            GameContext.drawSoftKeys(49, 35, graphics);
        }

    }

    /**
     * Paints the resume prompt for phase 12 on black, using the text that onVisible wrapped from
     * string 59.
     */
    private static void drawIntroPanel(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
        GameContext.drawBox(graphics, (MenuList.titleY - MenuList.scrollFrame) - 2, GameContext.screenWidth, MenuList.titleX + (MenuList.scrollFrame << 2));
        MainCanvas.loader.setFont(MainCanvas.imageTable);
        MainCanvas.audio.draw(graphics, MenuList.scrollFrame, MenuList.titleY, 17);
        GameContext.drawSoftKeys(2, 3, graphics);
    }
}
