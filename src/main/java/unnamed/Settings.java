/*
 * Holds default settings: a frame delay of 10 and five on/off flags.
 */
package unnamed;

public final class Settings
{
    public long frameDelay = 10;
    public boolean muted = false;
    public boolean soundOn = true;
    public boolean vibrate = true;
    public boolean hidden = false;
    public boolean enabled = true;
}
