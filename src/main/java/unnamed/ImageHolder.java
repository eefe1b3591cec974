package unnamed;

import javax.microedition.lcdui.Image;

/** Mutable holder for an image. */
public final class ImageHolder {
    /**
     * Null until an image is assigned.
     */
    public Image image = null;
}
