/*
 * Draws the start screen, a background picture with four buttons in a row along the bottom, and
 * maps touches on them to the client's login, register, exit and sound actions. The image is built
 * on the first paint and reused after that. Presses only highlight and beep, and releases run the
 * actions.
 */
package RenroNex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuCanvas extends BaseCanvas {

	Button exitButton;
	Button soundButton;
	Button registerButton;
	Button enterButton;
	Font font;
	int fontHeight;
	CChessClient client;
	Image background;

    public MainMenuCanvas(CChessClient owner) {
		client = owner;
		exitButton = new Button(this, "\u9000出", false);
		soundButton = new Button(this, "\u65E0声", false);
		registerButton = new Button(this, "\u6CE8册", false);
		enterButton = new Button(this, "\u8FDB入", false);
	}

    public void paint(Graphics g) {
		g.setClip(0, 0, 240, 276);
        if (font == null) {
            font = Font.getDefaultFont();
            fontHeight = font.getHeight();
            try{
            // A missing or unreadable picture is ignored, and the buttons are then drawn over a
            // blank image.
            background = Image.createImage("/01.png");
            }catch (Exception e){}
            // Four 54-pixel buttons with 5-pixel gaps start at x 4, so the last one ends at x 235,
            // inside the 240-pixel width.
            exitButton.setBounds(4, 242, 54, 28);
            soundButton.setBounds(63, 242, 54, 28);
            registerButton.setBounds(122, 242, 54, 28);
            enterButton.setBounds(181, 242, 54, 28);
            buffer = Image.createImage(240, 276);
            renderButtons();
        }
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void renderButtons() {
		Graphics g = buffer.getGraphics();

        if(background!=null){
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
		exitButton.paint(g);
		soundButton.paint(g);
		registerButton.paint(g);
		enterButton.paint(g);
	}

	protected void pointerPressed(int x, int y) {
		// Only the first button containing the point is pressed. The sound button calls
		// playAlertSound(true) only while sound is off; the others pass false.
		if (enterButton.contains(x, y)) {
			enterButton.press(x, y);
			client.playAlertSound(false);
		} else if (registerButton.contains(x, y)) {
			registerButton.press(x, y);
			client.playAlertSound(false);
		} else if (exitButton.contains(x, y)) {
			exitButton.press(x, y);
			client.playAlertSound(false);
		} else if (soundButton.contains(x, y)) {
			soundButton.press(x, y);
			if (!client.soundEnabled) {
				client.playAlertSound(true);
			}
		}
	}

    protected void pointerReleased(int x, int y) {
        // A focused button other than the sound button is released and cleared before any action
        // runs.
        if (focused != null && focused != soundButton) {
            focused.release(x, y);
            focused = null;
        }

        if (enterButton.contains(x, y)) {
            client.showLogin();
        } else if (registerButton.contains(x, y)) {
            client.showRegister();
        } else if (exitButton.contains(x, y)) {
            client.quitApplication();
            
        } else if (soundButton.contains(x, y)) {
            // Flips client.soundEnabled and swaps the button's label between its two texts. It
            // then releases the button and drops focus if the button held it.
            if (client.soundEnabled) {
                client.soundEnabled = false;
                soundButton.text = "\u6709声";
            } else {
                client.soundEnabled = true;
                soundButton.text = "\u65E0声";
            }
            soundButton.release(x, y);
            if (focused == soundButton) {
                focused = null;
            }
        }

        // Releases whatever focus is still left, so nothing stays focused after a release.
        if (focused != null) {
            focused.release(x, y);
            focused = null;
        }
	}

}
