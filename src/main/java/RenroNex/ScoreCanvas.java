/*
 * Fills the screen white and draws two stacked blocks, one per side index. Each block has a
 * circled side marker and name, the score, and the remaining time, all read from the game canvas.
 */
package RenroNex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScoreCanvas extends Canvas {

	ChessGameCanvas game;

    public ScoreCanvas(ChessGameCanvas g) {
		game = g;
	}

    public void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();

		g.setColor(0xffffff);
		g.fillRect(0, 0, w, h);

        int x = 4;
		String[] sides = { "\u5c06", "\u5e25" };
		Font font = Font.getDefaultFont();
		int fh = font.getHeight();
		int y = fh;
        // Values line up in a column just past the width of the label drawn on the third line of
        // each block.
        int base = x + font.stringWidth("\u5269\u4f59\u65f6\u95f4\uff1a");

        g.setColor(0x000000);
        for (int i = 0; i < 2; i++) {

            // Side 0 gets a filled black disc with its marker text drawn white on top. Side 1 gets
            // only the outline circle, which is drawn for both sides.
            if (i == 0) {
				g.fillArc(x, y, fh, fh, 0, 360);
            }

            if (i == 0) {
                g.setColor(0xffffff);
			}
			g.drawString(sides[i], x, y,
                    Graphics.LEFT | Graphics.TOP);
            if (i == 0) {
                g.setColor(0x000000);
            }

			g.drawArc(x, y, fh, fh, 0, 360);

			g.drawString(game.sideNames[i], base, y, Graphics.LEFT
                    | Graphics.TOP);
			y += fh;

			g
                    .drawString("\u6BD4\u5206\uff1a", x, y, Graphics.LEFT
                            | Graphics.TOP);
			g.drawString(game.scores[i] + "", base, y, Graphics.LEFT
                    | Graphics.TOP);
			y += fh;

			g.drawString("\u5269\u4F59\u65F6\u95F4\uff1a", x, y, Graphics.LEFT
                    | Graphics.TOP);
			// Remaining time is timeLeft minus usedTime. formatTime shows a negative result as
			// 00:00:00 and shows 90500 ms as 00:01:30.
			g.drawString(TextUtil.formatTime(game.timeLeft[i] - game.usedTime[i]),
                    base, y, Graphics.LEFT | Graphics.TOP);

            // Each block is four lines tall: three text lines and one blank line before the next
            // side.
            y += fh * 2;
        }
	}

}
