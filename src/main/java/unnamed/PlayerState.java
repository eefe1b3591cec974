/*
 * Tracks a player whose movement follows quadratic curves. data, a separate Level, holds the
 * current kind, frame, pos, scratch box and a grid of Size cells, which buildGrid fills from
 * start, control and end values. stepForward and stepBack move kind through its states and rebuild
 * the grid for each new curve. startTransition loads a sprite set into renderer, switches kind to
 * 6, 7 or 8 and records the old kind in prevState. updateTransition rebuilds the grid or places
 * the player for those kinds and, once phase reaches 2, restores kind from prevState and reloads
 * the default sprite set.
 */
package unnamed;

import main.GameMIDlet;

public final class PlayerState extends Level {
    /**
     * Must be true for kinds 1 and 4 to advance in stepForward; it is false after construction.
     */
    boolean ready;
    /**
     * True from startTransition until updateTransition ends the transition.
     */
    boolean fastMode;
    /**
     * Kind saved by startTransition, and -1 after reset. updateTransition flips it between 1 and 4
     * and uses it to choose the kind restored at the end.
     */
    int prevState;
    /**
     * 0 while a transition runs; updateTransition sets it to 2 to end the transition.
     */
    int phase;

    /**
     * Number of curve steps. Each grid column holds segments + 1 cells, and interpolate divides by
     * segments squared, so it must be non-zero.
     */
    int segments;
    int counter;
    /**
     * buildGrid stores the height of the last cell in lastX and its width in lastY.
     */
    int lastX;
    int lastY;
    /**
     * Compared against GameConstants limits to end transitions; reset and the end of a transition
     * set it to 0.
     */
    int timer;

    SpriteScene renderer;

    /**
     * The Level that state changes act on; this object's own inherited fields are used here only
     * for tick and lives.
     */
    Level data;

    private MainCanvas owner;

    /**
     * reset reads data, so data is created first; lives is set after the grid is built.
     */
    PlayerState(MainCanvas canvas) {
        owner = canvas;
        data = new Level();
        ready = false;
        reset();

        lives = GameConstants.startLives;
    }

    /**
     * Creates the default sprite set once; the same resource pair is reloaded when a transition
     * ends.
     */
    public final void initRenderer() {
        if (renderer == null) {
            renderer = new SpriteScene();
            renderer.loadFrame(8193);
            renderer.load(8192);
            System.out.println(new StringBuffer("a ").append(renderer.layers).toString());
        }
    }

    // Builds the path cells along a quadratic curve from start through control to end.
    private void buildGrid(int start, int control, int end) {
        int extra = 0;
        int value = 0;
        int edge = 0;
        int bottom = GameContext.screenHeight - GameConstants.playerOffset;
        PlayerState self = this;

        // Old cells are dropped before the new grid is sized, because segments can change with
        // kind.
        if (data.cells != null) {
            for (int col = 0; col < GameConstants.gridColumns; col++) {
                self.data.cells[col] = null;
            }
            self.data.cells = null;
        }

        // Kinds 2 and 5 set extra and fall through to the default length; kind 6 uses three times
        // and kind 7 four times as many segments.
        switch (data.kind) {
            case 2:
            case 5:
                extra = 1;
            default:
                segments = GameConstants.jumpSegments;
                break;
            case 6:
                segments = 3 * GameConstants.jumpSegments;
                break;
            case 7:
                segments = 4 * GameConstants.jumpSegments;
                break;
        }

        // Each column gets segments + 1 new Size objects, one per curve point including both ends.
        data.cells = new Size[GameConstants.gridColumns][segments + 1];

        for (int col = 0; col < GameConstants.gridColumns; col++) {
            for (int row = 0; row < segments + 1; row++)
                data.cells[col][row] = new Size();
        }

        for (int col = 0; col < GameConstants.gridColumns; col++) {
            // Row runs backwards while the write index segments - row runs forwards, so
            // cells[col][0] gets row segments (the start point) and cells[col][segments] gets row 0.
            for (int row = segments; row >= 0; row--) {
                value = interpolate(start, control, end, row);

                int offset;
                if (extra != 0)
                    offset = Math.abs(0);
                else
                    offset = 0;

                // Only the last column takes a height from the bottom line; edge is still 0 for
                // every earlier column, so all their cells get height 0.
                if (col == GameConstants.gridColumns - 1) {
                    // With start, control and end all equal to bottom, the curve is flat apart
                    // from up to 2 pixels lost to the three integer divisions.
                    edge = interpolate(bottom, bottom, bottom + offset, row);

                }
                data.cells[col][segments - row].width = value;
                data.cells[col][segments - row].height = edge;
            }
            data.cells[col][segments].width = value;
            data.cells[col][segments].height = edge;
            lastX = edge;
            lastY = value;
        }
    }

