/*
 * Draws a 150-by-170 player info box beside an anchor point on the game canvas and turns taps
 * inside it into seat actions. renderImage paints the seven label-plus-content rows into an
 * off-screen image and inverts the focused row. draw then places that image relative to
 * anchorX/anchorY and adds a pointer line, so renderImage has to run before the first draw. A
 * press picks the focused row and redraws. A release on the last two rows closes the popup, and
 * row 5 may also send a watch or leave message and update GameCanvas seat state.
 */
package RenroNex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerInfoPopup {

    int x;

    int y;

    int width = 150;

    int height = 170;

    int anchorX;

    int anchorY;

    Image surface;

    String[] labels;

    String[] content;

    /**
     * -1 means no row is highlighted; otherwise it holds the row under the pointer, counted from
     * the box top.
     */
    int focusIndex = -1;

    Font uiFont;

    int lineHeight;

    GameCanvas gameBoard;

    public PlayerInfoPopup(GameCanvas canvas) {

        gameBoard = canvas;

        uiFont = Font.getDefaultFont();

        lineHeight = uiFont.getHeight();

        labels = new String[7];

        labels[0] = "姓名:";

        labels[1] = "机型:";

        labels[2] = "称号:";

        labels[3] = "等级分:";

        labels[4] = "胜/负:";

        // Row 5 has no label, so only its content text is shown, and that text alone decides the
        // release action; empty content makes the row inert.
        labels[5] = "";

        labels[6] = "   取  消";

        content = new String[7];

        for (int i = 0; i < 7; i++) content[i] = "";

    }

    public void renderImage() {

        if (surface == null) surface = Image.createImage(width, height);

        Graphics g = surface.getGraphics();

        g.setColor(255, 255, 255);

        g.fillRect(0, 0, width, height);

        int xStart = 1;

        int yPos = 1;

        g.setColor(0);

        for (int i = 0; i < 7; i++) {

            if (i == focusIndex) {

                g.setColor(0);

                g.fillRect(xStart, yPos, 148, lineHeight);

                g.setColor(255, 255, 255);

            }

            g.drawString(labels[i] + content[i], xStart, yPos, Graphics.LEFT | Graphics.TOP);

            if (i == focusIndex) g.setColor(0);

            yPos += lineHeight;

        }

        g.drawRect(0, 0, width - 1, height - 1);

    }

    public void draw(Graphics g) {

        // Horizontal placement: anchorX 200 puts the box at 45, left of the anchor; 140 pins it to
        // 0; 100 puts it at 110, right of the anchor.
        if (anchorX > 150) x = anchorX - 5 - 150;

        else if (anchorX > 135) x = 0;

        else x = anchorX + 10;

        // Vertical placement: anchorY 130 gives y 45; below 115 the box sits at 31 and above 155
        // at 69.
        if (anchorY < 115) y = 31;

        else if (anchorY > 155) y = 69;

        else y = anchorY - 85;

        g.drawImage(surface, x, y, Graphics.LEFT | Graphics.TOP);

        int attach = x;

        // The pointer meets the box's right edge when the box lies left of the anchor, otherwise
        // its left edge.
        if (x < anchorX) attach = x + 149;

        g.setColor(0);

        g.drawLine(anchorX, anchorY, attach, anchorY);

        g.drawLine(anchorX, anchorY, attach, anchorY + 6);

        g.setColor(255, 255, 255);

        // The white stroke opens the box border between the two black pointer lines.
        g.drawLine(attach, anchorY + 1, attach, anchorY + 5);

    }

    public boolean hitTest(int px, int py) {

        if (px >= x && px < x + width && py >= y && py < y + height) return true;

        return false;

    }

    public void onPointerPressed(int px, int py) {

        // The row index comes from the tap height, e.g. lineHeight 20 and a tap 45 pixels below
        // the box top give row 2.
        focusIndex = (py - y) / lineHeight;

        // Taps on rows 5 or 6 near either side edge clear the focus and skip the redraw.
        if ((focusIndex == 5 || focusIndex == 6) && (Math.abs(px - x) < 25 || Math.abs(px - x - width) < 15))

            focusIndex = -1;

        else {

            renderImage();

            gameBoard.repaint();

        }

    }

    public void onPointerReleased(int px, int py) {

        focusIndex = (py - y) / lineHeight;

        boolean hit = false;

        // A release on rows 5 or 6 counts only if it is more than 25 pixels from both side edges.
        if (focusIndex == 5 || focusIndex == 6)

            if (Math.abs(px - x) > 25 && Math.abs(x + width - px) > 25) hit = true;

        if (focusIndex == 6 && hit) {

            gameBoard.showPopup = false;

            gameBoard.popupCell = -1;

        } else if (focusIndex == 5 && !content[5].equals("") && hit) {

            gameBoard.showPopup = false;

            gameBoard.highlightCell = -1;

            // The content of row 5 picks the action: one value asks the server to watch
            // popupCell/popupSide, the other clears the seat name locally, resets sittingSeat and
            // gameState, and sends a leave message joined by client.separator.
            if (content[5].equals("   观  棋")) gameBoard.client.sendMessage("ToLook", gameBoard.popupCell + " " + gameBoard.popupSide);

            else if (content[5].equals("   离  座")) {

                gameBoard.cells[gameBoard.popupCell].names[gameBoard.popupSide] = "";

                gameBoard.sittingSeat = -1;

                gameBoard.client.gameState = 0;

                gameBoard.client.sendMessage("ToLeft", gameBoard.popupCell + gameBoard.client.separator + gameBoard.popupSide + gameBoard.client.separator + gameBoard.client.userName + gameBoard.client.separator);

                gameBoard.drawBoard(false);

            }

            gameBoard.popupCell = -1;

        }

        // Repaints only once a release has closed the popup.
        if (!gameBoard.showPopup) gameBoard.repaint();

    }

}
