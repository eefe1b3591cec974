package unnamed;

/**
 * One cell of a path grid: width holds the x and height the y of the point.
 */
public final class Size {
    /**
     * Despite the names, width is the x and height the y.
     */
    public int width;
    public int height;
}
