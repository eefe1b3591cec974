/*
 * Starts on a 160-wide screen, where the canvas flags the wrong orientation, stays loading and
 * builds no scene manager. The device rectangle is then set to 128 by 160 and a size change is
 * sent, after which the splash stage appears and the flag clears.
 */
package unnamed;

import static org.junit.Assert.*;

import main.GameMIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/** Job 2: a screen not 128 wide shows the rotate message; the game goes on at 128 again. */
public class OrientationTest {
    @Test
    public void waitsOnAWideScreenAndGoesOnAt128() throws Exception {
        Host.start(160, "Locale: en");
        Host.frames(30);
        assertTrue((Boolean) Host.field(Host.canvas, "wrongOrientation"));
        assertTrue("nothing loads while rotated", (Boolean) Host.field(Host.canvas, "loading"));
        assertNull(Host.canvas.sceneManager);

        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 128, 160));
        // Tells the display about the new size once the rectangle has been changed.
        MIDletBridge.getMIDletAccess(GameMIDlet.getInstance()).getDisplayAccess().sizeChanged();
        Host.waitFor("the splash", () -> Host.canvas.sceneManager.getStage() == 0);
        assertFalse((Boolean) Host.field(Host.canvas, "wrongOrientation"));
    }
}
