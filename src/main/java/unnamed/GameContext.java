/*
 * Holds the game's shared state in static fields (screen size, level, scores, mode, unlock flags,
 * last right soft key), plus static helpers that draw a bordered box and the soft-key labels. An
 * instance is built first, which allocates the unlock flags. init then loads the frame timer,
 * string table 1024, the arrows image and the high-score screen, whose constructor fills level,
 * savedScore and the unlock flags from the save record.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameContext {
    private MainCanvas display;
    public static int score;
    // Display metrics
    public static short screenWidth;
    public static short screenHeight;
    public static boolean[] levelUnlocked;
    public static int savedScore = 0;
    public static int rightSoftKey;
    public static byte level = 0;
    public static int menuSelection;
    public static int soundLabel;
    public static int loadCounter = 0;
    public static int margin = 10;
    public static int bonus;
    public int resumeScore;
    public static byte mode;
    public static byte currentMode;
    public static FrameTimer frameTimer;
    public static byte fontHeight;
    public static byte lineHeight;
    public static byte phase;
    public SlotBank slotBank;
    public HighScoreScreen highScores;
    public static byte environment = 0;
    public static byte resumeLevel;
    public static byte cheatLevel = 1;
    public static Image arrowsImage;

    /**
     * Allocates the shared level unlock flags once.
     */
    public GameContext() {
        display = MainCanvas.instance;
        // Allocated only while still null, so flags already loaded survive a later instance; the
        // high-score loader writes three entries and needs the array to exist first.
        if (levelUnlocked == null) {
            levelUnlocked = new boolean[3];
        }
    }

    public final void init() {
        frameTimer = new FrameTimer();
        // Bootstrap UI assets and score handling
        MainCanvas.strings = ResourceLoader.openReader(1024);
        display.loadStrings(1024);
        if (highScores == null) {
            highScores = new HighScoreScreen(display, this);
        }
        slotBank = new SlotBank();
        if (arrowsImage == null) {
            arrowsImage = ResourceLoader.loadImage(36864);
        }
        new SpriteDraw();
        ResourceLoader.reset();
    }

    /**
     * Fills a black band across width wid and outlines it with two nested yellow rectangles inset
     * 2 and 3 pixels; for example, wid 100 and hgt 40 give rectangles of 96x36 and 94x34.
     */
    public static void drawBox(Graphics g, int yPos, int wid, int hgt) {
        g.setColor(0x000000);
        g.fillRect(0, yPos, wid, hgt);
        g.setColor(0xF9C90B);
        g.drawRect(2, yPos + 2, wid - 4, hgt - 4);
        g.setColor(0xF9C90B);
        g.drawRect(3, yPos + 2 + 1, wid - 4 - 2, hgt - 4 - 2);
    }

    //display softkeys
    public static void drawSoftKeys(int leftIndex, int rightIndex, Graphics g) {
        // Labels sit on the bottom pixel row, left-anchored at x 2 and right-anchored at
        // screenWidth - 2; an index of -1 or a missing string leaves that side blank.
        int h = screenHeight - 1;
        MainCanvas.loader.setFont(MainCanvas.imageTable);
        if (leftIndex != -1) {
            if (MainCanvas.strings.get(leftIndex) != null) {
                String leftLabel = MainCanvas.strings.get(leftIndex);
                MainCanvas.loader.drawString(g, leftLabel, 2, h, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
        if (rightIndex != -1) {
            if (MainCanvas.strings.get(rightIndex) != null) {
                String rightLabel = MainCanvas.strings.get(rightIndex);
                MainCanvas.loader.drawString(g, rightLabel, screenWidth - 2, h, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
        // Stored even when it is -1, which records that no right label was requested.
        rightSoftKey = rightIndex;
    }
}
