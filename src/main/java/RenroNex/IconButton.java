/*
 * Draws a button face into the button's own image: a background whose colour depends on the
 * button's state, two hand-drawn line glyphs side by side, and a one-pixel black border.
 * renderBuffer picks the colours and calls drawGlyphLeft and drawGlyphRight at fixed offsets. The
 * glyph methods only draw lines in whatever colour is current.
 */
package RenroNex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconButton extends Button {

    public IconButton(BaseCanvas parent, String text, boolean enabled) {
		super(parent, text, enabled);
	}

    public void renderBuffer() {
        // The image is created once, using the size at that moment; a later change of size does
        // not resize it.
        if (buffer == null) {
            buffer = Image.createImage(width, height);
        }

        Graphics g = buffer.getGraphics();

        if (!enabled) {
            g.setColor(0x404040);
        } else if (pressed) {
            g.setColor(0x000000);
        } else {
            g.setColor(0xffffff);
        }

        g.fillRect(0, 0, width, height);

        // Glyphs are black only on the white face of an enabled, unpressed button. On the dark
        // grey disabled face or the black pressed face they are white so they stay visible.
        if (enabled && !pressed) {
            g.setColor(0x000000);
        } else {
            g.setColor(0xffffff);
        }

        // Each glyph spans offsets 0 to 10 across and 1 to 11 down. With these origins the face
        // must be at least 26 by 16 pixels for both glyphs to show without clipping.
        drawGlyphLeft(g, 3, 4);
        drawGlyphRight(g, 15, 4);

		// The border is drawn last so it sits over the fill. Using width - 1 and height - 1 keeps
		// its right and bottom edges inside the image.
		g.setColor(0x000000);
		g.drawRect(0, 0, width - 1, height - 1);
	}

    public void drawGlyphLeft(Graphics g, int x, int y){
		g.drawLine(x + 1, y + 2, x + 10, y + 2);
        g.drawLine(x + 9, y + 1, x + 9, y + 1);

		g.drawLine(x + 0, y + 6, x + 10, y + 6);

		g.drawLine(x + 3, y + 2, x + 3, y + 9);

		g.drawLine(x + 2, y + 10, x + 2, y + 10);

		g.drawLine(x + 0, y + 11, x + 1, y + 11);

        g.drawLine(x+7, y+3, x+7, y+11);
    }

    public void drawGlyphRight(Graphics g, int x, int y){

        g.drawLine(x+2, y+1, x+2, y+2);

		g.drawLine(x + 0, y + 3, x + 4, y + 3);

		g.drawLine(x + 1, y + 4, x + 1, y + 7);

		g.drawLine(x + 3, y + 4, x + 3, y + 9);

		g.drawLine(x + 0, y + 8, x + 1, y + 8);

		g.drawLine(x + 2, y + 9, x + 0, y + 11);

		g.drawLine(x + 4, y + 10, x + 4, y + 10);

        g.drawLine(x+7, y+1, x+7, y+2);

		g.drawLine(x + 6, y + 3, x + 5, y + 4);

		g.drawLine(x + 5, y + 5, x + 10, y + 5);

		g.drawLine(x + 10, y + 4, x + 9, y + 3);

		g.drawLine(x + 6, y + 7, x + 10, y + 7);

		g.drawLine(x + 6, y + 10, x + 10, y + 10);

        g.drawLine(x+6, y+7, x+6, y+11);

        g.drawLine(x+10, y+7, x+10, y+11);
    }
}
