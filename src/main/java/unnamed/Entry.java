package unnamed;

/**
 * State of one menu page: selection, first shown row, item count, title, soft keys and targets.
 * -1 means none.
 */
public final class Entry {
    public int selected;
    public int scrollStart;
    public int count;
    public int titleId;
    public int leftKey;
    public int rightKey;
    public int value;
    public int secondaryValue;

    /**
     * Empty page: selection and scroll at the top, no items, and -1 for title, soft keys and both
     * targets.
     */
    public final void reset() {
        selected = 0;
        scrollStart = 0;
        count = 0;
        titleId = -1;
        leftKey = -1;
        rightKey = -1;
        value = -1;
        secondaryValue = -1;
    }
}
