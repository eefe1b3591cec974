package unnamed;

import org.junit.Test;

/** Job 4 with ClientLogoEnable: true: the client logo, then the game's logo and the sound question. */
public class ClientLogoTest {
    @Test
    public void clientLogoThenLogoThenSoundQuestion() throws Exception {
        Host.start(128, "Locale: en", "ClientLogoEnable: true");
        // State 3 alone is not enough; the logo image in slot 0 must be loaded. States 3, 2 and 5
        // then come in turn.
        Host.waitFor("the client logo", () -> SplashScreen.state == 3
                && Host.field(Host.canvas.sceneManager.slots[0], "logoImage") != null);
        Host.waitFor("the game's logo", () -> SplashScreen.state == 2);
        Host.waitFor("the sound question", () -> SplashScreen.state == 5);
    }
}