    /**
     * Evaluates a quadratic Bezier that returns end at step 0 and start at step segments, dividing
     * each term separately. Example: segments 4, start 10, control 64, end 90 and step 2 give
     * 40/16 + 512/16 + 360/16 = 2 + 32 + 22 = 56.
     */
    private int interpolate(int start, int control, int end, int step) {
        return step * step * start / (segments * segments) + (step << 1)
                * (segments - step) * control / (segments * segments)
                + (segments - step) * (segments - step) * end
                / (segments * segments);
    }

    /**
     * Returns to kind 0 at frame 0 and rebuilds the grid; data.kind was just set to 0, so the
     * curve's start argument is 0 and its end is the bottom line.
     */
    final void reset() {
        tick = 0;
        counter = 0;
        timer = 0;
        prevState = -1;
        lastX = 0;
        lastY = 0;

        data.kind = 0;
        data.frame = 0;
        data.width = GameConstants.playerWidth;
        fastMode = false;

        buildGrid(data.kind, GameConstants.wallInset, GameContext.screenHeight
                - GameConstants.playerOffset);
    }

    /**
     * Places pos at the cell at index in column 0. index must be within 0..segments.
     */
    final void drawMarker(int index) {
        data.pos.set(data.cells[0][index].width,
                data.cells[0][index].height, 15, 25);
    }

    /**
     * The size always comes from the player constants, whatever the kind.
     */
    final void setStateAt(byte state, int x, int y) {
        data.kind = state;
        data.pos.set(x, y, GameConstants.playerWidth, GameConstants.playerHeight);
    }

    /**
     * Sets scratch from pos with a per-kind offset and size. Kinds 6, 7 and 8 read
     * renderer.layers[0], so a renderer with loaded layers must exist first.
     */
    final void drawState(byte state) {
        data.kind = state;
        switch (data.kind) {
            case 0:
            case 3:
                data.scratch.set(data.pos.x, data.pos.y,
                        GameConstants.playerWidth, GameConstants.playerHeight);
                break;
            // The first layer's endTime and count serve as the width and height here.
            case 8:
                data.scratch.set(data.pos.x + 5, data.pos.y + 25,
                        renderer.layers[0].endTime, renderer.layers[0].count);
                break;
            case 1:
            case 2:
            case 4:
            case 5:
                data.scratch.set(data.pos.x + 10, data.pos.y + 5,
                        GameConstants.playerWidth - 15, GameConstants.playerHeight);
                break;
            case 6:
                data.scratch.set(data.pos.x + 5, data.pos.y,
                        renderer.layers[0].endTime, renderer.layers[0].count / 2);
                break;
            case 7:
                data.scratch.set(data.pos.x + 30, data.pos.y + 10,
                        renderer.layers[0].endTime / 2, renderer.layers[0].count / 2);
                break;

            default:
                data.scratch.set(data.pos.x, data.pos.y, 15, 15);
                break;
        }
    }

    /**
     * Moves forward one step through 0 -> 1 -> 3 -> 4 -> 0; kinds 1 and 4 advance only while ready
     * is set. Kinds 2 and 5 go to 9, then 9 goes to 10. frame always goes back to 0.
     */
    final void stepForward() {
        switch (data.kind) {
            case 0:
                data.kind = 1;
                // Kind 1 runs left to right: from wallInset, through the screen centre, to the
                // right wall less the player width and 20 more pixels.
                buildGrid(GameConstants.wallInset,
                        GameContext.screenWidth / 2,
                        GameContext.screenWidth - GameConstants.wallInset
                                - GameConstants.playerWidth - 20);
                break;
            case 1:
                if (ready)
                    data.kind = 3;
                break;
            case 3:
                data.kind = 4;
                // Kind 4 mirrors it, starting at the right wall less the player width and ending
                // at wallInset.
                buildGrid(GameContext.screenWidth - GameConstants.wallInset
                        - GameConstants.playerWidth, GameContext.screenWidth / 2,
                        GameConstants.wallInset);
                break;
            case 4:
                if (ready)
                    data.kind = 0;
                break;
            case 2:
            case 5:
                data.kind = 9;
                // sendInput(1) is sent only when ingameThemeSound is off and the canvas is active.
                if (!GameMIDlet.ingameThemeSound && MainCanvas.active) {
                    owner.sendInput((byte) 1);
                }
                break;
            case 9:
                data.kind = 10;
                break;
        }
        data.frame = 0;
    }

