package unnamed;

/**
 * One part of a SpriteScene frame: its x (ascent) and y (descent) offsets, the tile it draws
 * (advance), whether it is mirrored (opaque) and the tile table it reads (alpha).
 */
public final class GlyphMetrics {
    public short ascent;
    public short descent;
    public short advance;
    public boolean opaque;
    public byte alpha;
}
