package unnamed;

/**
 * One part of a SpriteScene frame: its x and y offsets, the tile it draws, whether it is mirrored
 * and the tile table it reads.
 */
public final class GlyphMetrics {
    public short x;
    public short y;
    public short tile;
    public boolean mirrored;
    /**
     * Which tile table the tile index refers to.
     */
    public byte table;
}
