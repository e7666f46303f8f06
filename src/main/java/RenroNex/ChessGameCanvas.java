/*
 * Runs the board screen of a networked two-player Chinese chess client. It keeps a 9x10 grid of
 * piece codes, draws it into an off-screen buffer with overlays on top, turns touch input into
 * selections and moves, and runs a clock thread that ticks about once a second. Local moves go
 * through makeMove, which asks the game object to accept them, updates grid and clocks, decides a
 * win, draw or repetition and sends a "Move" message; peer moves arrive as text through applyState
 * and applyRemoteMove. The buffer is created on the first paint, and the redraw helpers do nothing
 * before it exists. A game needs both sides marked ready through setSideReady before startGame
 * builds the game object, and endGame drops it, scores the result and swaps sides.
 */
package RenroNex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChessGameCanvas extends BaseCanvas implements Runnable
{
    CChessClient client;

    /**
     * Side of one square in pixels; with the board origin it turns a column and row into a
     * square's top-left corner, so column 3 sits 66 px right of boardX, and the board is 198 by
     * 220 px.
     */
    int cellSize = 22;
    int boardX;
    int boardY;
    int boardWidth;
    int boardHeight;

    boolean waitingSync = false;
    /**
     * Ready flags indexed by side; a game starts only when both are true, and endGame clears them.
     */
    boolean[] sideReady = new boolean[2];

    /**
     * Side this client plays, 0 or 1. For side 0 the grid is drawn rotated half a turn (column c,
     * row r shown at 8 - c, 9 - r), so its own pieces appear at the bottom either way.
     */
    int mySide = 1;

    int canvasWidth = 240;
    int canvasHeight = 276;

    Font font;
    int fontHeight;
    int fontBaseline;

    /**
     * Small left-pointing arrow drawn beside the side whose turn it is; built on the first paint.
     */
    Image markerImage;
    /**
     * Anchor points for the turn arrow and the "断" labels: the first pair, lower on screen,
     * belongs to this client's side and the second pair to the opponent.
     */
    int breakX1 = 224;
    int breakY1 = 191;
    int breakX2 = 224;
    int breakY2 = 79;

    Board board;
    GameStats lastMove;

    /**
     * Current selection: piece code, top-left pixel of its square on screen, and column and row in
     * board coordinates (flipped for side 0). A code of 0 means nothing is selected.
     */
    int selectedPiece = 0;
    int selectedScreenX;
    int selectedScreenY;
    int selectedCol;
    int selectedRow;

    /**
     * Screen pixels of the top-left corners of the last move's origin and target squares; -1 hides
     * that box.
     */
    int fromX = -1;
    int fromY = -1;
    int toX = -1;
    int toY = -1;

    boolean stopped = false;
    boolean timerPaused = true;
    Thread timerThread;

    // current turn side (-1 when no one, or game over)
    int turn = 1;

    String[] sideNames = new String[2];
    int[] scores = new int[2];

    /**
     * Index 0 is the main period and 1 the overtime period: time limits in milliseconds and the
     * move count tied to each.
     */
    long[] timeLimits = new long[2];
    int[] moveLimits = new int[2];
    /**
     * Milliseconds each side may use in its current period; the clock thread compares usedTime
     * against it.
     */
    long[] timeLeft = new long[2];
    /**
     * Minutes and move counts as received or defaulted, before applyTimeConfig turns them into the
     * limits above.
     */
    int[] configMinutes = new int[2];
    int[] configMoves = new int[2];

    /**
     * Board column and row under the finger while dragging, in board coordinates; -1 when no cross
     * is shown.
     */
    int hoverCol = -1;
    int hoverRow = -1;

    boolean timedGame = false;
    int spare = 0;
    /**
     * Own moves made in the current period; run compares it with moveLimits[0] to choose between
     * overtime and timeout, and makeMove refills the overtime clock once it reaches moveLimits[1].
     */
    int overtimeCount = 0;
    boolean inOvertime = false;

    /**
     * usedTime is charged by the clock thread while a side is to move; turnTime sums the measured
     * move durations. makeMove sets both equal after each own move.
     */
    long[] usedTime = new long[2];
    long[] turnTime = new long[2];
    /**
     * Duration charged for the last local move, after makeMove bounds it.
     */
    long moveDuration = 0;
    /**
     * Wall-clock start of the current turn and the clock thread's ticks since then; makeMove uses
     * the tick count to bound the measured duration.
     */
    long turnStartMillis = 0;
    long elapsedSeconds = 0;

    ChineseChessGame game;

    // number of completed rounds (incremented after side 1 moves)
    int moveNumber = 0;
    // count of consecutive moves without capture
    int idleMoves = 0;
    // string separator for messages
    String separator;

    Button startButton;
    Button chatButton;

    Button timeButton;
    Button regretButton;
    Button drawButton;
    Button giveUpButton;
    Button viewButton;
    Button leaveButton;

    Button reconnectButton;

    boolean gameStarted = false;
    boolean exiting = false;

    boolean showBreakTop = false;
    boolean showBreakBottom = false;

    public ChessGameCanvas(CChessClient client)
    {
        this.client = client;
        startButton = new Button(this, "开始", false);
        chatButton = new Button(this, "对话", false);
        timeButton = new Button(this, "时间", false);
        regretButton = new Button(this, "悔棋", false);
        drawButton = new Button(this, "提和", false);
        giveUpButton = new Button(this, "认负", false);
        viewButton = new Button(this, "查看", false);
        leaveButton = new Button(this, "离去", false);
        reconnectButton = new Button(this, "重连", false);

        // The bottom row of buttons sits at y 252 and the top row at y 1, each 50x24 with 8 px
        // gaps, outside the board area, which spans y 28 to 247.
        timeButton.setBounds(8, 252, 50, 24);
        viewButton.setBounds(66, 252, 50, 24);
        chatButton.setBounds(124, 252, 50, 24);
        startButton.setBounds(182, 252, 50, 24);

        leaveButton.setBounds(8, 1, 50, 24);
        giveUpButton.setBounds(66, 1, 50, 24);
        drawButton.setBounds(124, 1, 50, 24);
        regretButton.setBounds(182, 1, 50, 24);

        // The reconnect button is drawn only from paint and only while client.inGameFlag is set.
        reconnectButton.setBounds(190, 123, 50, 26);

        boardWidth = cellSize * 9;
        boardHeight = cellSize * 10;
        // initialize separator string (char 1)
        byte[] sepBytes = new byte[1];
        sepBytes[0] = 1;
        separator = new String(sepBytes);
        // reset also builds an empty grid and default limits, so the canvas works before any state
        // arrives.
        reset();
    }

    /**
     * Returns the game fields to starting values and disables the start and in-game buttons;
     * mySide, gameStarted, exiting, the buffer and the timer thread are left untouched.
     */
    public void reset()
    {
        startButton.enabled = false;
        regretButton.enabled = false;
        drawButton.enabled = false;
        giveUpButton.enabled = false;

        board = new Board();
        // Defaults: 20 minutes for 30 moves, then 1 minute per move in overtime; both clocks start
        // at the main period.
        timeLimits[0] = 20*60*1000;
        moveLimits[0] = 30;
        timeLimits[1] = 1*60*1000;
        moveLimits[1] = 1;
        setDefaultConfig();
        timeLeft[0] = timeLeft[1] = timeLimits[0];
        sideNames[0] = "east"; sideNames[1] = "west";
        scores[0] = 0; scores[1] = 0;

        waitingSync = false;
        sideReady = new boolean[]{ false, false };

        selectedPiece = 0;
        fromX = fromY = -1;
        toX = toY = -1;

        stopped = false;
        turn = 1;

        timedGame = false;
        spare = 0;
        overtimeCount = 0;
        inOvertime = false;

        usedTime = new long[2];
        turnTime = new long[2];
        moveDuration = 0;
        turnStartMillis = 0;
        elapsedSeconds = 0;

        game = null;
        moveNumber = 0;
        idleMoves = 0;

        turn = 1;
        showBreakTop = false;
        showBreakBottom = false;
    }

    /**
     * Reads player names from split message fields. With scores the layout is score0, score1,
     * side, name0, name1; without them it is side, name0, name1. mySide comes from whichever name
     * equals client.userName, and the side field is parsed only when neither matches; for example
     * {"3","1","0","a","b"} with user "b" gives scores 3 and 1 and mySide 1.
     */
    public void setSides(String[] args, boolean includeScores)
    {
        if (includeScores)
        {
            scores[0] = Integer.parseInt(args[0]);
            scores[1] = Integer.parseInt(args[1]);
        }

        int arrOffset = 0;
        if (includeScores) { arrOffset = 2; }

        sideNames[0] = args[1 + arrOffset]; sideNames[1] = args[2 + arrOffset];

        if (client.userName.equals(args[1 + arrOffset]))
        { mySide = 0; }
        else if (client.userName.equals(args[2 + arrOffset]))
        { mySide = 1; }
        else
        { mySide = Integer.parseInt(args[0 + arrOffset]); }
    }

    /**
     * Adds one side's sixteen pieces to the grid without clearing it. The back row holds codes
     * 5,4,3,2,1,2,3,4,5 across the columns, 6 is the cannon and 7 the pawn, each plus a base of 8
     * for side 0 and 0 for side 1.
     */
    public void placeInitialPieces(int side, boolean redraw)
    {
        int[] pieces = { 5,4,3,2,1,2,3,4,5 };
        // Side 0 gives back row 9, pawns on row 6, cannons on row 7 and codes 9..15; side 1 gives
        // rows 0, 3 and 2 and codes 1..7.
        int rowBase = 9 - 9 * side;
        int rowPawn = 6 - 3 * side;
        int rowCannon = 7 - 5 * side;
        int sideMask = (1 - side) * 8;

        for (int col = 0; col < 9; col++)
        {
            board.setCell(col, rowBase, sideMask+pieces[col]);
        }
        board.setCell(1, rowCannon, sideMask+6);
        board.setCell(7, rowCannon, sideMask+6);
        for (int col = 0; col < 9; col += 2)
        {
            board.setCell(col, rowPawn, sideMask+7);
        }

        // Nothing is drawn when the buffer does not exist yet or redraw is false.
        refreshIfReady(redraw);
    }

    /**
     * Copies the buffer to the screen and then draws the changing overlays directly, so selection,
     * last-move boxes, turn arrow, labels and hover cross update with a repaint alone, without
     * rebuilding the buffer.
     */
    public void paint(Graphics g)
    {
        g.setClip(0, 0, canvasWidth, canvasHeight);
        // The first paint creates the arrow image, font metrics, board origin and buffer; until
        // then every redraw helper returns at once.
        if (super.buffer == null)
        {
            // prepare the small turn indicator image
            markerImage = Image.createImage(15, 15);
            Graphics mg = markerImage.getGraphics();
            mg.setColor(255, 255, 255);
            mg.fillRect(0, 0, 15, 13);
            mg.setColor(0);
            // Lines from (0,6) to every point of the right edge fill a triangle pointing left.
            for (int i = 0; i < 15; i++) { mg.drawLine(0, 6, 14, i); }

            font = Font.getDefaultFont();
            fontHeight = font.getHeight();
            fontBaseline = font.getBaselinePosition();

            boardX = 0;
            // The board starts below the top button bar and its last row ends at y 247, above the
            // bottom bar at 252.
            boardY = 28;

            super.buffer = Image.createImage(canvasWidth, canvasHeight);
            redrawBuffer();
        }

        g.drawImage(super.buffer, 0, 0, Graphics.TOP|Graphics.LEFT);

        // draw selection border around selected piece
        if (selectedPiece != 0)
        {
            // Eight 3-pixel strokes, two at each corner, bracket the selected square instead of
            // boxing it.
            g.setColor(0);
            g.drawLine(selectedScreenX, selectedScreenY,
                       selectedScreenX, selectedScreenY+3);
            g.drawLine(selectedScreenX, selectedScreenY,
                       selectedScreenX+3, selectedScreenY);
            g.drawLine(selectedScreenX+cellSize, selectedScreenY+cellSize,
                       selectedScreenX+cellSize, selectedScreenY+cellSize-3);
            g.drawLine(selectedScreenX+cellSize, selectedScreenY+cellSize,
                       selectedScreenX+cellSize-3, selectedScreenY+cellSize);
            g.drawLine(selectedScreenX, selectedScreenY+cellSize,
                       selectedScreenX, selectedScreenY+cellSize-3);
            g.drawLine(selectedScreenX, selectedScreenY+cellSize,
                       selectedScreenX+3, selectedScreenY+cellSize);
            g.drawLine(selectedScreenX+cellSize, selectedScreenY,
                       selectedScreenX+cellSize, selectedScreenY+3);
            g.drawLine(selectedScreenX+cellSize, selectedScreenY,
                       selectedScreenX+cellSize-3, selectedScreenY);
        }

        // draw last move "to" marker
        if (toX != -1 && toY != -1)
        {
            g.setColor(0);
            g.drawRect(toX, toY, cellSize, cellSize);
        }
        // draw last move "from" marker
        if (fromX != -1 && fromY != -1)
        {
            g.setColor(0);
            g.drawRect(fromX, fromY, cellSize, cellSize);
        }

        // draw turn indicator image
        if (turn != -1)
        {
            int markX = 0;
            int markY = 0;
            // On this client's turn the arrow goes to the lower anchor (224,191), otherwise to the
            // upper one (224,79).
            if (mySide == turn)
            {
                markX = breakX1;
                markY = breakY1;
            }
            else
            {
                markX = breakX2;
                markY = breakY2;
            }
            g.drawImage(markerImage, markX, markY, Graphics.HCENTER|Graphics.VCENTER);
        }

        // draw break (hang) indicators
        if ((client.inGameFlag && client.gameState != 1) ||
            (client.gameState == 1 && showBreakBottom))
        {
            // The lower label shows while client.inGameFlag is set outside state 1, or in state 1
            // when showBreakBottom is set; the upper one follows only showBreakTop.
            g.drawString("断", breakX1-25, breakY1+18, Graphics.TOP|Graphics.LEFT);
        }

        if (showBreakTop)
        {
            g.drawString("断", breakX2-25, breakY2-40, Graphics.TOP|Graphics.LEFT);
        }

        // draw hover marker (X cross)
        if (hoverCol != -1 && hoverRow != -1)
        {
            int half = cellSize / 2;
            int cx = 0;
            int cy = 0;
            // Hover is kept in board coordinates, so side 0 flips it back: column 2, row 1 is
            // drawn centred at x 6*22+11 = 143, y 28+8*22+11 = 215.
            if (mySide != 0)
            {
                cx = boardX + hoverCol * cellSize + half;
                cy = boardY + hoverRow * cellSize + half;
            }
            else
            {
                cx = boardX + (8 - hoverCol) * cellSize + half;
                cy = boardY + (9 - hoverRow) * cellSize + half;
            }
            g.setColor(0);
            g.drawLine(cx + 9, cy - 9, cx - 9, cy + 9);
            g.drawLine(cx - 9, cy - 9, cx + 9, cy + 9);
        }

        // reconnect button follows the client flag
        if (client.inGameFlag != reconnectButton.enabled)
        {
            // The button is re-rendered only when the flag changes, not on every paint.
            reconnectButton.enabled = client.inGameFlag;
            reconnectButton.renderBuffer();
        }
        if (client.inGameFlag)
        {
            reconnectButton.paint(g);
        }
    }

    /**
     * Rebuilds the whole buffer: background and grid, then pieces, then the eight fixed buttons.
     * It is synchronized on the canvas, so two rebuilds cannot run at once.
     */
    public synchronized void redrawBuffer()
    {
        if (super.buffer == null) { return; }

        // Piece images are loaded on the first rebuild that needs them.
        if (PieceImages.images[0] == null)
        {
            PieceImages.loadImages();
        }

        Graphics g = super.buffer.getGraphics();
        drawBoardLines(g);
        drawPieces(g);
        startButton.paint(g);
        chatButton.paint(g);
        timeButton.paint(g);
        regretButton.paint(g);
        drawButton.paint(g);
        giveUpButton.paint(g);
        viewButton.paint(g);
        leaveButton.paint(g);
    }

    /**
     * Clears the buffer to white, greys the two button bars and draws the grid. With cellSize 22
     * and boardY 28 the intersections run from x 11 to 187 and y 39 to 237, and the seven inner
     * vertical lines stop at y 127 and restart at 149, leaving the river between rows 4 and 5.
     */
    public void drawBoardLines(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, canvasWidth, canvasHeight);

        g.setColor(0x808080);
        g.fillRect(0, 0, canvasWidth, 26);
        g.fillRect(0, 252, canvasWidth, 26);
        g.setColor(0);

        // outer border
        int left = boardX + cellSize / 2;
        int top = boardY + cellSize / 2;
        int riverTop = top + cellSize * 4;
        int bottom = top + cellSize * 9;

        g.drawLine(left, top, left, bottom);
        // Outer lines are doubled one pixel outside to thicken the frame, here and on the other
        // three edges.
        g.drawLine(left - 1, top - 1, left - 1, bottom + 1);
        left += cellSize;
        for (int i = 1; i < 8; i++, left += cellSize)
        {
            g.drawLine(left, top, left, riverTop);
            g.drawLine(left, riverTop + cellSize, left, bottom);
        }
        g.drawLine(left, top, left, bottom);
        g.drawLine(left + 1, top - 1, left + 1, bottom + 1);

        left = boardX + cellSize / 2;
        top = boardY + cellSize / 2;
        int right = left + cellSize * 8;

        g.drawLine(left - 1, top - 1, right + 1, top - 1);
        for (int i = 0; i < 10; i++, top += cellSize)
        {
            g.drawLine(left, top, right, top);
        }

        // The loop leaves top one step past the last line, so it is moved back before drawing the
        // second bottom border.
        top -= cellSize;
        g.drawLine(left - 1, top + 1, right + 1, top + 1);

        // Palace diagonals span columns 3 to 5: the first pair covers rows 0 to 2, and the second
        // pair, shifted by 9 and 5 squares, runs from row 9 to row 7.
        left = boardX + cellSize / 2 + 3 * cellSize;
        top = boardY + cellSize / 2;
        right = left + 2 * cellSize;
        bottom = top + 2 * cellSize;
        g.drawLine(left, top, right, bottom);
        g.drawLine(left + 2 * cellSize, top, right - 2 * cellSize, bottom);
        top = top + 9 * cellSize;
        bottom = bottom + 5 * cellSize;
        g.drawLine(left + 2 * cellSize, top, right - 2 * cellSize, bottom);
        g.drawLine(left + 2 * cellSize - 2 * cellSize, top, right - 2 * cellSize + 2 * cellSize, bottom);

        // cannon position markers
        for (int c = 1; c < 8; c += 6)
        {
            // Columns 1 and 7 on rows 2 and 7; each point gets four L-shaped marks set 2 px off
            // the intersection.
            for (int r = 2; r < 8; r += 5)
            {
                int cx = c * cellSize + cellSize / 2 + boardX;
                int cy = r * cellSize + cellSize / 2 + boardY;
                g.drawLine(cx + 2, cy + 2, cx + 2 + 2, cy + 2);
                g.drawLine(cx + 2, cy + 2, cx + 2, cy + 2 + 2);
                g.drawLine(cx + 2, cy - 2, cx + 2 + 2, cy - 2);
                g.drawLine(cx + 2, cy - 2, cx + 2, cy - 2 - 2);
                g.drawLine(cx - 2, cy - 2, cx - 2, cy - 2 - 2);
                g.drawLine(cx - 2, cy - 2, cx - 2 - 2, cy - 2);
                g.drawLine(cx - 2, cy + 2, cx - 2 - 2, cy + 2);
                g.drawLine(cx - 2, cy + 2, cx - 2, cy + 2 + 2);
            }
        }

        // inner pawn position markers
        for (int c = 2; c < 8; c += 2)
        {
            // Columns 2, 4 and 6 on rows 3 and 6.
            for (int r = 3; r < 7; r += 3)
            {
                int cx = c * cellSize + cellSize / 2 + boardX;
                int cy = r * cellSize + cellSize / 2 + boardY;
                g.drawLine(cx + 2, cy + 2, cx + 2 + 2, cy + 2);
                g.drawLine(cx + 2, cy + 2, cx + 2, cy + 2 + 2);
                g.drawLine(cx + 2, cy - 2, cx + 2 + 2, cy - 2);
                g.drawLine(cx + 2, cy - 2, cx + 2, cy - 2 - 2);
                g.drawLine(cx - 2, cy - 2, cx - 2, cy - 2 - 2);
                g.drawLine(cx - 2, cy - 2, cx - 2 - 2, cy - 2);
                g.drawLine(cx - 2, cy + 2, cx - 2 - 2, cy + 2);
                g.drawLine(cx - 2, cy + 2, cx - 2, cy + 2 + 2);
            }
        }

        // edge position markers (兵位)
        int c = 0;
        // On the edge columns only the inward half is drawn: column 0 gets the right-side marks
        // and column 8 the left-side ones.
        for (int r = 3; r < 7; r += 3)
        {
            int cx = c * cellSize + cellSize / 2 + boardX;
            int cy = r * cellSize + cellSize / 2 + boardY;
            g.drawLine(cx + 2, cy + 2, cx + 2 + 2, cy + 2);
            g.drawLine(cx + 2, cy + 2, cx + 2, cy + 2 + 2);
            g.drawLine(cx + 2, cy - 2, cx + 2 + 2, cy - 2);
            g.drawLine(cx + 2, cy - 2, cx + 2, cy - 2 - 2);
        }
        c = 8;
        for (int r = 3; r < 7; r += 3)
        {
            int cx = c * cellSize + cellSize / 2 + boardX;
            int cy = r * cellSize + cellSize / 2 + boardY;
            g.drawLine(cx - 2, cy - 2, cx - 2, cy - 2 - 2);
            g.drawLine(cx - 2, cy - 2, cx - 2 - 2, cy - 2);
            g.drawLine(cx - 2, cy + 2, cx - 2 - 2, cy + 2);
            g.drawLine(cx - 2, cy + 2, cx - 2, cy + 2 + 2);
        }
    }

    /**
     * Draws each non-zero cell's image at its square's top-left corner, flipped for side 0, under
     * the canvas lock also used by redrawBuffer, the turn switch in makeMove and
     * applyOpponentMove.
     */
    public void drawPieces(Graphics g)
    {
        if (super.buffer == null) { return; }

        synchronized (this)
        {
            for (int row = 0; row < 10; row++)
            {
                for (int col = 0; col < 9; col++)
                {
                    if (board.getCell(col, row) != 0)
                    {
                        int screenX = (mySide != 0)
                            ? boardX + col * cellSize
                            : boardX + (8 - col) * cellSize;
                        int screenY = (mySide != 0)
                            ? boardY + row * cellSize
                            : boardY + (9 - row) * cellSize;
                        int piece = board.getCell(col, row);
                        // map piece code to 0..13 image index
                        if (piece > 0)
                        {
                            // Codes 1..7 map to images 0..6 and codes above 7 to the code minus 2,
                            // so 9..15 map to 7..13; results outside 0..13 are not drawn.
                            int imgIdx = piece;
                            if (imgIdx > 7) { imgIdx = imgIdx - 8 + 7; }
                            imgIdx--;
                            if (imgIdx >= 0 && imgIdx < 14)
                            {
                                g.drawImage(PieceImages.images[imgIdx], screenX, screenY,
                                            Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * While dragging, the hover cross follows the finger only on this client's turn and when
     * client.gameState is above 1.
     */
    protected void pointerDragged(int x, int y)
    {
        if (client.gameState > 1 && turn == mySide)
        {
            updateHover(x, y);
        }
    }

    /**
     * Turns a screen point into a board column and row, flipped for side 0, and repaints only when
     * the square changes. Points right of or below the board leave the hover as it was; with
     * boardY 28, y 60 gives row (60 - 28) / 22 = 1.
     */
    protected void updateHover(int x, int y)
    {
        int relX = x - boardX;
        int relY = y - boardY;
        int col = relX / cellSize;
        // Integer division truncates toward zero, so points up to 21 px left of or above the board
        // already give 0; the clamps pull points farther out onto the edge.
        if (col < 0) { col = 0; }
        if (col > 8) { return; }
        int row = relY / cellSize;
        if (row < 0) { row = 0; }
        if (row > 9) { return; }

        if (mySide == 0)
        {
            col = 8 - col;
            row = 9 - row;
        }

        if (hoverRow != row || hoverCol != col)
        {
            hoverRow = row;
            hoverCol = col;
            repaint();
        }
    }

    /**
     * Press only gives feedback: inside the board it moves the hover cross, and an enabled button
     * is shown pressed and beeps. The action itself runs in pointerReleased. The board area is
     * tested first and then the buttons in a fixed order, so the first match wins.
     */
    protected void pointerPressed(int x, int y)
    {
        if (x >= boardX && x < boardX + boardWidth &&
            y >= boardY && y < boardY + boardHeight)
        {
            if (client.gameState > 1 && turn == mySide)
            {
                updateHover(x, y);
            }
        }
        else if (startButton.contains(x, y))
        {
            if (startButton.enabled)
            {
                startButton.press(x, y);
                client.playAlertSound(false);
            }
        }
        else if (chatButton.contains(x, y))
        {
            if (chatButton.enabled)
            {
                chatButton.press(x, y);
                client.playAlertSound(false);
            }
        }
        else if (timeButton.contains(x, y))
        {
            if (timeButton.enabled)
            {
                timeButton.press(x, y);
                client.playAlertSound(false);
            }
        }
        else if (drawButton.contains(x, y))
        {
            if (drawButton.enabled)
            {
                drawButton.press(x, y);
                client.playAlertSound(false);
            }
        }
        else if (giveUpButton.contains(x, y))
        {
            if (giveUpButton.enabled)
            {
                giveUpButton.press(x, y);
                client.playAlertSound(false);
            }
        }
        else if (regretButton.contains(x, y))
        {
            if (regretButton.enabled)
            {
                regretButton.press(x, y);
                client.playAlertSound(false);
            }
        }
        else if (viewButton.contains(x, y))
        {
            if (viewButton.enabled)
            {
                viewButton.press(x, y);
                client.playAlertSound(false);
            }
        }
        else if (leaveButton.contains(x, y))
        {
            if (leaveButton.enabled)
            {
                leaveButton.press(x, y);
                client.playAlertSound(false);
            }
        }
        else if (client.inGameFlag && reconnectButton.contains(x, y))
        {
            // Reconnect reacts to client.inGameFlag, not to its own enabled flag.
            reconnectButton.press(x, y);
            client.playAlertSound(false);
        }
    }

    /**
     * Runs on release inside the board and needs this client's turn, a started game and
     * client.gameState above 3. Tapping an own piece selects it; tapping an empty square or an
     * opposing piece tries to move the current selection there through makeMove.
     */
    private void handleSelect(int x, int y)
    {
        if (turn != mySide || !gameStarted || client.gameState <= 3) { return; }

        int col = (x - boardX) / cellSize;
        int row = (y - boardY) / cellSize;

        // The bounds check comes before clamping: points past the right or bottom edge are
        // ignored, while negative ones are pulled to column or row 0.
        if (col > 8 || row > 9) { return; }

        if (col < 0) { col = 0; }
        if (row < 0) { row = 0; }

        int boardCol = col;
        int boardRow = row;
        if (mySide == 0)
        {
            boardCol = 8 - col;
            boardRow = 9 - row;
        }

        int piece = board.getCell(boardCol, boardRow);

        if (piece > 0)
        {
            // Side 0 owns codes up to 8 and side 1 codes above 8, matching the bases used by
            // placeInitialPieces.
            if ((mySide == 0 && piece <= 8) || (mySide == 1 && piece > 8))
            {
                // ignore re-selecting the same piece
                if (piece == selectedPiece && boardCol == selectedCol && boardRow == selectedRow) { return; }

                // The highlight uses the unflipped screen square, while the selection keeps board
                // coordinates.
                int screenX = boardX + col * cellSize;
                int screenY = boardY + row * cellSize;

                selectedPiece = piece;
                selectedScreenX = screenX;
                selectedScreenY = screenY;
                selectedCol = boardCol;
                selectedRow = boardRow;
                repaint();
                client.playAlertSound(false);
            }
            else
            {
                // capture move
                makeMove(boardCol, boardRow);
            }
        }
        else
        {
            // empty square move
            makeMove(boardCol, boardRow);
        }
    }

    /**
     * If game.trymove accepts the move, passes the turn, charges the move's time, updates grid,
     * counters and markers, checks for a result and sends one "Move" message. Its first field is
     * the result: mySide + 1 or 2 - mySide for a winner, 0 for a draw, "-" to continue, or "~"
     * after a third repetition.
     */
    private void makeMove(int targetCol, int targetRow)
    {
        if (selectedPiece <= 0) { return; }

        long currentMillis = System.currentTimeMillis();

        if ((mySide == 0 && selectedPiece <= 8) || (mySide == 1 && selectedPiece > 8))
        {
            lastMove = new GameStats();
            lastMove.piece = board.getCell(selectedCol, selectedRow);

            lastMove.fromX = selectedCol;
            lastMove.fromY = selectedRow;
            lastMove.toX = targetCol;
            lastMove.toY = targetRow;

            if (selectedPiece < 8)
            {
                lastMove.side = 0;
            }
            else
            {
                lastMove.side = 1;
            }

            // The target cell of the game's current position is read before trymove changes it, to
            // tell captures from quiet moves.
            int capturedPiece = game.positions[game.moveIndex][game.lastMover].board.getCell(lastMove.toX, lastMove.toY);

            if (game.trymove(lastMove))
            {
                synchronized (this)
                {
                    turn = 1 - turn;
                }

                // Counts own moves in this period; when overtime's move quota is met, the overtime
                // clock is refilled and the used time cleared, and this move is charged nothing.
                overtimeCount++;
                if (inOvertime && overtimeCount >= moveLimits[1])
                {
                    timeLeft[mySide] = timeLimits[1];
                    moveDuration = 0;
                    usedTime[mySide] = turnTime[mySide] = 0;
                    overtimeCount = 0;
                }
                else
                {
                    // The measured duration is bounded by the tick count: a negative value, as
                    // after a clock change, becomes (ticks + 5) s, and anything over (ticks + 10)
                    // s is cut to that; with 12 ticks a measured 30,000 ms is charged as 22,000
                    // ms.
                    moveDuration = currentMillis - turnStartMillis;
                    if (moveDuration < 0)
                    {
                        moveDuration = (elapsedSeconds + 5) * 1000L;
                    }
                    else
                    {
                        long maxTime = (elapsedSeconds + 10) * 1000L;
                        if (moveDuration > maxTime) { moveDuration = maxTime; }
                    }
                }

                board.setCell(selectedCol, selectedRow, 0);
                board.setCell(targetCol, targetRow, selectedPiece);

                turnTime[mySide] = turnTime[mySide] + moveDuration;
                usedTime[mySide] = turnTime[mySide];

                lastMove.totalTime = turnTime[mySide];
                if (capturedPiece == 0)
                {
                    idleMoves++;
                }
                else
                {
                    idleMoves = 0;
                }

                // A move by side 1 closes a round, as in applyRemoteMove.
                if (mySide == 1)
                {
                    moveNumber++;
                }

                lastMove.timeLeft = timeLeft[mySide];

                // finishMove reads the selection for the origin box and then clears it, so it
                // comes after the grid update that still needs selectedCol and selectedRow.
                finishMove(targetCol, targetRow);

                // Results are checked in order: a missing opposing general wins, 60 moves without
                // a capture draw, more than three repetitions give the win to the opponent (2 -
                // mySide), and exactly three only warn.
                if (game.findGeneralColumn(1 - mySide) == -1)
                {
                    // opponent's general captured - win
                    String msg = (mySide + 1) + separator + lastMove.toString();
                    endGame(mySide + 1);
                    client.sendMessage("Move", msg);
                }
                else
                {
                    if (idleMoves >= 60)
                    {
                        String msg = 0 + separator + lastMove.toString();
                        endGame(0);
                        client.sendMessage("Move", msg);
                    }
                    else
                    {
                        int repeatCount = game.countRepetition();
                        if (repeatCount > 3)
                        {
                            String msg = (2 - mySide) + separator + lastMove.toString();
                            endGame(2 - mySide);
                            client.sendMessage("Move", msg);
                        }
                        else
                        {
                            String msg = "-";
                            if (repeatCount == 3)
                            {
                                msg = "~";
                                client.showAlert("\r\n\r\n\r\n" +
                                    client.socketWorker.sideName(mySide) + "常将,必须变着!");
                            }

                            client.sendMessage("Move", msg + separator + lastMove.toString());

                            // After a normal move, draw and give up come back if pressing draw had
                            // disabled them; not in state 1.
                            if (client.gameState > 1)
                            {
                                if (!drawButton.enabled)
                                {
                                    drawButton.enabled = true;
                                    drawButton.flush();
                                    giveUpButton.setEnabled(true);
                                }
                            }
                        }
                    }
                }

                client.playAlertSound(false);
            }
        }
    }

    /**
     * Moves the last-move boxes to this move's squares, clears the selection, then rebuilds and
     * repaints. Box pixels depend on mySide, so they are computed here from board coordinates.
     */
    public void finishMove(int targetCol, int targetRow)
    {
        setFromMarker(selectedCol, selectedRow);
        selectedCol = -1;
        selectedRow = -1;
        selectedScreenX = -1;
        selectedScreenY = -1;
        selectedPiece = 0;
        setToMarker(targetCol, targetRow);
        redrawBuffer();
        repaint();
    }

    /**
     * Applies one move received as text: fields are parsed (a malformed one throws
     * NumberFormatException), the mover's clocks are taken from the sent values, the move is
     * recorded in the game, the turn passes to the other side and the shown grid is replaced by
     * the game's position. winner "-" continues, "~" also shows the repetition warning, and
     * anything else is parsed as the result for endGame.
     */
    public void applyRemoteMove(String winner, String pieceStr, String sideStr,
                                String fromColStr, String fromRowStr,
                                String toColStr, String toRowStr,
                                String timeLeftStr, String timeUsedStr, boolean draw)
    {
        if (!gameStarted) { return; }

        int piece = Integer.parseInt(pieceStr);
        int sideIdx = Integer.parseInt(sideStr);
        int fromC = Integer.parseInt(fromColStr);
        int fromR = Integer.parseInt(fromRowStr);
        int toC = Integer.parseInt(toColStr);
        int toR = Integer.parseInt(toRowStr);

        timeLeft[sideIdx] = Long.parseLong(timeLeftStr);
        usedTime[sideIdx] = turnTime[sideIdx] = Long.parseLong(timeUsedStr);

        // The captured piece is read from the game position before recordCurrentMove, as in
        // makeMove.
        int captured = game.positions[game.moveIndex][game.lastMover]
            .board.getCell(toC, toR);

        if (captured == 0)
        {
            idleMoves++;
        }
        else
        {
            idleMoves = 0;
        }

        game.recordCurrentMove(piece, sideIdx, fromC, fromR, toC, toR);

        if (sideIdx == 1)
        {
            moveNumber++;
        }

        turn = 1 - sideIdx;

        // applyState passes !fullState here, so a full-state replay only copies boards and is
        // drawn once at the end, while other updates redraw and move the boxes per move.
        if (draw)
        {
            selectedPiece = 0;
            fromX = fromY = -1;
            toX = toY = -1;

            // The grid comes from the game's stored position for this round and mover rather than
            // from applying the move to the shown grid.
            board.copyFrom(game.getBoard(moveNumber, sideIdx));

            redrawBuffer();
            setFromMarker(fromC, fromR);
            setToMarker(toC, toR);
            repaint();
            client.playAlertSound(false);
        }
        else
        {
            board.copyFrom(game.getBoard(moveNumber, sideIdx));
        }

        if (winner.equals("-") || winner.equals("~"))
        {
            if (winner.equals("~"))
            {
                client.showAlert("\r\n\r\n\r\n" +
                    client.socketWorker.sideName(sideIdx) + "常将,必须变着!");
            }

            if (client.gameState > 1)
            {
                if (!regretButton.enabled)
                {
                    regretButton.enabled = true;
                    regretButton.flush();
                }

                if (!drawButton.enabled)
                {
                    drawButton.enabled = true;
                    drawButton.pressed = false;
                    drawButton.flush();
                    giveUpButton.pressed = false;
                    giveUpButton.setEnabled(true);
                }
            }
        }
        else
        {
            endGame(Integer.parseInt(winner));
        }

        // Restarting the turn clock gives makeMove a fresh measurement for the reply.
        turnStartMillis = System.currentTimeMillis();
        elapsedSeconds = 0;
    }

    /**
     * Splits a state string into tokens: two ready flags ("1" means ready), four time-setting
     * fields, then nine fields per move in applyRemoteMove's order; at least six tokens are
     * needed. Ready sides are set up first, then the time settings are applied, and when both
     * sides are ready the moves are replayed in order. For example, 24 tokens hold (24 - 6) / 9 =
     * 2 moves, and tokens that do not fill a group of nine are ignored.
     */
    public void applyState(String state, boolean fullState)
    {
        if (exiting) { return; }

        String[] tokens = TextUtil.split(state, 1);

        sideReady[0] = tokens[0].equals("1");
        sideReady[1] = tokens[1].equals("1");

        if (sideReady[0])
        {
            setSideReady(0, false);
        }

        // exiting is checked again after each step so processing stops once leaving has begun.
        if (exiting) { return; }

        if (sideReady[1])
        {
            setSideReady(1, false);
        }

        if (exiting) { return; }

        // waitingSync is cleared only after setSideReady has run, so the checkStart calls inside
        // it still saw the old value.
        if (fullState)
        {
            waitingSync = false;
        }

        String[] timeConfig = new String[4];
        timeConfig[0] = tokens[2];
        timeConfig[1] = tokens[3];
        timeConfig[2] = tokens[4];
        timeConfig[3] = tokens[5];

        parseTimeConfig(timeConfig);
        // applyTimeConfig marks the game as timed whether or not the fields parsed.
        applyTimeConfig();

        if (sideReady[0] && sideReady[1])
        {
            // gameStarted is set directly so applyRemoteMove, which returns unless a game is
            // started, accepts the replayed moves.
            gameStarted = true;

            int moveCount = (tokens.length - 6) / 9;
            int tokIndex = 6;

            for (int i = 0; i < moveCount; i++)
            {
                if (exiting) { return; }

                applyRemoteMove(tokens[tokIndex], tokens[tokIndex + 1],
                                tokens[tokIndex + 2], tokens[tokIndex + 3],
                                tokens[tokIndex + 4], tokens[tokIndex + 5],
                                tokens[tokIndex + 6], tokens[tokIndex + 7],
                                tokens[tokIndex + 8], !fullState);
                tokIndex += 9;
            }

            if (exiting) { return; }

            if (fullState)
            {
                redrawBuffer();
                repaint();
            }
        }
    }

    /**
     * Converts a board square to the pixel of its top-left corner, flipped for side 0: column 2,
     * row 7 gives (44,182) for side 1 and (132,72) for side 0.
     */
    private void setFromMarker(int col, int row)
    {
        if (mySide == 1)
        {
            fromX = boardX + cellSize * col;
            fromY = boardY + cellSize * row;
        }
        else
        {
            fromX = boardX + cellSize * (8 - col);
            fromY = boardY + cellSize * (9 - row);
        }
    }

    /**
     * Same mapping as setFromMarker, for the target square.
     */
    private void setToMarker(int col, int row)
    {
        if (mySide == 1)
        {
            toX = boardX + cellSize * col;
            toY = boardY + cellSize * row;
        }
        else
        {
            toX = boardX + cellSize * (8 - col);
            toY = boardY + cellSize * (9 - row);
        }
    }

    /**
     * Performs the action for whatever lies under the release point. The hover cross always
     * clears, and the button held in focused since the press is released first.
     */
    protected void pointerReleased(int x, int y)
    {
        hoverRow = -1;
        hoverCol = -1;

        if (super.focused != null)
        {
            super.focused.release(x, y);
            super.focused = null;
        }

        if (x >= boardX && x < boardX + boardWidth &&
            y >= boardY && y < boardY + boardHeight)
        {
            handleSelect(x, y);
        }
        else if (startButton.contains(x, y))
        {
            // Begin carries the own side, and the start button stays disabled until endGame
            // enables it again.
            if (client.gameState > 2 && startButton.enabled)
            {
                startButton.enabled = false;
                startButton.refresh();
                client.sendMessage("Begin", String.valueOf(mySide));
            }
        }
        else if (chatButton.contains(x, y))
        {
            client.appendChat(null);
        }
        else if (timeButton.contains(x, y))
        {
            client.showTimeSettings(2);
        }
        else if (drawButton.contains(x, y))
        {
            // Offering a draw disables both draw and give up until a later move enables them.
            if (client.gameState >= 4 && drawButton.enabled && gameStarted)
            {
                drawButton.enabled = false;
                drawButton.flush();
                giveUpButton.setEnabled(false);
                client.sendMessage("Draw", String.valueOf(mySide));
            }
        }
        else if (giveUpButton.contains(x, y))
        {
            if (client.gameState >= 4 && giveUpButton.enabled && gameStarted)
            {
                giveUpButton.enabled = false;
                giveUpButton.flush();
                drawButton.setEnabled(false);
                client.sendMessage("GiveUp", String.valueOf(mySide));
                // Giving up ends the game locally at once with the opponent, 2 - mySide, as
                // winner.
                endGame(2 - mySide);
            }
        }
        else if (regretButton.contains(x, y))
        {
            if (client.gameState >= 4 && regretButton.enabled && gameStarted)
            {
                // With n rounds, regret is allowed when n > 1, or n > 0 for side 1, or n > 0 for
                // side 0 with side 1 to move. The count sent after the own side and "!" is 2n-2
                // for side 1, 2n-1 for side 0 on side 1's turn and 2n-3 otherwise; with n = 3
                // these are 4, 5 and 3.
                int actualMoves = game.moveIndex;
                int currentSide = turn;

                boolean canRegret = (actualMoves > 1) ||
                    (mySide == 1 && actualMoves > 0) ||
                    (mySide == 0 && actualMoves > 0 && currentSide == 1);

                if (canRegret)
                {
                    regretButton.enabled = false;
                    int regretCount = 0;
                    if (mySide == 1)
                    {
                        regretCount = 2 * actualMoves - 2;
                    }
                    else if (currentSide == 1)
                    {
                        regretCount = 2 * actualMoves - 1;
                    }
                    else
                    {
                        regretCount = 2 * actualMoves - 3;
                    }

                    client.sendMessage("Regret",
                        String.valueOf(mySide) + "!" + regretCount);
                }

                // The button is refreshed even when the request was refused, and it stays enabled
                // in that case.
                regretButton.refresh();
            }
        }
        else if (viewButton.contains(x, y))
        {
            if (viewButton.enabled)
            {
                client.showRecords();
            }
        }
        else if (leaveButton.contains(x, y))
        {
            // exiting makes applyState ignore any further state.
            exiting = true;
            client.leaveGame();
        }
        else if (client.inGameFlag && reconnectButton.contains(x, y))
        {
            client.connect(true);
        }
    }

    /**
     * Shows a waiting notice and sends Begin for this side, as the start button does.
     */
    public void waitForOpponent()
    {
        client.showWaiting("  等待对手开始...");
        client.sendMessage("Begin", String.valueOf(mySide));
    }

    /**
     * Marks a side ready and clears selection and last-move boxes, empties the grid if the other
     * side is not ready yet, then places the pieces of side 1 - side and calls checkStart. For
     * example, setSideReady(0) with side 1 unready clears the grid and puts codes 1..7 on rows 0
     * to 3, and a later setSideReady(1) adds codes 9..15 on rows 6 to 9.
     */
    public void setSideReady(int side, boolean redraw)
    {
        sideReady[side] = true;

        selectedPiece = 0;
        fromX = fromY = -1;
        toX = toY = -1;

        if (!sideReady[1 - side])
        {
            setBoard(new Board(), false);
        }

        placeInitialPieces(1 - side, redraw);
        checkStart();
    }

    /**
     * Returns early in client.gameState 4 unless a sync is awaited. With both sides ready, a timed
     * game, state 1 or an awaited sync starts at once; otherwise only side 1 opens the time
     * settings through requestStart.
     */
    public void checkStart()
    {
        if (client.gameState == 4 && !waitingSync) { return; }

        if (sideReady[0] && sideReady[1])
        {
            if (timedGame || client.gameState == 1 || waitingSync)
            {
                startGame();
            }
            else if (mySide == 1)
            {
                requestStart();
            }
        }
    }

    public void requestStart()
    {
        client.showTimeSettings(0);
    }

    /**
     * Resets both clocks to the main period, sets side 1 to move, creates the game object that
     * makeMove and applyRemoteMove rely on, moves client.gameState from 3 to 4 and enables draw,
     * give up and regret except in state 1.
     */
    public void startGame()
    {
        gameStarted = true;
        turn = 1;

        for (int i = 0; i < 2; i++)
        {
            usedTime[i] = turnTime[i] = 0;
            timeLeft[i] = timeLimits[0];
        }

        inOvertime = false;
        overtimeCount = 0;

        game = new ChineseChessGame();
        game.mySide = mySide;

        if (client.gameState == 3)
        {
            client.gameState = 4;
        }

        if (client.gameState != 1)
        {
            drawButton.enabled = true;
            drawButton.flush();
            giveUpButton.enabled = true;
            giveUpButton.flush();
            regretButton.setEnabled(true);
        }

        repaint();
        turnStartMillis = System.currentTimeMillis();
        elapsedSeconds = 0;
    }

    /**
     * Replaces the shown grid with src's contents and redraws only when asked and the buffer
     * exists.
     */
    public void setBoard(Board src, boolean redraw)
    {
        board.copyFrom(src);
        refreshIfReady(redraw);
    }

    public void refreshIfReady(boolean redraw)
    {
        if (super.buffer == null) { return; }

        if (redraw)
        {
            redrawBuffer();
            repaint();
        }
    }

    /**
     * Reads four fields in the order main minutes, main moves, overtime minutes, overtime moves. A
     * null, empty or non-numeric field puts all four back to defaults, so a failure partway leaves
     * no half-updated settings.
     */
    public void parseTimeConfig(String[] params)
    {
        boolean hasError = false;
        for (int i = 0; i < 4; i++)
        {
            if (params[i] == null || params[i].equals(""))
            { hasError = true; break; }
        }

        if (!hasError)
        {
            try
            {
                configMinutes[0] = Integer.parseInt(params[0]);
                configMoves[0] = Integer.parseInt(params[1]);
                configMinutes[1] = Integer.parseInt(params[2]);
                configMoves[1] = Integer.parseInt(params[3]);
            }
            catch (Exception ex)
            {
                hasError = true;
            }
        }

        if (hasError)
        {
            setDefaultConfig();
        }
    }

    private void setDefaultConfig()
    {
        configMinutes[0] = 20;
        configMoves[0] = 30;
        configMinutes[1] = 1;
        configMoves[1] = 1;
    }

    /**
     * Turns minutes into milliseconds (20 minutes become 1,200,000 ms) and falls back per period
     * to 20 minutes for 30 moves, or 1 minute for 1 move, when either value is zero or negative.
     */
    public void applyTimeConfig()
    {
        timedGame = true;
        timeLimits[0] = (configMinutes[0]) * 60 * 1000;
        moveLimits[0] = configMoves[0];
        timeLimits[1] = (configMinutes[1]) * 60 * 1000;
        moveLimits[1] = configMoves[1];

        if (timeLimits[0] <= 0 || moveLimits[0] <= 0)
        {
            timeLimits[0] = 20 * 60 * 1000;
            moveLimits[0] = 30;
        }

        if (timeLimits[1] <= 0 || moveLimits[1] <= 0)
        {
            timeLimits[1] = 1 * 60 * 1000;
            moveLimits[1] = 1;
        }
    }

    /**
     * Ends a running game once; gameStarted is cleared first, so further calls return at once.
     * Result 0 is a draw worth one point to each side, and result n gives two points to side n -
     * 1. Afterwards mySide, names and scores are swapped so the next game is played from the other
     * side.
     */
    public void endGame(int result)
    {
        if (!gameStarted) { return; }

        gameStarted = false;
        turn = -1;
        game = null;

        // Game state 4 goes back to 3.
        if (client.gameState == 4)
        {
            client.gameState = 3;
        }

        sideReady[0] = false;
        sideReady[1] = false;

        String resultMsg = "本局结果:";

        if (result == 0)
        {
            resultMsg = resultMsg + "和棋!";
            scores[0]++;
            scores[1]++;
        }
        else
        {
            resultMsg = resultMsg +
                client.socketWorker.sideName(result - 1) + "胜!";
            scores[result - 1] += 2;
        }

        // swap sides for next game
        mySide = 1 - mySide;
        String tmp = sideNames[0];
        sideNames[0] = sideNames[1];
        sideNames[1] = tmp;
        int tmpScore = scores[0];
        scores[0] = scores[1];
        scores[1] = tmpScore;

        client.showAlert("\r\n\r\n\r\n " + resultMsg);

        // Except in state 1, the start button becomes "重来" and the in-game buttons stay disabled
        // until startGame.
        if (client.gameState != 1)
        {
            startButton.text = "重来";
            startButton.enabled = true;
            startButton.flush();

            drawButton.enabled = false;
            drawButton.flush();
            regretButton.enabled = false;
            regretButton.flush();
            giveUpButton.setEnabled(false);
        }
    }

    /**
     * Jumps to a position given as a half-move count n: round (n + 1) / 2 and last mover n % 2,
     * with the other side to move. n = 5 gives round 3, mover 1 and side 0 to move; n = 4 gives
     * round 2, mover 0 and side 1 to move. The shown grid becomes the game's stored position for
     * that point.
     */
    public void applyOpponentMove(String sideText, String moveCountStr)
    {
        if (!gameStarted) { return; }

        Integer.parseInt(sideText);
        int encodedVal = Integer.parseInt(moveCountStr);
        int moveNum = (encodedVal + 1) / 2;
        int lastMover = encodedVal % 2;

        synchronized (this)
        {
            moveNumber = moveNum;
            game.moveIndex = moveNum;
            game.lastMover = lastMover;
            turn = 1 - lastMover;
        }

        setBoard(game.getBoard(moveNumber, lastMover), true);
    }

    /**
     * Clock loop that charges the real time since the previous tick to the side to move, unless
     * paused or nobody is to move. Only this client's own overrun is judged: past its limit it
     * enters overtime if at least moveLimits[0] moves were made in the main period; otherwise turn
     * becomes -1, OverTime is sent when a started game is in state 4, and the thread returns. An
     * overrun during overtime always ends this way.
     */
    public void run()
    {
        long currentMillis;
        long previousMillis = System.currentTimeMillis();
        long overtimeStart = previousMillis;

        // A thread that startTimer or stopTimer has replaced ends at its next tick, even when the
        // shared stopped flag has been cleared again.
        while (!stopped && timerThread == Thread.currentThread())
        {
            try
            {
                Thread.sleep(1000L);
                elapsedSeconds++;
            }
            catch (InterruptedException e) { }

            // A skipped tick leaves previousMillis alone, so the next charge covers both
            // intervals.
            if (super.buffer == null || timerThread != Thread.currentThread()) { continue; }

            currentMillis = System.currentTimeMillis();
            // turn is read once, as endGame may set it to -1 on another thread meanwhile.
            int side = turn;

            if (!timerPaused && side != -1)
            {
                // Ticks read at 10,000 and 11,020 ms charge 1,020 ms.
                usedTime[side] += (currentMillis - previousMillis);

                if (side == mySide)
                {
                    boolean hasTimedOut = false;

                    synchronized (this)
                    {
                        if (usedTime[side] > timeLeft[side])
                        {
                            if (!inOvertime)
                            {
                                if (overtimeCount >= moveLimits[0])
                                {
                                    inOvertime = true;
                                    timeLeft[mySide] = timeLimits[1];
                                    usedTime[mySide] = turnTime[mySide] = 0;
                                    turnStartMillis = currentMillis;
                                    overtimeCount = 0;
                                    elapsedSeconds = 0;
                                }
                                else
                                {
                                    hasTimedOut = true;
                                    turn = -1;
                                }
                            }
                            else
                            {
                                hasTimedOut = true;
                                turn = -1;
                            }
                        }
                    }

                    if (hasTimedOut)
                    {
                        if (gameStarted && client.gameState == 4)
                        {
                            client.sendMessage("OverTime", String.valueOf(mySide));
                        }
                        return;
                    }
                }

                // Remaining time is truncated to whole seconds: 6,900 ms left gives 6 and beeps,
                // 900 ms gives 0 and does not.
                long remaining = (timeLeft[side] - usedTime[side]) / 1000;
                if (remaining > 0 && remaining < 7)
                {
                    client.playAlertSound(false);
                }
            }

            previousMillis = currentMillis;
        }
    }

    /**
     * Always replaces any running clock thread with a new one and restarts the turn measurement,
     * which also resets the bound makeMove derives from the tick count.
     */
    public void startTimer()
    {
        stopTimer();

        if (timerThread == null)
        {
            timerThread = new Thread(this);
            turnStartMillis = System.currentTimeMillis();
            elapsedSeconds = 0;
            stopped = false;
            timerPaused = false;
            timerThread.start();
        }
    }

    /**
     * Does nothing when no thread is held.
     */
    public void stopTimer()
    {
        if (timerThread != null)
        {
            // The dropped thread ends at its next tick without charging time; the clock is left
            // unpaused.
            stopped = true;
            timerPaused = false;
            timerThread = null;
        }
    }
}
