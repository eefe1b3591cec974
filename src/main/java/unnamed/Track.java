/*
 * Plain holder pairing start and end times and a count with Layer entries.
 */
package unnamed;

public final class Track {
    public int startTime;
    public int endTime;
    public int count;
    public Layer[] layers;
}
