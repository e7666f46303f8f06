/*
 * Builds fourteen 22x22 piece images for a Chinese chess board by drawing each character's strokes
 * as line segments, and keeps them in the static images array. loadImages fills the array in one
 * pass: entries 0..6 get white strokes on a filled black disc, and entries 7..13 get black strokes
 * inside a circle outline on white. Each draw method paints one character in whatever color is
 * current, so loadImages sets the color before calling it.
 */
package RenroNex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PieceImages {
	/**
	 * Matches the length of LETTERS, which has eight entries.
	 */
	public static final int KIND_COUNT = 8;
	public static final int KING = 0;
	public static final int ADVISOR = 1;
	public static final int ELEPHANT = 2;
	public static final int HORSE = 3;
	public static final int CHARIOT = 4;
	public static final int CANNON = 5;
	public static final int PAWN = 6;
	public static final int SOLDIER = 7;
	public static final int NO_PIECE = 0;
	/**
	 * Entry 0 is empty, matching NO_PIECE = 0, and entries 1..7 hold one letter each.
	 */
	public static final String LETTERS[] = {
			"", "J", "S", "X", "M", "C", "P", "B"
		};
	/**
	 * Black characters sit at 0..6, an empty entry at 7 and red characters at 8..14, so a red
	 * character at NAMES index n has its image at images index n - 1.
	 */
	public static final String NAMES[] = {
			"将", "士", "象", "马", "车", "炮", "卒",
		    "",
			"帅", "士", "相", "马", "车", "炮", "兵"
		};
	/**
	 * Stays all null until loadImages runs.
	 */
	public static Image images[] = new Image[14];
	
	public static void loadImages() {
		// Only the first slot is checked, because the loop below fills all fourteen slots in one
		// pass, so a later call returns at once.
		if(images[0] == null)
		{
			// 0..6: filled black pieces, 7..13: outlined red pieces
			for(int i = 0; i < 14; i++) {
				images[i] = Image.createImage(22, 22);
				Graphics g = images[i].getGraphics();
				g.setColor(255, 255, 255);
				// The white fill covers the corners that lie outside the round piece.
				g.fillRect(0, 0, 22, 22);
				if(i < 7) {
					g.setColor(0);
					// A full 360-degree arc fills a disc spanning the whole 22x22 image.
					g.fillArc(0, 0, 22, 22, 0, 360);
					// White is set after the disc so the strokes show against the black.
					g.setColor(255, 255, 255);
					if(i == KING)
						drawGeneral(g);
					else if(i == ADVISOR)
						drawAdvisor(g);
					else if(i == ELEPHANT)
						drawElephant(g);
					else if(i == HORSE)
						drawHorse(g);
					else if(i == CHARIOT)
						drawChariot(g);
					else if(i == CANNON)
						drawCannon(g);
					else if(i == PAWN)
						drawPawn(g);
				}
				else {
					// Red-side pieces are drawn as black strokes on the white background.
					g.setColor(0);
					if(i == 7)
						drawMarshal(g);
					else if(i == 8)
						drawAdvisor(g);
					else if(i == 9)
						drawMinister(g);
					else if(i == 10)
						drawHorse(g);
					else if(i == 11)
						drawChariot(g);
					else if(i == 12)
						drawCannon(g);
					else if(i == 13)
						drawSoldier(g);
					// The color is set again after the glyph so the outline is always black.
					g.setColor(0);
					// MIDP drawArc covers width + 1 pixels, so 21 gives a 22-pixel circle that
					// fits the image exactly.
					g.drawArc(0, 0, 21, 21, 0, 360);
				}
			}
		}
	}
	
	/**
	 * 将
	 * @param g
	 */
	public static void drawGeneral(Graphics g) {
		// Strokes stay within 4..19 on both axes, inside the 22-pixel disc.
		g.drawLine(4, 8, 5, 8);
		g.drawLine(5, 9, 5, 10);
		g.drawLine(4, 15, 6, 13);
		g.drawLine(7, 5, 7, 19);
		g.drawLine(9, 9, 10, 8);
		g.drawLine(11, 8, 11, 6);
		g.drawLine(12, 5, 12, 4);
		g.drawLine(12, 7, 17,7);
		// A line whose two ends are equal sets a single pixel, used here and in the other glyphs
		// for dots and joins.
		g.drawLine(17, 6, 17, 6);
		g.drawLine(16, 8, 16, 8);
		g.drawLine(15, 8, 15, 19);
		g.drawLine(14, 9, 12, 11);
		g.drawLine(12, 9, 12, 9);
		g.drawLine(11, 12, 9, 12);
		g.drawLine(9, 13, 18, 13);
		g.drawLine(10, 14, 10, 14);
		g.drawLine(11, 15, 12, 15);
		g.drawLine(12, 16, 12, 16);
		g.drawLine(13, 18, 14, 18);
	}
	
	/**
	 * 士
	 * @param g
	 */
	public static void drawAdvisor(Graphics g) {
		// Serves both sides, at images index 1 and 8.
		g.drawLine(4, 10, 18, 10);
		g.drawLine(6, 17, 16, 17);
		g.drawLine(11, 5, 11, 17);
	}
	
	/**
	 * 象
	 * @param g
	 */
	public static void drawElephant(Graphics g){
		// Black side only, at images index 2.
		g.drawLine(9, 4, 9, 5);
		g.drawLine(8, 5, 7, 6);
		g.drawLine(10, 6, 13, 6);
		g.drawLine(13, 5, 14, 5);
		g.drawLine(13, 7, 13, 7);
		g.drawLine(6, 7, 6, 10);
		g.drawLine(5, 8, 11, 8);
		g.drawLine(13, 8, 16, 8);
		g.drawLine(11, 9, 11, 9);
		g.drawLine(6, 10, 10, 10);
		g.drawLine(12, 10, 16, 10);
		g.drawLine(16, 8, 16, 11);
		g.drawLine(9, 11, 7, 13);
		g.drawLine(6, 14, 5, 14);
		g.drawLine(10, 11, 12, 13);
		g.drawLine(13, 13, 16, 16);
		g.drawLine(17, 16, 17, 17);
		g.drawLine(13, 15, 13, 17);
		g.drawLine(12, 17, 12, 18);
		g.drawLine(11, 18, 11, 19);
		g.drawLine(10, 18, 9, 18);
		g.drawLine(6, 18, 4, 18);
		g.drawLine(7, 17, 8, 17);
		g.drawLine(9, 16, 11, 14);
		g.drawLine(12, 14, 12, 14);
		g.drawLine(6, 16, 8, 14);
		g.drawLine(9, 14, 10, 13);
	}
	
	/**
	 * 马
	 * @param g
	 */
	public static void drawHorse(Graphics g) {
		// Serves both sides, at images index 3 and 10.
		g.drawLine(6, 5, 15, 5);
		g.drawLine(8, 6, 8, 10);
		g.drawLine(7, 11, 7, 11);
		g.drawLine(8, 12, 12, 12);
		g.drawLine(11, 13, 11, 13);
		g.drawLine(14, 6, 14, 10);
		g.drawLine(8, 12, 12, 12);
		g.drawLine(14, 12, 16, 12);
		g.drawLine(17, 11, 17, 15);
		g.drawLine(16, 16, 16, 18);
		g.drawLine(15, 18, 13, 18);
		g.drawLine(14, 19, 15, 19);
		g.drawLine(5, 15, 13, 15);
		g.drawLine(14, 14, 14, 14);
	}
	
	/**
	 * 车
	 * @param g
	 */
	public static void drawChariot(Graphics g) {
		// Serves both sides, at images index 4 and 11.
		g.drawLine(5, 7, 16, 7);
		g.drawLine(17, 6, 17, 6);
		g.drawLine(10, 4, 10, 5);
		g.drawLine(9, 5, 9, 6);
		g.drawLine(8, 8, 8, 9);
		g.drawLine(7, 10, 6, 11);
		g.drawLine(7, 12, 14, 12);
		g.drawLine(15, 11, 16, 11);
		g.drawLine(11, 8, 11, 19);
		g.drawLine(4, 15, 18, 15);
	}
	
	/**
	 * 炮
	 * @param g
	 */
	public static void drawCannon(Graphics g) {
		// Serves both sides, at images index 5 and 12.
		g.drawLine(7, 5, 7, 12);
		g.drawLine(6, 13, 6, 16);
		g.drawLine(5, 17, 4, 18);
		g.drawLine(4, 10, 4, 11);
		g.drawLine(7, 14, 8, 14);
		g.drawLine(9, 15, 10, 15);
		g.drawLine(11, 15, 11, 15);
		g.drawLine(12, 4, 12, 5);
		g.drawLine(11, 5, 11, 7);
		g.drawLine(10, 8, 10, 9);
		g.drawLine(9, 10, 9, 10);
		g.drawLine(8, 8, 9, 7);
		g.drawLine(11, 7, 17, 7);
		g.drawLine(17, 6, 17, 13);
		g.drawLine(16, 14, 15, 14);
		g.drawLine(16, 15, 15, 15);
		g.drawLine(14, 14, 14, 9);
		g.drawLine(13, 10, 12, 10);
		g.drawLine(13, 13, 12, 13);
		g.drawLine(11, 10, 11, 18);
		g.drawLine(11, 18, 18, 18);
		g.drawLine(18, 17, 18, 17);
	}
	/**
	 * 卒
	 * @param g
	 */
	public static void drawPawn(Graphics g) {
		// Black side only, at images index 6.
		g.drawLine(5, 6, 16, 6);
		g.drawLine(11, 5, 10, 4);
		g.drawLine(8, 7, 8, 9);
		g.drawLine(7, 9, 7, 10);
		g.drawLine(6, 11, 5, 12);
		g.drawLine(9, 10, 9, 10);
		g.drawLine(10, 11, 10, 12);
		g.drawLine(11, 11, 11, 19);
		g.drawLine(4, 14, 17, 14);
		g.drawLine(14, 7, 14, 7);
		g.drawLine(13, 8, 13, 9);
		g.drawLine(12, 10, 12, 10);
		g.drawLine(14, 10, 15, 10);
	    g.drawLine(15, 11, 16, 11);
	}
	
	/**
	 * 帅
	 * @param g
	 */
	public static void drawMarshal(Graphics g) {
		// Red side only, at images index 7.
		g.drawLine(5, 7, 5, 15);
		g.drawLine(8, 4, 8, 13);
		g.drawLine(7, 14, 7, 16);
		g.drawLine(6, 17, 4, 19);
		g.drawLine(10, 8, 10, 15);
		g.drawLine(17, 7, 17, 15);
		g.drawLine(14, 5, 14, 18);
		g.drawLine(11, 8, 16, 8);
		g.drawLine(16, 15, 15, 15);
	}
	
	/**
	 * 相
	 * @param g
	 */
	public static void drawMinister(Graphics g) {
		// Red side only, at images index 9.
		g.drawLine(5, 9, 9, 9);
		g.drawLine(10, 8, 10, 8);
		g.drawLine(11, 9, 11, 9);
		g.drawLine(7, 4, 7, 18);
		g.drawLine(6, 11, 6, 11);
		g.drawLine(5, 12, 5, 13);
		g.drawLine(4, 14, 4, 14);
		g.drawLine(8, 11, 9, 11);
		g.drawLine(10, 12, 10, 12);
		g.drawLine(12, 6, 12, 18);
		g.drawLine(17, 6, 17, 18);
		g.drawLine(13, 6, 16, 6);
		g.drawLine(13, 10, 16, 10);
		g.drawLine(13, 13, 16, 13);
		g.drawLine(13, 17, 16, 17);
	}
	
	/**
	 * 兵
	 * @param g
	 */
	public static void drawSoldier(Graphics g) {
		// Red side only, at images index 13.
		g.drawLine(7, 6, 7, 13);
		g.drawLine(7, 6, 11, 6);
		g.drawLine(12, 5, 14, 5);
		g.drawLine(7, 10, 15, 10);
		g.drawLine(16, 9, 17, 9);
		g.drawLine(13, 10, 13, 13);
		g.drawLine(5, 14, 6, 14);
		g.drawLine(8, 14, 12, 14);
		g.drawLine(14, 14, 17, 14);
		g.drawLine(9, 15, 6, 18);
		g.drawLine(5, 19, 5, 19);
		g.drawLine(13, 15, 17, 18);
	}
}