    /**
     * Moves back from the forward loop: kinds 0 and 4 go to 2, and kinds 1 and 3 go to 5. Any
     * other kind keeps its value and only frame is reset.
     */
    final void stepBack() {
        switch (data.kind) {
            case 0:
            case 4:
                data.kind = 2;
                // Kind 2 curves from the left wall to the centre less the player width, with its
                // control at a quarter of the width; kind 5 below starts at the right wall
                // instead.
                buildGrid(GameConstants.wallInset,
                        GameContext.screenWidth / 4, GameContext.screenWidth / 2
                                - GameConstants.playerWidth);
                break;
            case 1:
            case 3:
                data.kind = 5;
                buildGrid(GameContext.screenWidth - GameConstants.wallInset,
                        GameContext.screenWidth / 4, GameContext.screenWidth / 2
                                - GameConstants.playerWidth);
                break;
        }
        data.frame = 0;
    }

    /**
     * Afterwards renderer is always null, so callers that test it next always create a new
     * SpriteScene.
     */
    final void releaseRenderer() {
        if (renderer != null) {
            renderer.clear();
            renderer = null;
        }
    }

    /**
     * kind picks the target kind (0 gives 7, 1 and 2 give 8, 3 gives 6), and variant 0 to 2 picks
     * the resource pair. Any other variant loads nothing into the new renderer, and a kind outside
     * 0 to 3 leaves data.kind and phase unchanged.
     */
    final void startTransition(int kind, int variant) {
        releaseRenderer();
        if (renderer == null) {
            renderer = new SpriteScene();
        }
        // Saved before kind changes, so the end of the transition can return to it.
        prevState = data.kind;
        fastMode = true;

        switch (kind) {
            case 0:
                if (variant == 0) {
                    renderer.loadFrame(5126);
                    renderer.load(5122);
                }
                if (variant == 1) {
                    renderer.loadFrame(11268);
                    renderer.load(11265);
                }
                if (variant == 2) {
                    renderer.loadFrame(12291);
                    renderer.load(12288);
                }

                data.kind = 7;
                phase = 0;
                break;
            case 1:
                if (variant == 0) {
                    renderer.loadFrame(6146);
                    renderer.load(6144);
                }
                if (variant == 1) {
                    renderer.loadFrame(11267);
                    renderer.load(11264);
                }
                if (variant == 2) {
                    renderer.loadFrame(12293);
                    renderer.load(12290);
                }
                data.kind = 8;
                phase = 0;
                break;
            // Same resource pairs and target kind as case 1.
            case 2:
                if (variant == 0) {
                    renderer.loadFrame(6146);
                    renderer.load(6144);
                }
                if (variant == 1) {
                    renderer.loadFrame(11267);
                    renderer.load(11264);
                }
                if (variant == 2) {
                    renderer.loadFrame(12293);
                    renderer.load(12290);
                }
                data.kind = 8;
                phase = 0;
                break;
            case 3:
                if (variant == 0) {
                    renderer.loadFrame(6147);
                    renderer.load(6145);
                }
                if (variant == 1) {
                    renderer.loadFrame(11269);
                    renderer.load(11266);
                }
                if (variant == 2) {
                    renderer.loadFrame(12292);
                    renderer.load(12289);
                }
                data.kind = 6;
                phase = 0;
                break;
        }
        data.frame = 0;
        // Runs one update now so the first frame already has its grid and pos.
        updateTransition();
    }

