/*
 * Index, last index, item count and offset for a list; reset sets both indexes to -1 and the rest
 * to 0.
 */
package unnamed;

public final class SelectionState {
    public int index;
    public int lastIndex;
    public int count;
    public int offset;

    public SelectionState() {
        reset();
    }

    public final void reset() {
        index = -1;
        lastIndex = -1;
        count = 0;
        offset = 0;
    }
}
