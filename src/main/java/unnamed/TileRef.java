package unnamed;

/**
 * A rectangle of a SpriteScene frame image.
 */
public final class TileRef {
    public short srcX;
    public short srcY;
    public short width;
    public short height;

    /**
     * srcX and srcY are the tile's corner in the frame image.
     */
    public TileRef(short srcX, short srcY, short width, short height) {
        this.srcX = srcX;
        this.srcY = srcY;
        this.width = width;
        this.height = height;
    }
}
