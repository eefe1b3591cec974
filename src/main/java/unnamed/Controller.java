/*
 * Input callbacks: timed events, focus, key presses, per-frame updates, and queries for held or
 * pressed keys.
 */
package unnamed;

public interface Controller {
    public void onTimedEvent(int param, int currentScene, int cachedGameMode);

    void setFocused(boolean focused);

    public void onKey(int key);

    public void update();

    boolean isKeyHeld(int key);

    boolean isKeyPressed(int key);
}