    /**
     * For kind 6 or 7 it builds the next curve according to prevState; for kind 8 it places the
     * player centred at the bottom. In each case it sets phase to 2 once timer passes that kind's
     * limit.
     */
    final void updateTransition() {
        switch (data.kind) {
            case 6:
                int baseX = data.pos.x;
                // Each call with prevState 1 or 4 flips it to the other value, so successive calls
                // alternate between a rightward and a leftward curve.
                if (prevState == 1) {
                    prevState = 4;
                    int mid = GameContext.screenWidth / 2;
                    short right = GameContext.screenWidth;
                    SpriteScene scene = renderer;
                    int index = data.frame;
                    // Reads the frame only when there is one and frame is in range; otherwise
                    // displayInfo keeps its earlier values.
                    if (scene.frameCount > 0 && index < scene.layers[0].startTime && index >= 0) {
                        // Layer fields map crosswise: height to x, zOrder to y, y to width and
                        // width to height.
                        scene.displayInfo.x = scene.layers[0].layers[index].height;
                        scene.displayInfo.y = scene.layers[0].layers[index].zOrder;
                        scene.displayInfo.width = scene.layers[0].layers[index].y;
                        scene.displayInfo.height = scene.layers[0].layers[index].width;
                    }
                    // The rightward curve ends at the right edge, less the frame width and
                    // wallInset.
                    buildGrid(baseX, mid, right - scene.displayInfo.width
                            - GameConstants.wallInset);
                } else if (prevState == 4) {
                    prevState = 1;
                    buildGrid(baseX, GameContext.screenWidth / 2,
                            GameConstants.wallInset);
                }

                if (timer > GameConstants.slotDepth)
                    phase = 2;
                break;
            case 7:
                if (prevState == 1) {
                    prevState = 4;
                    // resumeLevel 1 takes the end width from frame 2; other values use the current
                    // frame and a doubled wallInset.
                    if (GameContext.resumeLevel == 1) {
                        buildGrid(data.pos.x - data.pos.width,
                                GameContext.screenWidth / 2, GameContext.screenWidth
                                        - GameConstants.wallInset
                                        - renderer.getFrameInfo(2).width);

                    } else {
                        buildGrid(data.pos.x - data.pos.width,
                                GameContext.screenWidth / 2, GameContext.screenWidth
                                        - (GameConstants.wallInset << 1)
                                        - renderer.getFrameInfo(data.frame).width);
                    }

                } else if (prevState == 4) {
                    prevState = 1;
                    buildGrid(data.pos.x - data.pos.width,
                            GameContext.screenWidth / 2, GameConstants.wallInset << 1);
                }
                if (timer > GameConstants.slotWidth)
                    phase = 2;
                break;
            case 8:
                switch (phase) {
                    case 0:
                    case 1:
                        int width = 0;
                        // Width comes from the layer for resumeLevel value 0 and from the current frame
                        // for 1 and 2; any other value leaves 0, which centres the left edge.
                        switch (GameContext.resumeLevel) {
                            case 0:
                                width = renderer.layers[0].endTime;
                                break;
                            case 1:
                                width = renderer.getFrameInfo(data.frame).width;
                                break;
                            case 2:
                                width = renderer.getFrameInfo(data.frame).width;
                                break;

                        }

                        // Example: a screen width of 128 and a width of 40 give x = 88 >> 1 = 44.
                        setStateAt((byte) 8,
                                (GameContext.screenWidth - width) >> 1,
                                GameContext.screenHeight - GameConstants.playerOffset);
                        drawState((byte) 8);

                        if (timer > GameConstants.hitStun)
                            phase = 2;
                        break;
                    case 2:
                        break;
                }
        }

        // Once phase reaches 2 the transition ends: fastMode is cleared, the kind goes back to 3 or 0
        // from prevState, and the default sprite set used by initRenderer is reloaded.
        switch (data.kind) {
            case 6:
            case 7:
            case 8:
                if (phase == 2 || phase == 2 || phase == 2) {
                    timer = 0;
                    fastMode = false;
                    // A prevState other than 1 or 4 leaves kind at 6, 7 or 8.
                    switch (prevState) {
                        case 1:
                            data.kind = 3;
                            break;
                        case 4:
                            data.kind = 0;
                            break;
                    }

                    releaseRenderer();
                    if (renderer == null) {
                        renderer = new SpriteScene();
                    }
                    renderer.loadFrame(8193);
                    renderer.load(8192);

                    data.frame = 0;
                }
                break;
        }
    }
}
