/*
 * Base canvas that holds an off-screen image, the focused button and a busy hook that does
 * nothing.
 */
package RenroNex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public abstract class BaseCanvas extends Canvas {
	
	public Image buffer;

	public Button focused;

	public void setBusy(boolean b){}

}
