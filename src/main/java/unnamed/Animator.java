package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the screens and switches between them: BaseScreen.requestStage sets nextIndex and
 * active, and the next update frees the current screen, loads the next one and paces the loop
 * by its settings.
 */
public final class Animator {
    public BaseScreen[] slots;
    public int nextIndex;
    public boolean active;
    private int current = -1;

    /**
     * Non-null settings become the screen's own.
     */
    public final void setSlot(int index, BaseScreen screen, Settings settings) {
        slots[index] = screen;
        if (settings != null) {
            screen.settings = settings;
        }
    }

    public final void update(Graphics g) {
        if (active) {
            // Cleared before the switch, so a requestStage made while the next screen loads is
            // kept for the following update.
            active = false;
            // current is -1 until the first switch, so there is no screen to free yet.
            if (current >= 0) {
                slots[current].onFocus(false);
            }
            current = nextIndex;
            slots[current].onVisible(false);
            // Each screen sets the loop's pace from its own settings.
            MainCanvas.instance.setFrameDelay((int) slots[current].settings.frameDelay);
        }
        // Nothing paints before the first requested screen.
        if (current >= 0) {
            slots[current].onPaint(g);
        }
    }

    public final int getStage() {
        return current;
    }

    /**
     * A key pressed: the current screen handles it.
     */
    public final void setFlag(int key) {
        if (current >= 0) {
            slots[current].onKey(key);
        }
    }

    /**
     * A key released: screens act on presses only.
     */
    public final void clearFlag(int key) {
    }

    /**
     * The host paused the game.
     */
    public final void restart() {
        if (current >= 0) {
            slots[current].onVisible(true);
        }
    }

    /**
     * The host resumed the game.
     */
    public final void step() {
        if (current >= 0) {
            slots[current].onFocus(true);
        }
    }
}
