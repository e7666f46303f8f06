/*
 * Draws the lobby of game tables as a scrollable grid of two-sided cells between a top and a
 * bottom button bar, and turns taps and keys into seat bookings, player popups, scrolling and bar
 * actions. drawBoard renders the grid, scrollbar and most buttons into the off-screen buffer.
 * paint copies that buffer, then overlays the user's seat border, the start button, the popup, a
 * dragged slider and the reconnect button. updateSeat, removeSeat and clearSeat change the cells
 * under the canvas lock and redraw only the cells they touch, through refreshCells. A press on a
 * scroll arrow or page area calls wakeUp; the worker in run then repeats the step every 20 ms
 * after a 400 ms hold, until pointerReleased sets inputIdle again.
 */
package RenroNex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 棋台信息表面（群组大厅首屏）
 */
public class GameCanvas extends BaseCanvas implements Runnable {

    //成员变量定义========================================================

    /** 应用 */
    CChessClient client;
    /** 当前使用者的座位 */
    int sittingSeat = -1;
    /** 当前使用者的一侧 */
    int sittingSide = RED;

    /** 屏幕宽度 */
    int width;
    /** 屏幕高度 */
    int height;
    /** 状态和帮助按钮区域高度 */
    final int MARGIN = 30;

    /** 棋台背景图 */
    static Image tableImage;
    /** 字库文件 */
    static Font font;
    /** 字体高度 */
    int fontHeight;
    /** 字体基线 */
    int fontBaseline;
    /** 侧位（0-黑 1-红） */
    final static int BLACK = 0, RED = 1;
    /** 棋子 */
    static Image[] pieceImages = new Image[2];
    /** 光标 */
    static Image cursorImage;
    /** 手 */
    static Image handImage;
    /** 最后获得焦点的桌位和侧位 */
    int highlightCell = -1, highlightSide = BLACK;
    /** 最后动作时间 */
    long lastActionTime = -1;

    /** 桌位之间的间隔(包括左右上下) */
    int cellPadding = 4;
    /** 每行间隔 */
    int rowGap = 0;
    /** 第一个显示行，显示行的个数 */
    int firstRow = 0, visibleRows = 5;
    /** 第一行上方剩余部分高度 */
    int rowOffset = 0;
    /** 行列数 */
    int rowCount = 0, columnCount = 0;
    /** 不能完全填满行的桌位个数，行距，列距 */
    int lastRowCount = 0, rowPitch = 40, columnPitch = 40;

    /** 滚动条参数 */
    int scrollbarWidth = 15, sliderHeight = 30, sliderTop = 40;
    /** 滚动条最底端，滚动条终端 */
    int trackBottom, trackEnd;
    /** 原始偏移，拖动时的指针位置 */
    int scrollOrigin, dragY;
    /** 滑块是否被拖动 */
    boolean sliderDragging = false;
    /** 是否显示滚动条 */
    boolean hasScrollbar = false;
    /** 箭头按钮状态 */
    boolean upArrowPressed = false, downArrowPressed = false,
            pageUpPressed = false, pageDownPressed = false;
    /** 滚动内容与滑道像素数的比率(百分比) */
    int scrollScale = 1;

    /** 桌位数 */
    int seatCount = 40;
    /** 桌位间间隔 */
    int seatGap = 2;

    /** 单元格宽度和高度 */
    int cellWidth = 80;
    /**
     * cellWidth and cellHeight stay fixed and drive computeLayout: with the 240-pixel width and
     * 15-pixel scrollbar they give two columns of 112-pixel pitch, and with the 216-pixel content
     * band four visible rows of 54-pixel pitch.
     */
    int cellHeight = 50;

    /** 桌位数组 */
    TableSeats[] cells = new TableSeats[0];

    /** 等待线程 */
    Thread thread;
    /** 是否需要安全停止线程 */
    boolean stopRequested = false;

    /** 输入状态标志 */
    boolean inputIdle = true;

    /** 记录当前画面是否有移动按钮被选择 */
    boolean drawnSelected = false;

    /** 退出按钮 */
    Button exitButton;
    /** 重连按钮 */
    Button reconnectButton;
    /** 帮助按钮 */
    Button helpButton;
    /** 更换棋室按钮 */
    Button changeRoomButton;
    /** 声音按钮 */
    Button soundButton;

    /** 开始图标按钮 */
    IconButton startButton;
    /** 是否显示开始按钮 */
    boolean startShown = false;

    /** 弹出菜单 */
    PlayerInfoPopup menu;
    /** 是否显示弹出菜单 */
    boolean showPopup = false;
    /** 弹出菜单是否刚打开 */
    boolean popJustShown = false;
    /** 被弹出菜单的座位和侧位 */
    int popupCell = -1, popupSide;

    //公共方法=========================================================

    /**
     * 初始化单元格
     */
    public void initCells() {
        // Layout is recomputed after the table count changes because the rows depend on it.
        seatCount = client.tableCount;
        // The array is replaced rather than resized, so all earlier names and counts are dropped;
        // drawCells and refreshCells call names[side].equals(""), so each TableSeats must hold
        // non-null names.
        cells = new TableSeats[seatCount];
        for (int i = 0; i < seatCount; i++)
            cells[i] = new TableSeats(i);
        // computeLayout reads seatCount and the current cellPadding and rowGap, so it must follow
        // the assignment above; a table count of 0 gives rowCount 0 and visibleRows 0, an empty
        // grid.
        computeLayout();
    }

    /**
     * 构造函数
     */
    public GameCanvas(CChessClient owner) {
        //设置应用
        client = owner;
        //获取字库
        font = Font.getDefaultFont();
        fontHeight = font.getHeight();
        // fontBaseline places each table number vertically at (cellHeight - baseline) / 2 - 5
        // pixels below the cell top in drawCells and refreshCells.
        fontBaseline = font.getBaselinePosition();
        //设置宽高
        width = 240;
        // The canvas works in a fixed 240 x 276 pixel space; the bars, the content band from y 30
        // to 246 and the scrollbar at x 225 are hard-coded against these numbers rather than read
        // from the device.
        height = 276;
        //创建缓冲区
        buffer = Image.createImage(width, height);
        //加载图像
        try {
            // An exception stops the remaining loads and is swallowed, so later images can stay
            // null; drawCells returns early while tableImage is null and checks each piece image
            // before drawing it.
            tableImage = Image.createImage("/Table2.png");
            pieceImages[0] = Image.createImage("/P20.png");
            pieceImages[1] = Image.createImage("/P21.png");
            handImage = Image.createImage("/hand.png");
        } catch (Exception x) {
        }
        //创建鼠标光标
        cursorImage = Image.createImage(15, 25);
        // The cursor is drawn once into a mutable 15 x 25 image: a white box with a circle head
        // and a triangle body outlined in black; it marks the highlighted side in drawCells and
        // refreshCells.
        Graphics g = cursorImage.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 15, 25);
        g.setColor(0);
        g.drawArc(2, 0, 11, 11, 0, 360);
        //画三角
        g.drawLine(7, 10, 0, 24);
        g.drawLine(7, 10, 14, 24);
        g.drawLine(0, 24, 14, 24);
        //初始化桌位
        initCells();
        //初始化按钮
        exitButton = new Button(this, "退出", false);
        // reconnectButton starts disabled and is kept in step with client.inGameFlag by paint.
        reconnectButton = new Button(this, "重连", false);
        reconnectButton.enabled = false;
        helpButton = new Button(this, "帮助", false);
        changeRoomButton = new Button(this, "更换", false);
        // The label names the action a tap will perform, so with sound on it shows the mute label;
        // pointerReleased swaps it whenever it toggles client.soundEnabled.
        if (client.soundEnabled)
            soundButton = new Button(this, "无声", false);
        else
            soundButton = new Button(this, "有声", false);
        //初始化开始按钮
        startButton = new IconButton(this, "开始", false);

