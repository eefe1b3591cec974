package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared static game state and drawing helpers.
 */
public final class GameContext {
    private MainCanvas display;
    public static int score;
    // Display metrics
    public static short screenWidth;
    public static short screenHeight;
    public static boolean[] levelUnlocked;
    public static int savedLevel = 0;
    public static int lastKey;
    public static byte level = 0;
    public static int int2;
    public static int int1;
    public static int zero = 0;
    public static int maxLevels = 10;
    public static int int3;
    public int int4;
    public static byte mode;
    public static byte currentMode;
    public static FrameTimer saveData;
    public static byte byte1;
    public static byte byte2;
    public static byte byte3;
    public SlotBank menuScreen;
    public HighScoreScreen highScores;
    public static byte byte4 = 0;
    public static byte byte5;
    public static byte byte6 = 1;
    public static Image bgImage;

    /**
     * Allocates the shared level unlock flags once.
     */
    public GameContext() {
        display = MainCanvas.instance;
        if (levelUnlocked == null) {
            levelUnlocked = new boolean[3];
        }
    }

    /**
     * Creates the timer and loads strings before HighScoreScreen, which reads save data, and
     * before anything that draws text.
     */
    public final void init() {
        saveData = new FrameTimer();
        // Bootstrap UI assets and score handling
        MainCanvas.strings = ResourceLoader.openReader(1024);
        ((GameEngine) display).loadStrings(1024);
        if (highScores == null) {
            highScores = new HighScoreScreen(display, this);
        }
        menuScreen = new SlotBank();
        if (bgImage == null) {
            bgImage = ResourceLoader.loadImage(36864);
        }
        new SpriteDraw();
        ResourceLoader.reset();
    }

    /**
     * Black box with a double yellow border inset by 2 and 3 px.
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
        int h = screenHeight - 1;
        MainCanvas.loader.setFont(MainCanvas.imageTable);
        if (leftIndex != -1) {
            if (MainCanvas.strings.get(leftIndex) != null) {
                String temp1 = MainCanvas.strings.get(leftIndex);
                MainCanvas.loader.stringWidth(temp1);
                MainCanvas.loader.drawString(g, temp1, 2, h, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
        if (rightIndex != -1) {
            if (MainCanvas.strings.get(rightIndex) != null) {
                String temp2 = MainCanvas.strings.get(rightIndex);
                MainCanvas.loader.stringWidth(temp2);
                MainCanvas.loader.drawString(g, temp2, screenWidth - 2, h, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
        lastKey = rightIndex;
    }
}
