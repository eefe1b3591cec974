/*
 * Plain holder for a rectangle, a zOrder value and GlyphMetrics parts.
 */
package unnamed;

public final class Layer {
    public int x;

    public int y;

    public int width;

    public int height;

    public int zOrder;

    public GlyphMetrics[] parts;
}
