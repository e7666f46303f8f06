/*
 * Starts the client for each test and paints the main menu so its buttons are laid out. Taps then
 * go to fixed points on the bottom row at y 256: x 30 is exit, 90 is sound, 150 is register and
 * 200 is enter. Each test checks a button label, the sound flag, the screen shown or whether the
 * MIDlet is still running.
 */
package RenroNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu. */
public class MainMenuTest extends Harness {

    @Test
    public void startShowsTheMainMenuOverItsBackground() throws Exception {
        start();
        paint(client.mainMenu);
        assertNotNull(client.mainMenu.background);
        assertEquals("退出", client.mainMenu.exitButton.text);
        assertEquals("无声", client.mainMenu.soundButton.text);
        assertEquals("注册", client.mainMenu.registerButton.text);
        assertEquals("进入", client.mainMenu.enterButton.text);
    }

    @Test
    public void soundButtonFlipsItsLabelAndTheSound() throws Exception {
        start();
        paint(client.mainMenu);
        // Two taps on the sound button must bring both the flag and the label back to their
        // starting values.
        tap(client.mainMenu, 90, 256);
        assertFalse(client.soundEnabled);
        assertEquals("有声", client.mainMenu.soundButton.text);
        tap(client.mainMenu, 90, 256);
        assertTrue(client.soundEnabled);
        assertEquals("无声", client.mainMenu.soundButton.text);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        start();
        paint(client.mainMenu);
        tap(client.mainMenu, 30, 256);
        // Exit leaves no screen to wait for, so the test polls until the host's current MIDlet is
        // no longer this client.
        waitFor(new Condition() {
            public boolean holds() {
                return org.microemu.MIDletBridge.getCurrentMIDlet() != client;
            }
        });
    }

    @Test
    public void enterAndRegisterOpenTheirForms() throws Exception {
        start();
        paint(client.mainMenu);
        tap(client.mainMenu, 200, 256);
        waitForScreen(client.loginForm);
        // Back on the login form goes straight to commandAction with the form as the source.
        client.commandAction(client.backCommand, client.loginForm);
        waitForScreen(client.mainMenu);
        tap(client.mainMenu, 150, 256);
        waitForScreen(client.registerForm);
    }
}
