/*
 * Keeps a dot count, a dot string and the shared canvas; run does nothing.
 */
package unnamed;

public final class TickTask extends BaseScreen implements Runnable {
    public int dotCount = 0;
    public String dots = ".";
    public MainCanvas canvas;

    public TickTask() {
        canvas = MainCanvas.instance;
    }

    public final void run() {
    }
}
