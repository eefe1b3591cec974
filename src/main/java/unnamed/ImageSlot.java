package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One scrolling scenery layer: its image, position, speed and whether it wraps around.
 */
public final class ImageSlot {
    public Image image;
    public int x;
    public int y;
    public int speed;
    /**
     * When set, the layer wraps instead of leaving the screen.
     */
    public boolean wraps;
}
