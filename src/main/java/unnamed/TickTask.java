package unnamed;

/**
 * Captures MainCanvas.instance when constructed; later reassignment is not seen.
 */
public final class TickTask extends BaseScreen implements Runnable {
    public int level = 0;
    public String pathSeparator = ".";
    public MainCanvas kind;

    public TickTask() {
        kind = MainCanvas.instance;
    }

    public final void run() {
    }
}
