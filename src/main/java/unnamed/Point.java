package unnamed;

/**
 * Screen position of one menu slot.
 */
public final class Point {
    /**
     * Offsets of this slot on the screen.
     */
    public int xOffset;
    public int yOffset;
}