        //设置按钮位置及宽高
        changeRoomButton.setBounds(33, 248, 70, MARGIN - 4);
        // The bottom buttons sit at y 248 inside the gray strip drawn from y 247; MARGIN - 4 gives
        // them a 26-pixel height inside the 29-pixel bars.
        helpButton.setBounds(136, 248, 70, MARGIN - 4);

        // Reconnect, sound and exit share the top bar at y 2; the sound button's x is 1 * 55 + 35
        // = 90.
        reconnectButton.setBounds(15, 2, 60, MARGIN - 4);
        soundButton.setBounds(1 * 55 + 35, 2, 60, MARGIN - 4);
        exitButton.setBounds(165, 2, 60, MARGIN - 4);

        // paint resets these bounds to a 30 x 20 box on the user's cell each time it shows the
        // button.
        startButton.setBounds(0, 0, 26, 14);

        //绘制棋台信息
        drawBoard(false);
    }

    /**
     * 绘制全部单元格
     */
    public void paint(Graphics g) {
        //裁减
        g.setClip(0, 0, width, height);
        // The buffer holds the static screen; everything drawn after the copy is never stored in
        // it and so has to be drawn again on each paint.
        try {
            //绘制屏幕
            synchronized (this) {
                // The copy is taken under the canvas lock, which drawBoard and refreshCells also
                // hold while writing the buffer, so a half-drawn buffer is not copied.
                g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
            }
            //显示开始按钮
            startShown = false;
            // startShown is cleared first and set only below, so pointer handlers route a tap to
            // the start button only while this paint actually drew it.
            if (sittingSeat >= 0) {

                //获得坐标
                final int SY = cellY(sittingSeat);
                // cellY gives -1 when the user's table is scrolled out of view; then neither the
                // border nor the start button is drawn.
                if (SY != -1) {
                    int SX = cellX(sittingSeat);
                    //显示边界
                    g.setColor(0);
                    g.drawRect(SX, SY, cellWidth - 1, cellHeight - 1);
                    //是否显示开始按钮
                    if (sittingSide >= 0 && sittingSide < 2 &&
                        client.userName.equals(cells[sittingSeat].names[sittingSide]) &&
                        cells[sittingSeat].counts[sittingSide] == 1) {
                        // The button goes in the lower left corner for red and the lower right for
                        // black. It is offered only while the user's name is stored on that side
                        // with count 1, which updateSeat stores for seatState 0.
                        if (sittingSide == RED) {
                            startButton.setBounds(SX + 2, SY + cellHeight - 22, 30, 20);
                        } else {
                            startButton.setBounds(SX + cellWidth - 32, SY + cellHeight - 22, 30, 20);
                        }
                        startButton.pressed = false;
                        // pressed is cleared and the button re-rendered on every paint, so an
                        // earlier pressed look does not stick.
                        startButton.renderBuffer();
                        startButton.paint(g);
                        startShown = true;
                    }
                }
            }

            //显示弹出框
            if (showPopup && menu != null) {
                menu.draw(g);
            }

            //绘制拖动中的滑块
            if (sliderDragging) {
                // During a drag the buffer still holds the slider where the drag began; this draws
                // it at the moving sliderTop on top, at x 225 = width - scrollbarWidth. Rows move
                // only when pointerReleased calls clampScroll.
                drawArrowButton(g, 225, sliderTop,
                    scrollbarWidth, sliderHeight, 0, false, false);
            }

            //更新重连按钮
            if (client.inGameFlag != reconnectButton.enabled) {
                // The button image is rebuilt only when the flag differs from its enabled state,
                // not on every paint.
                reconnectButton.enabled = client.inGameFlag;
                reconnectButton.renderBuffer();
            }
            //绘制重连按钮
            reconnectButton.paint(g);

        } catch (Exception x) {
        }
        //启动线程
        if (thread == null) {
            // The worker is started lazily from paint, both the first time and again after run has
            // ended and cleared thread.
            startThread();
        }
    }

    /**
     * 计算单元格布局及滚动条
     */
    private void computeLayout() {
        // Exceptions, such as a division by zero when no column fits, are swallowed and leave the
        // layout fields partly updated.
        try {
            //按指定大小间距排列桌位
            columnPitch = cellWidth + cellPadding * 2;
            rowPitch = cellHeight + rowGap * 2;
            // The first pass uses the seed cellPadding: with cellWidth 80 and padding 4 the pitch
            // is 88, and (240 - 15) / 88 = 2 columns.
            columnCount = (width - scrollbarWidth) / columnPitch;
            //计算间距
            cellPadding = (width - scrollbarWidth - columnCount * cellWidth) / (columnCount * 2);
            columnPitch = cellWidth + cellPadding * 2;

            //计算行列数
            rowCount = seatCount / columnCount;
            int t = rowCount * columnCount;
            if (seatCount == t) {
                lastRowCount = 0;//整除
            } else {
                rowCount++;//不为整除，需要多占一行
                lastRowCount = seatCount - t;//最后一行多余的桌位
            }

            //滚动条
            hasScrollbar = true;//总是显示滚动条
            //计算滑块位置，大小，初始为(0,0)点
            firstRow = 0;

            //计算可视行数
            visibleRows = 216 / rowPitch;
            rowOffset = 0;
            //重新计算行高和行间隔
            rowGap = (216 - visibleRows * cellHeight) / (visibleRows * 2);
            // With rowGap 0 on the first pass, 216 / 50 gives 4 visible rows; the spare 216 - 200
            // = 16 pixels become rowGap 16 / 8 = 2, so rowPitch is 54 and four rows fill the band
            // exactly.
            rowPitch = cellHeight + 2 * rowGap;

            //可视行数不超过总行数
            if (visibleRows > rowCount) {
                // Fewer rows than a screenful shrink visibleRows, which bounds the drawing loop
                // and the scroll limit rowCount - visibleRows + 1.
                visibleRows = rowCount;
            }
            //需要滚动条
            if (hasScrollbar) {
                // trackBottom and trackEnd bound the down-arrow square: with height 276 they are
                // 230 and 245, and pointerPressed treats y strictly between them as a down-arrow
                // press.
                trackBottom = height - 31 - scrollbarWidth;
                trackEnd = height - 31;
                //计算滚动条(滑块)的缩放比例
                int trackHeight = (216 - 2 * scrollbarWidth);//有效滑轨长度(像素)
                //真实长度(行)比上有效像素数
                scrollScale = ((rowCount + 1) * rowPitch + rowOffset) * 100 / trackHeight;
                //计算滑块位标(像素点)
                int sh = rowPitch * firstRow;
                // scrollScale is content pixels per 100 track pixels over the 186 usable pixels,
                // counting rowCount + 1 rows to match the scroll limit. For 20 rows: 21 * 54 * 100
                // / 186 = 609, so sliderTop starts at 46 and the slider height is 186 * 100 / 609
                // + 1 = 31.
                sliderTop = MARGIN + 1 + scrollbarWidth + sh / scrollScale;
                //计算滑块高度(像素)
                sliderHeight = trackHeight * 100 / scrollScale + 1;
                //找出像素极限值
                if (sliderHeight < 12) {
                    // The slider is never shorter than 12 pixels, however many rows there are.
                    sliderHeight = 12;
                }
                //若超过底部，返回到底部
                int bottom = height - 31 - sliderHeight - scrollbarWidth;
                if (sliderTop > bottom) {
                    // bottom is the lowest slider top that keeps the slider above the down arrow:
                    // 276 - 31 - 31 - 15 = 199 in the 20-row example.
                    sliderTop = bottom;
                }
            }
        } catch (Exception x) {
        }
    }

    /**
     * 绘制棋台缓冲区
     *
     * @param selected boolean
     */
    public synchronized void drawBoard(boolean selected) {
        try {
            // drawnSelected records whether this drawing shows a pressed scroll part inverted;
            // pointerReleased redraws once more while it is set, so the inverted look goes away on
            // release.
            drawnSelected = selected;
            Graphics g = buffer.getGraphics();

            //绘制背景
            g.setColor(0xffffff);
            // Cells are drawn before the gray bars, so a row running past y 246 is covered by the
            // bottom bar.
            g.fillRect(0, 0, width, height);
            //绘制桌位
            drawCells(g);
            //绘制标题
            g.setColor(0x808080);
            g.fillRect(0, 0, 240, 29);
            g.fillRect(0, 247, 240, 29);
            //绘制滚动条
            if (hasScrollbar) {
                // Only the scrollbar, four bar buttons and borders go into the buffer; the
                // reconnect and start buttons are drawn by paint because their state changes
                // between full redraws.
                drawScrollbar(g, selected);
            }

            //绘制按钮
            exitButton.paint(g);
            helpButton.paint(g);
            changeRoomButton.paint(g);
            soundButton.paint(g);

            //绘制边框
            g.setColor(0);
            g.drawRect(0, 0, 239, 275);
            g.drawLine(0, 29, 239, 29);
            g.drawLine(0, 246, 239, 246);

        } catch (Exception x) {
        }
    }

    /**
     * 绘制滚动条
     *
     * @param g Graphics
     */
    private void drawScrollbar(Graphics g, boolean selected) {
        try {
            //背景
            g.setColor(0xffffff);
            // The track spans the whole 216-pixel band from y 30, with the arrows in its first and
            // last 15 pixels.
            int trackHeight = 216;//滑道高度
            int left = width - scrollbarWidth;
            g.fillRect(left, 30, scrollbarWidth, trackHeight);
            g.setColor(0);
            g.drawRect(left, 30, scrollbarWidth, trackHeight);
            //翻页区域
            if (selected) {
                // Page areas are filled only in a selected drawing, which the repeat loop in run
                // requests. The up area runs from y 45 to sliderTop and the down area from the
                // slider bottom to y 231.
                if (pageUpPressed) {
                    g.setColor(0);
                    g.fillRect(left, 30 + scrollbarWidth, scrollbarWidth, sliderTop - scrollbarWidth - 30);
                } else if (pageDownPressed) {
                    g.setColor(0);
                    g.fillRect(left, sliderTop + sliderHeight, scrollbarWidth, (30 + trackHeight - scrollbarWidth - sliderTop - sliderHeight));
                }
            }
            //向上箭头
            drawArrowButton(g, left, 30, scrollbarWidth, scrollbarWidth, 3, upArrowPressed, selected);
            //向下箭头
            drawArrowButton(g, left, 30 + trackHeight - scrollbarWidth, scrollbarWidth, scrollbarWidth, 4, downArrowPressed, selected);
            //绘制滑块
            drawArrowButton(g, left, sliderTop, scrollbarWidth, sliderHeight, 0, false, selected);
            //边框
            g.setColor(0);
            // The outline is drawn again last because the arrow and slider rectangles painted over
            // parts of it.
            g.drawRect(left, 30, scrollbarWidth, trackHeight);

        } catch (Exception x) {
        }
    }

    /**
     * 绘制箭头按钮
     *
     * @param g         Graphics
     * @param x         int
     * @param y         int
     * @param w         int
     * @param h         int
     * @param direction int (3-向上 4-向下 其他-滑块)
     * @param pressed   boolean
     * @param selected  boolean
     */
    private void drawArrowButton(Graphics g, int x, int y, int w, int h,
                                 int direction, boolean pressed, boolean selected) {
        try {
            //按钮背景色
            if (selected && pressed) {
                // Only a pressed control in a selected drawing is inverted to white on black;
                // every other control is white with a black frame.
                g.setColor(0);
                g.fillRect(x, y, w, h);
            } else {
                g.setColor(0xffffff);
                g.fillRect(x, y, w, h);
                g.setColor(0);
                g.drawRect(x, y, w, h);
            }
            //图像颜色
            if (selected && pressed) {
                g.setColor(0xffffff);
            } else {
                g.setColor(0);
            }

            //绘制按钮符号
            switch (direction) {
                // Nine lines from x + 3 .. x + 11 on row y + 8 meet at the apex (x + 7, y + 3),
                // forming a filled up-pointing triangle sized for a 15-pixel square.
                case 3:
                    for (int i = 3; i <= 3 + 8; i++) {
                        g.drawLine(x + i, y + 8, x + 3 + 4, y + 3);
                    }
                    break;
                // The down arrow mirrors it, with its base on row y + 6 and its apex at (x + 7, y
                // + 11).
                case 4:
                    for (int i = 3; i <= 3 + 8; i++) {
                        g.drawLine(x + i, y + 6, x + 3 + 4, y + 3 + 8);
                    }
                    break;
                // Any other direction, as used for the slider, draws the rectangle's two diagonals
                // as a cross.
                default:
                    g.drawLine(x, y, x + w - 1, y + h - 1);
                    g.drawLine(x + w - 1, y, x, y + h - 1);
            }

        } catch (Exception x2) {
        }
    }

    /**
     * 绘制可见的桌位
     *
     * @param g Graphics
     */
    private void drawCells(Graphics g) {
        try {
            if (tableImage == null) {
                return;
            }
            // Drawing starts one cellPadding in (x 17) and rowGap below the top bar (y 33),
            // matching cellX and cellY, so refreshCells redraws a cell exactly over its place
            // here.
            int xpos = 1 + cellPadding, ypos = rowGap + MARGIN + 1;//初始位置

            //逐行显示
            g.setColor(0);

            // cell starts one before the first visible table because it is incremented before use;
            // it is the running table index, so cell + 1 and i * columnCount + j + 1 name the same
            // table.
            int cell = firstRow * columnCount - 1;
            for (int i = firstRow; i < firstRow + visibleRows; i++) {
                //当前行
                xpos = 1 + cellPadding;
                //行内显示
                for (int j = 0; j < columnCount; j++) {
                    cell++;
                    //显示结束
                    if (cell > seatCount - 1) {
                        // An early break leaves cell past the last index, which the check after
                        // the row turns into a return; when the last table ends a row exactly, the
                        // next row's first increment stops the loop instead.
                        break;
                    }
                    //显示桌子
                    g.drawImage(tableImage, xpos, ypos, Graphics.TOP | Graphics.LEFT);
                    //显示获得焦点的桌位
                    if (cell == highlightCell) {
                        // The cursor marks the left part for red and the right part for black, the
                        // same halves pointerPressed uses for booking.
                        if (highlightSide == RED) {
                            g.drawImage(cursorImage, xpos + 6, ypos + 3, Graphics.TOP | Graphics.LEFT);
                        } else if (highlightSide == BLACK) {
                            g.drawImage(cursorImage, xpos + cellWidth - 20, ypos + 3, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    //红方
                    if (!cells[cell].names[RED].equals("")) {
                        //显示棋子
                        if (pieceImages[0] != null) {
                            g.drawImage(pieceImages[0], xpos, ypos, Graphics.TOP | Graphics.LEFT);
                        }
                        //托管
                        if (cells[cell].counts[RED] == 2) {
                            // A count of 2, stored by updateSeat for seatState 1, adds the hand
                            // image next to the piece.
                            g.drawImage(handImage, xpos - 2, ypos, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    //黑方
                    if (!cells[cell].names[BLACK].equals("")) {
                        //显示棋子
                        if (pieceImages[1] != null) {
                            g.drawImage(pieceImages[1], xpos + cellWidth / 2, ypos, Graphics.TOP | Graphics.LEFT);
                        }
                        //托管
                        if (cells[cell].counts[BLACK] == 2) {
                            g.drawImage(handImage, xpos + cellWidth - 12, ypos, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    //显示桌号
                    g.setColor(255, 255, 255);
                    String number = String.valueOf(i * columnCount + j + 1);
                    g.drawString(number, xpos + (cellWidth - font.stringWidth(number)) / 2,
                                 ypos + (cellHeight - fontBaseline) / 2 - 5, Graphics.TOP | Graphics.LEFT);

                    //下一列
                    xpos += columnPitch;
                }
                //超过最后一个
                if (cell > seatCount - 1) {
                    return;
                }
                ypos += rowPitch;
            }
        } catch (Exception x) {
        }
    }

    /**
     * 获得指定桌位的Y
     *
     * @param cell int
     * @return int 不在可视范围内时返回-1
     */
    private int cellY(int cell) {
        //可视范围内,显示取值
        final int FIRST = firstRow * columnCount;
        // Only rows firstRow .. firstRow + visibleRows - 1 count as visible. For firstRow 0, two
        // columns and rowGap 2, table 5 is in row 2 and gets 31 + 2 * 5 + 50 * 2 = 141, the y
        // drawCells reaches after two 54-pixel steps from 33.
        final int END = FIRST + (visibleRows * columnCount);
        if (cell >= FIRST && cell < END) {
            //行位置
            final int R = cell / columnCount - firstRow;
            return MARGIN + 1 + rowGap * (2 * R + 1) + cellHeight * R;
        } else {
            return -1;
        }
    }

    /**
     * 获得指定桌位的X
     *
     * @param cell int
     * @return int
     */
    public int cellX(int cell) {
        //列位置
        final int C = cell - (cell / columnCount) * columnCount;
        // The column is cell mod columnCount; table 5 in two columns is column 1 and gets 1 + 16 *
        // 3 + 80 = 129, which is 17 plus one 112-pixel pitch. No visibility check is made.
        return 1 + cellPadding * (2 * C + 1) + cellWidth * C;
    }

    /**
     * 刷新指定的两个桌位
     *
     * @param a int
     * @param b int
     */
    private void refreshCells(int a, int b) {
        try {
            boolean needUpdate = false;
            synchronized (this) {
                //绘制
                Graphics g = buffer.getGraphics();
                // Cells are redrawn straight into the buffer under the lock, clipped to the band
                // between the bars so the bars stay untouched.
                g.setClip(1, 30, 238, 216);

                for (int i = 0; i < 2; i++) {
                    //选择要画的桌子
                    int cell = a;
                    // Either argument may be -1 for no cell; pointerPressed passes the new and the
                    // old highlight so the cursor moves in one call, while the seat updates pass
                    // one cell.
                    if (i == 1) {
                        cell = b;
                    }
                    //检测是否可视
                    if (cell != -1) {
                        final int Y = cellY(cell);
                        //显示在界面上
                        if (Y != -1) {

                            needUpdate = true;
                            final int X = cellX(cell);
                            // The table image is drawn over the old cell without clearing the
                            // background first; the cursor, piece, hand and number steps that
                            // follow match drawCells.
                            g.drawImage(tableImage, X, Y, Graphics.TOP | Graphics.LEFT);

                            //获得焦点的桌位绘制光标
                            if (cell == highlightCell) {
                                if (highlightSide == RED) {
                                    g.drawImage(cursorImage, X + 6, Y + 3, Graphics.TOP | Graphics.LEFT);
                                } else if (highlightSide == BLACK) {
                                    g.drawImage(cursorImage, X + cellWidth - 20, Y + 3, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            //红方
                            if (!cells[cell].names[RED].equals("")) {
                                //显示棋子
                                if (pieceImages[0] != null) {
                                    g.drawImage(pieceImages[0], X, Y, Graphics.TOP | Graphics.LEFT);
                                }
                                //托管
                                if (cells[cell].counts[RED] == 2) {
                                    g.drawImage(handImage, X - 2, Y, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            //黑方
                            if (!cells[cell].names[BLACK].equals("")) {
                                //显示棋子
                                if (pieceImages[1] != null) {
                                    g.drawImage(pieceImages[1], X + cellWidth / 2, Y, Graphics.TOP | Graphics.LEFT);
                                }
                                //托管
                                if (cells[cell].counts[BLACK] == 2) {
                                    g.drawImage(handImage, X + cellWidth - 12, Y, Graphics.TOP | Graphics.LEFT);
                                }
                            }

                            //显示桌号
                            g.setColor(255, 255, 255);
                            // The number comes straight from cell + 1 because no row loop is
                            // involved here.
                            String number = String.valueOf(cell + 1);
                            g.drawString(number, X + (cellWidth - font.stringWidth(number)) / 2,
                                         Y + (cellHeight - fontBaseline) / 2 - 5, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                //恢复裁减
                g.setClip(0, 0, width, height);
            }
            //刷新屏幕
            if (needUpdate) {
                // repaint is requested only if at least one of the two cells was on screen.
                repaint();
            }
        } catch (Exception x) {
        }
    }

    /**
     * 拖动事件
     *
     * @param x int
     * @param y int
     */
    protected void pointerDragged(int x, int y) {
        try {
            //未超出滚动条范围
            if (y < height - 28 && y > MARGIN - 3 && sliderDragging) {
                boolean needUpdate = false;
                synchronized (this) {
                    if (y < dragY) {
                        // Moving up is allowed while the new top stays at or below y 43
                        // (scrollbarWidth + 28), moving down while the new bottom stays below
                        // trackBottom + 5 = 235. dragY advances only with an accepted move, so a
                        // refused move is measured again from the last accepted point.
                        if (sliderTop + y - dragY >= scrollbarWidth + 28) {
                            sliderTop -= dragY - y;
                            dragY = y;
                            needUpdate = true;
                        }
                    } else if (y > dragY) {
                        if (sliderTop + sliderHeight + y - dragY < trackBottom + 5) {
                            sliderTop += y - dragY;
                            dragY = y;
                            needUpdate = true;
                        }
                    }
                }
                if (needUpdate) {
                    // Only sliderTop changes here; paint draws the slider overlay, and clampScroll
                    // recomputes firstRow on release.
                    repaint();
                }
            }
        } catch (Exception x1) {
        }
    }

    /**
     * 唤起
     */
    private synchronized void wakeUp() {
        // inputIdle false is the condition the repeat loop in run runs on; notify ends the
        // worker's wait, and the method holds the lock that both wait and notify require.
        inputIdle = false;
        notify();
    }

    /**
     * 键事件
     *
     * @param keyCode int
     */
    protected void keyPressed(int keyCode) {
        switch (keyCode) {
            // Both keys become synthetic taps in the scrollbar column at x 239. The down key taps
            // y = trackBottom - 1 = 229, the page-down area while the slider is above it; the up
            // key taps y = 48, the page-up area while the slider top is below it. Other codes are
            // ignored.
            case -13: //下
                pointerPressed(width - 1, trackBottom - 1);
                break;
            case -12://上
                pointerPressed(width - 1, scrollbarWidth + 33);
                break;
        }
    }

    /**
     * 键释放
     *
     * @param keyCode int
     */
    protected void keyReleased(int keyCode) {
        // Any key release is handled as a pointer release at (0, 0). It clears the held scroll
        // state and sets inputIdle; none of the five bar buttons covers (0, 0), so no bar action
        // runs unless an open popup covers that point.
        pointerReleased(0, 0);
    }

    /**
     * 指针压下事件
     *
     * @param x int
     * @param y int
     */
    protected void pointerPressed(int x, int y) {
        // Checks run in priority order: an open popup, a shown start button, the content band
        // between the bars, then the bar buttons.
        try {
            //弹出框激活
            if (showPopup && menu.hitTest(x, y)) {
                menu.onPointerPressed(x, y);
            } else if (startShown && startButton.contains(x, y)) {
                startButton.press(x, y);
            }
            //检测否点击在显示界面内
            else if (y < height - 30 && y > MARGIN - 1) {
                //滚动条
                boolean refreshRequested = false;
                //点击滚动范围
                if (hasScrollbar && x > width - scrollbarWidth - 2 && x < width) {
                    // x between 223 and 240 selects the scrollbar column. With the default layout
                    // the up arrow is y 30..43 and the down arrow y 231..244, and the page areas
                    // lie between the arrows and the slider. A press on the slider itself starts a
                    // drag.
                    synchronized (this) {
                        //按钮事件
                        if (y > MARGIN - 1 && y < MARGIN - 1 + scrollbarWidth) {
                            //向上箭头
                            upArrowPressed = true;
                            //上滚到第顶
                            if (firstRow > 0) {
                                // firstRow changes under the lock, and syncSliderToRow moves the
                                // slider with it, so drawing and the worker always see a matching
                                // pair.
                                firstRow--;
                                syncSliderToRow();
                            }
                            refreshRequested = true;
                        } else if (y > trackBottom && y < trackEnd) {
                            //向下箭头
                            downArrowPressed = true;
                            //下滚到底
                            if (firstRow < rowCount - visibleRows + 1) {
                                // The largest first row is rowCount - visibleRows + 1, one past a
                                // full screen; with 20 rows and 4 visible that is 17, showing rows
                                // 17 to 19 and an empty last row.
                                firstRow++;
                                syncSliderToRow();
                            }
                            refreshRequested = true;
                        } else if (y > MARGIN + scrollbarWidth && y < sliderTop) {
                            //向上滚动
                            pageUpPressed = true;
                            //上滚到第顶
                            if (firstRow > 0) {
                                // A page step moves by visibleRows and is clamped at 0; dragY
                                // keeps the press point so the worker stops paging once the slider
                                // has passed it.
                                firstRow -= visibleRows;
                                if (firstRow < 0) {
                                    firstRow = 0;
                                }
                                syncSliderToRow();
                            }
                            refreshRequested = true;
                            //记录当前位置
                            dragY = y;
                        } else if (y > sliderTop + sliderHeight && y < trackBottom) {
                            //向下滚动
                            pageDownPressed = true;
                            //下滚到底
                            if (firstRow < rowCount - visibleRows + 1) {
                                firstRow += visibleRows;
                                if (firstRow > rowCount - visibleRows + 1) {
                                    firstRow = rowCount - visibleRows + 1;
                                }
                                syncSliderToRow();
                            }
                            refreshRequested = true;
                            //记录当前位置
                            dragY = y;
                        } else {
                            //开始拖动
                            if (y > sliderTop && y < sliderTop + sliderHeight) {
                                dragY = y;
                                // A slider press only starts the drag; nothing is redrawn until
                                // pointerDragged moves it.
                                sliderDragging = true;
                                //播放主题音符
                                client.playAlertSound(false);
                            }
                        }
                    }
                    if (refreshRequested) {
                        // The first step is drawn with selected false; if the press is still held
                        // after 400 ms, the worker woken below repeats the step and draws the
                        // pressed part inverted.
                        redrawAndRepaint(false);
                        //播放主题音符
                        client.playAlertSound(false);
                        //唤起线程
                        wakeUp();
                    }
                } else {
                    //是否游戏中
                    if (client.gameState == 1 ||
                        client.gameState > 2) {
                        // Table taps are ignored while client.gameState is 1 or above 2; only
                        // states 0 and 2 allow booking and popups.
                        return;
                    }
                    //获得焦点的桌位和侧位
                    int cx = 0, cy = 0;
                    //动作
                    String seatWant = "";
                    //获得焦点的侧位
                    int side = -1;
                    boolean selectionChanged = false;
                    //上次的获得焦点桌位
                    int lastCell = -1;
                    //检测重复响应
                    long tick = System.currentTimeMillis();
                    // Once a side is highlighted, table taps within 3.5 s of the last booking or
                    // popup are dropped; only those two actions set lastActionTime.
                    if (highlightCell != -1 && tick - lastActionTime < 3500) {
                        return;
                    }
                    //实桌号
                    int cell;
                    //获得锁
                    synchronized (this) {
                        //获得焦点的桌位
                        final int R = rowOf(y), C = columnOf(x);
                        //获得桌位长宽
                        cx = columnPitch * C + cellPadding + 1;
                        // cx and cy are the cell's left and top, with cy measured from the top of
                        // the content band, which is why the tests below use y - MARGIN. A tap at
                        // (20, 80) with firstRow 0 gives row 0, column 0, cx 17 and cy 3.
                        cy = rowPitch * (R - firstRow) + rowGap + 1;
                        // cell is not checked against seatCount; a tap below the last table
                        // indexes past cells, and the resulting exception is caught by the outer
                        // catch.
                        cell = R * columnCount + C;
                        //红方/黑方
                        if (x >= cx && x <= cx + 20 && y - MARGIN < cy + cellHeight && y - MARGIN >= cy + 10) {
                            //侧位
                            side = RED;
                            // bookedSide is set as soon as a strip is hit, even if that side is
                            // occupied. A strip is 20 pixels at the cell's left (red) or right
                            // (black) edge, from 10 pixels below the top. In the (20, 80) example
                            // x 20 lies in 17..37 and y - MARGIN = 50 in 13..52, so red is chosen.
                            client.bookedSide = RED;
                        } else if (x <= cx + cellWidth && x >= cx + cellWidth - 20 && y - MARGIN <= cy + cellHeight && y - MARGIN >= cy + 10) {
                            side = BLACK;
                            client.bookedSide = BLACK;
                        }
                        //有效测试
                        if (side != -1) {
                            //是否有效
                            if (cells[cell].names[side].equals("")) {
                                // Only an empty side can be booked; an occupied side leaves
                                // seatWant empty and falls through to the popup test.
                                seatWant = "Book";
                            }
                            //没有选过或切换不同的侧位和桌位
                            if (!seatWant.equals("") &&
                                (highlightCell != cell ||
                                 highlightSide != side)) {
                                //方便刷新上次的值
                                selectionChanged = true;
                                // A tap on the side that is already highlighted changes nothing,
                                // so no second booking request is sent.
                                lastCell = highlightCell;
                                //切换焦点
                                highlightCell = cell;
                                highlightSide = side;
                            }
                        }
                    }
                    //刷新
                    if (selectionChanged) {
                        //上次的(清除)
                        refreshCells(highlightCell, lastCell);
                        //重定位测试点
                        lastActionTime = tick;
                        //发送消息
                        client.sendMessage(seatWant, cell + " " + side);
                        //播放主题音符
                        client.playAlertSound(false);
                    } else if (seatWant.equals("")) {
                        // The popup test is wider than the booking test: 30 pixels on the red side
                        // and the full cell height. It runs both when no strip was hit and when
                        // the hit side is occupied.
                        if (x >= cx && x <= cx + 30 && y - MARGIN <= cy + cellHeight && y - MARGIN >= cy) {
                            //侧位
                            side = RED;
                        } else if (x <= cx + cellWidth && x >= cx + cellWidth - 20 && y - MARGIN <= cy + cellHeight && y - MARGIN >= cy) {
                            side = BLACK;
                        }
                        // The popup opens only for an occupied side other than the one already
                        // shown; pointerReleased resets popupCell when it closes the popup, so the
                        // same player can be opened again.
                        if (side != -1 &&
                            (popupCell != cell || popupSide != side) &&
                            !cells[cell].names[side].equals("")) {
                            //设置要弹出的座位和侧位
                            popupCell = cell;
                            popupSide = side;
                            lastActionTime = tick;
                            showPopup();
                            return;
                        }
                    }
                }
            } else {
                //点击退出按钮
                if (exitButton.contains(x, y)) {

                    // The alert plays before sound is switched off; shutdown itself happens in
                    // pointerReleased when the release is over the exit button.
                    exitButton.press(x, y);
                    client.playAlertSound(false);
                    //防止播放音效
                    client.soundEnabled = false;
                } else if (reconnectButton.enabled) {
                    //重连按钮
                    if (reconnectButton.contains(x, y)) {
                        reconnectButton.press(x, y);
                        //播放主题音乐
                        client.playAlertSound(false);
                    }
                } else if (helpButton.contains(x, y)) {
                    //帮助按钮
                    helpButton.press(x, y);
                    //播放主题音乐
                    client.playAlertSound(false);
                } else if (changeRoomButton.contains(x, y)) {
                    changeRoomButton.press(x, y);
                    //播放主题音乐
                    client.playAlertSound(false);
                } else if (soundButton.contains(x, y)) {
                    soundButton.press(x, y);
                    //播放主题音乐
                    if (!client.soundEnabled) {
                        // playAlertSound(true) is requested only while sound is off; the toggle
                        // itself happens on release.
                        client.playAlertSound(true);
                    }
                }
            }
        } catch (Exception x2) {
        }
    }

    /**
     * 弹出框用户名菜单
     */
    public void showPopup() {
        try {
            if (menu == null) {
                // The popup object is created once and reused; each call refills its six content
                // entries.
                menu = new PlayerInfoPopup(this);
            }
            //设置用户信息
            String name = cells[popupCell].names[popupSide];
            // An empty side opens nothing, and popupCell and popupSide stay as set.
            if (name == null || name.equals("")) {
                return;
            }
            //用户名
            menu.content[0] = name;
            //获取用户信息
            UserInfo info = (UserInfo) client.roomTable.get(name);
            // Player details come from client.roomTable by name; with no entry, content entries 1
            // to 4 keep whatever an earlier popup stored there.
            if (info != null) {
                menu.content[1] = info.clientType;
                menu.content[2] = info.title;
                menu.content[3] = info.rating;
                menu.content[4] = info.wins + "/" + info.losses;
            }

            //显示离座和观棋
            menu.content[5] = "";
            // Entry 5 is the action offered: leave-seat on the user's own side unless both counts
            // are 2, and watch on another player's table only when the opposite side is filled and
            // both counts are 2.
            if (cells[popupCell].names[popupSide].equals(client.userName)) {
                if (cells[popupCell].counts[0] != 2 || cells[popupCell].counts[1] != 2) {
                    menu.content[5] = "   离  座";
                }
            } else {
                if (!cells[popupCell].names[1 - popupSide].equals("")) {
                    if (cells[popupCell].counts[0] == 2 && cells[popupCell].counts[1] == 2) {
                        menu.content[5] = "   观  棋";
                    }
                }
            }

            //清空选择
            menu.focusIndex = -1;
            //计算弹出框位置
            int cx = cellX(popupCell);
            // The anchor x is shifted across the cell toward the tapped side: for the left column
            // at cx 17, black gives 78 and red 43. A cx of 130 or more shifts black by 75 and
            // leaves red where it is.
            if (popupSide == BLACK) {
                if (cx < 130) {
                    cx += 61;
                } else {
                    cx += 75;
                }
            } else if (cx < 130) {
                cx += 26;
            }
            //Y与当前桌位一致
            int cy = cellY(popupCell);
            //顶端
            menu.anchorX = cx;
            menu.anchorY = cy + 5;
            //渲染菜单
            menu.renderImage();
            //置标志
            showPopup = true;
            // popJustShown lets the release that ends the opening tap leave the popup open; the
            // next release outside it closes it.
            popJustShown = true;
            //绘制弹出框
            repaint();
            //播放声音
            client.playAlertSound(false);
        } catch (Exception x) {
        }
    }


    /**
     * 根据滑块位置计算显示行
     */
    private void clampScroll() {
        //超过滚动范围
        final int BOTTOM = height - 31 - sliderHeight - scrollbarWidth;
        // Called when a drag ends: sliderTop is first forced back into the track, between y 46 and
        // the bottom limit (199 in the 20-row example).
        if (sliderTop > BOTTOM) {
            sliderTop = BOTTOM;
        }
        //未能超过顶部
        if (sliderTop < scrollbarWidth + 31 + 1) {
            sliderTop = MARGIN + 1 + scrollbarWidth;
        }
        //滚动滑块，实际上是滚动桌位信息
        int rowHeight = cellHeight + 2 * rowGap;
        // The slider offset is scaled back to content pixels and divided by the row pitch. For
        // sliderTop 120 and scrollScale 609: (120 - 43) * 609 / 100 = 468, and 468 / 54 = row 8;
        // at the top rest of 46 it gives 18 / 54 = row 0.
        firstRow = ((sliderTop - scrollbarWidth - 28) * scrollScale / 100) / rowHeight;
        if (firstRow < 0) {
            firstRow = 0;
        }
        // The result is clamped to the same 0 .. rowCount - visibleRows + 1 range that the arrow
        // and page handlers use.
        if (firstRow > rowCount - visibleRows + 1) {
            firstRow = rowCount - visibleRows + 1;
        }
    }

    /**
     * 根据显示行同步滑块位置
     */
    private void syncSliderToRow() {
        // The inverse of clampScroll: row 8 is 8 * 54 = 432 content pixels, 432 * 100 / 609 = 70,
        // so sliderTop becomes 116.
        int v = (cellHeight + 2 * rowGap) * firstRow;
        sliderTop = MARGIN + 1 + scrollbarWidth + (v * 100) / scrollScale;
        final int BOTTOM = height - 31 - sliderHeight - scrollbarWidth;
        if (sliderTop > BOTTOM) {
            sliderTop = BOTTOM;
        }
        // Both ends are pinned exactly, whatever the rounding gives: row 0 puts the slider at 46
        // and the last row at the bottom limit. For row 17 the formula gives 196, but the slider
        // goes to 199.
        if (firstRow == 0) {
            sliderTop = MARGIN + 1 + scrollbarWidth;
        } else if (firstRow >= rowCount - visibleRows + 1) {
            sliderTop = BOTTOM;
        }
    }

    /*
     * 指针释放事件.
     */
    protected void pointerReleased(int x, int y) {
        try {
            //弹出框激活
            if (showPopup && menu.hitTest(x, y)) {
                // The priority order matches pointerPressed, so a release over an open popup or a
                // shown start button is handled there alone.
                menu.onPointerReleased(x, y);
            } else if (startShown && startButton.contains(x, y)) {
                if (sittingSeat != -1) {
                    // Releasing on the start button sends SitDown with the user's seat and side,
                    // then disables the button and clears startShown; the next paint decides again
                    // whether to show it.
                    client.sendMessage("SitDown", sittingSeat + " " + sittingSide);
                }
                //禁用开始按钮并隐藏
                startButton.enabled = false;
                startShown = false;
                startButton.release(x, y);
            } else {
                boolean needUpdate = false;
                //关闭弹出菜单
                if (showPopup) {
                    //刚开启
                    if (popJustShown) {
                        // The first release after showPopup only clears popJustShown; a later
                        // release outside the popup closes it and resets popupCell.
                        popJustShown = false;
                    } else {
                        //关闭弹出框
                        showPopup = false;
                        //清空选择
                        popupCell = -1;
                        //置标志
                        needUpdate = true;
                    }
                }
                //在滚动事件中，释放滑块拖动事件
                synchronized (this) {
                    // Only the first flag set in this order is cleared. Ending a drag turns the
                    // slider position into firstRow through clampScroll and needs a full redraw.
                    if (upArrowPressed) {
                        upArrowPressed = false;
                    } else if (downArrowPressed) {
                        downArrowPressed = false;
                    } else if (pageUpPressed) {
                        pageUpPressed = false;
                    } else if (pageDownPressed) {
                        pageDownPressed = false;
                    } else if (sliderDragging) {
                        sliderDragging = false;
                        clampScroll();
                        needUpdate = true;
                    }
                    //输入闲置
                    inputIdle = true;
                    //恢复高亮
                    if (drawnSelected) {
                        // Setting inputIdle ends the worker's repeat loop at its next check and
                        // lets seat updates refresh cells again. A buffer left with an inverted
                        // pressed part is redrawn plain.
                        drawnSelected = false;
                        needUpdate = true;
                    }
                }
                //需要重绘
                if (needUpdate) {
                    redrawAndRepaint(false);
                }
                //恢复颜色
                if (focused != null) {
                    // The sound button is skipped here because it is released below, after its
                    // label changes.
                    if (focused != soundButton) {
                        focused.release(x, y);
                    }
                    focused = null;
                }

                //退出
                if (exitButton.contains(x, y)) {
                    //退出应用
                    client.shutdown();
                } else if (reconnectButton.enabled) {
                    //重新连接
                    if (reconnectButton.contains(x, y)) {
                        //重连
                        client.connect(true);
                    }
                } else if (helpButton.contains(x, y)) {
                    client.showHelp();
                } else if (changeRoomButton.contains(x, y)) {
                    // Changing rooms is allowed only with gameState 0 and no highlighted side;
                    // otherwise an alert is shown.
                    if (client.gameState == 0 && highlightCell == -1) {
                        client.loadSiteInfo();
                    } else {
                        client.showAlert("\r\n只有当您空闲时(没有坐在登子上或观棋)，才可以更换棋室！");
                    }
                } else if (soundButton.contains(x, y)) {
                    // After each toggle the label names the opposite action, matching the choice
                    // made in the constructor.
                    if (client.soundEnabled) {
                        client.soundEnabled = false;
                        soundButton.text = "有声";
                    } else {
                        client.soundEnabled = true;
                        soundButton.text = "无声";
                    }
                    soundButton.release(x, y);
                }
            }
        } catch (Exception x1) {
        }
        //显示部分释放
        if (focused != null) {
            // This runs again after the try, so the focused control is released and cleared even
            // when an exception cut the handler short.
            focused.release(x, y);
            focused = null;
        }
    }

    /**
     * 返回列
     *
     * @param x int
     * @return int
     */
    private int columnOf(int x) {
        // Counts whole column pitches in x - 1; a remainder of exactly one pitch stays in the
        // lower column. With pitch 112, x 113 gives column 0 and x 150 gives column 1. No upper
        // bound is applied.
        int C = 0;
        int dx = x - 1;
        while ((dx - columnPitch) > 0) {
            C++;
            dx -= columnPitch;
        }
        return C;
    }

    /**
     * 返回行
     *
     * @param y int
     * @return int
     */
    private int rowOf(int y) {
        //显示的第一行
        int R = firstRow;
        //相对于显示区域顶部
        y -= MARGIN + 1;
        // Counts whole row pitches below the top of the band and adds them to firstRow; y 100 is
        // 69 pixels in, past one 54-pixel pitch, so it maps to firstRow + 1. Exactly 54 pixels
        // still maps to firstRow.
        int dy = y - rowPitch;
        while (dy > 0) {
            R++;
            dy -= rowPitch;
        }
        return R;
    }

    /**
     * 更新桌位
     *
     * @param data String[]
     */
    public void updateSeat(String[] data, int seatState) {
        try {
            // data holds seat, side and name as text. A non-numeric field, fewer than three fields
            // or a side outside 0 and 1 raises an exception that is swallowed with the cell
            // unchanged.
            int seat = Integer.parseInt(data[0]);
            int side = Integer.parseInt(data[1]);
            if (seat < 0 || seat > seatCount - 1) {
                return;
            }
            String name = data[2];
            //设为空格时的坐为空
            if (name.equals(" ")) {
                name = "";
            }
            //刷新
            synchronized (this) {
                //座子已被占
                if (seatState == 0 && !cells[seat].names[side].equals("")) {
                    // With seatState 0, an occupied side is not overwritten and nothing else
                    // changes.
                    return;
                }
                //被占取消焦点
                if (highlightCell == seat && highlightSide == side) {
                    // An update to the highlighted side drops the highlight, which also ends the
                    // 3.5 s tap guard and allows room changes again.
                    highlightCell = -1;
                }
                //存入用户名
                if (seatState == 0) {
                    cells[seat].names[side] = name;
                } else {
                    // For other seatState values the name is set only if the side is empty, but the
                    // count is still updated.
                    if (cells[seat].names[side].equals("")) {
                        cells[seat].names[side] = name;
                    }
                }
                //托管
                cells[seat].counts[side] = seatState + 1;

                // counts stores seatState + 1: 1 is what paint needs for the start button, and 2 is
                // drawn with the hand image.
                if (name.equals(client.userName)) {
                    //坐下
                    sittingSeat = seat;
                    sittingSide = side;
                    client.bookedSide = side;
                    //播放主题音符
                    client.playAlertSound(false);
                    //更正客户端坐下状态
                    client.gameState = 2;
                    // A match with the user's name records the sitting seat and sets gameState 2.
                    // Only seatState 0 enables the start button.
                    if (seatState == 0) {
                        //使能开始按钮
                        startButton.enabled = true;
                    }
                }
            }
            //刷新用户
            if (client.screenState == 1 && inputIdle) {
                // The cell is redrawn at once only while client.screenState is 1 and no scroll
                // press is held; otherwise the change shows at the next drawBoard.
                refreshCells(seat, -1);
            }
        } catch (Exception x) {
        }
    }

    /**
     * 移除用户
     *
     * @param data String[]
     */
    public void removeSeat(String[] data) {
        try {
            // Exactly three fields are required. The name only has to be non-empty; it is not
            // compared with the name stored on that side.
            if (data == null || data.length != 3) {
                return;
            }
            int seat = Integer.parseInt(data[0]);
            int side = Integer.parseInt(data[1]);
            String name = data[2];
            //服务器置为空格时的座为空
            if (name.equals(" ")) {
                name = "";
            }
            //测试
            if (seat < 0 || seat > seatCount - 1) {
                return;
            }
            if (side != BLACK && side != RED) {
                return;
            }
            if (name.equals("")) {
                return;
            }
            //刷新
            synchronized (this) {
                //座子为空
                if (cells[seat].names[side].equals("")) {
                    return;
                }
                //被占用，正在使用游戏
                if (cells[seat].names[side].equals(client.userName)) {
                    // Unlike clearSeat, sittingSeat and highlightCell are not changed here; only
                    // gameState is reset when the user's own side is cleared.
                    client.gameState = 0;
                }
                //放弃座位
                cells[seat].names[side] = "";
                //清除状态
                cells[seat].counts[side] = 0;
            }
            //刷新用户
            if (client.screenState == 1 && inputIdle) {
                refreshCells(seat, -1);
            }
        } catch (Exception x) {
        }
    }

    /**
     * 清空座位
     *
     * @param cell int
     */
    public void clearSeat(int cell) {
        try {
            //检测桌号及其他状态
            if (cell < 0 || cell > seatCount - 1) {
                return;
            }
            //清空
            synchronized (this) {
                // Both sides are emptied and their counts reset to 0, so the hand images and the
                // start button condition go with them.
                for (int i = 0; i < 2; i++) {
                    cells[cell].names[i] = "";
                    cells[cell].counts[i] = 0;
                }
                //玩家自动离座
                if (sittingSeat == cell) {
                    // For the user's own table the seat and highlight are dropped and gameState
                    // returns to 0, which allows room changes again.
                    sittingSeat = -1;
                    highlightCell = -1;
                    //退出游戏
                    client.gameState = 0;
                }
            }
            //刷新用户
            if (client.screenState == 1 &&
                inputIdle) {
                refreshCells(cell, -1);
            }

        } catch (Exception x) {
        }
    }


    /**
     * 启动等待线程
     */
    public void startThread() {
        if (thread == null) {
            // The flag is reset before start, so a stop request left from an earlier worker does
            // not end the new one at once.
            thread = new Thread(this);
            stopRequested = false;
            thread.start();
        }
    }

    /**
     * 停止等待线程
     */
    public synchronized void stopThread() {
        if (thread != null) {
            // The flag is checked between scroll steps and after each wait returns; notify ends a
            // wait for a press.
            stopRequested = true;
            // Clearing thread lets the next paint start a fresh worker.
            thread = null;
            notify();
        }
    }

    /**
     * 等待滚动条
     */
    public void run() {
        //不停工作
        while (!stopRequested) {
            //等待方法（挂起）
            try {
                synchronized (this) {
                    // The worker waits here until wakeUp or stopThread notifies it.
                    wait();
                }
            } catch (Exception x2) {
            }
            //按住一段时间后开始连续滚动
            try {
                // The 400 ms pause is the hold delay: if the press was already released, inputIdle
                // is true and the repeat loop does not run.
                Thread.sleep(400);
            } catch (InterruptedException x1) {
            }
            //滚动测试
            try {
                while (!inputIdle) {
                    //是否需要刷新
                    boolean refresh = true;
                    //获得锁
                    synchronized (this) {
                        //向上箭头
                        if (upArrowPressed) {
                            //上滚到第顶
                            if (firstRow <= 0) {
                                // Each step runs under the lock and mirrors the press handler; a
                                // break ends the repeat for this press, and the worker goes back
                                // to waiting.
                                break;
                            }
                            firstRow--;
                            syncSliderToRow();
                        }
                        //向上滚动
                        else if (pageUpPressed) {
                            //滑块已经到达按下位置
                            if (sliderTop < dragY) {
                                // Paging stops once the slider has moved past the press point
                                // saved in dragY, so holding in a page area scrolls only up to the
                                // pointer.
                                break;
                            }
                            //上滚到第顶
                            if (firstRow <= 0) {
                                break;
                            }
                            firstRow -= visibleRows;
                            if (firstRow < 0) {
                                firstRow = 0;
                            }
                            syncSliderToRow();
                        }
                        //向下箭头
                        else if (downArrowPressed) {
                            //下滚到底
                            if (firstRow >= rowCount - visibleRows + 1) {
                                break;
                            }
                            firstRow++;
                            syncSliderToRow();
                        }
                        //向下滚动
                        else if (pageDownPressed) {
                            //滑块已经到达按下位置
                            if (sliderTop + sliderHeight > dragY) {
                                break;
                            }
                            //下滚到底
                            if (firstRow >= rowCount - visibleRows + 1) {
                                break;
                            }
                            firstRow += visibleRows;
                            if (firstRow > rowCount - visibleRows + 1) {
                                firstRow = rowCount - visibleRows + 1;
                            }
                            syncSliderToRow();
                        } else {
                            // With no flag set, the loop keeps polling every 20 ms without drawing
                            // until a release sets inputIdle.
                            refresh = false;
                        }
                    }
                    //需要刷新
                    if (refresh) {
                        // selected true draws the held arrow or page area inverted while it
                        // repeats.
                        redrawAndRepaint(true);
                        //播放输入音乐
                        client.playAlertSound(false);
                    }
                    //退出
                    if (stopRequested) {
                        break;
                    }
                    //实现等速动画
                    try {
                        // The 20 ms sleep sets the repeat rate, added to the time each redraw
                        // takes.
                        Thread.sleep(20);
                    } catch (InterruptedException ex) {
                    }
                }
            } catch (Exception x) {
            }
            //退出线程
            if (stopRequested) {
                break;
            }
        }
        //停止线程
        stopRequested = false;
        // thread is cleared on exit so paint can start a new worker later.
        thread = null;
    }

    /**
     * 绘制并刷新
     */
    public void redrawAndRepaint(boolean selected) {
        // Rebuilds the whole buffer, then requests a paint so the overlays are drawn on top of it.
        drawBoard(selected);
        repaint();
    }

    /**
     * 忙碌
     *
     * @param on boolean
     */
    public void setBusy(boolean on) {
        // No canvas state changes; the flag is only passed on to client.playAlertSound.
        client.playAlertSound(on);
    }
}
