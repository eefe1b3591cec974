/*
 * Runnable that asks the owner screen's controller to open GameMIDlet.upsellUrl and sends event 3
 * only when that call returns true; any exception is printed.
 */
package unnamed;

import main.GameMIDlet;

final class PollTask implements Runnable {
    private GameScreen owner;

    PollTask(GameScreen screen) {
        owner = screen;
    }

    public final void run() {
        try {
            if (!owner.controller.openUrl(GameMIDlet.upsellUrl)) {
                return;
            }
            owner.controller.onEvent(3);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
