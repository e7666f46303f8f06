/*
 * Checks and applies xiangqi moves on a 9 by 10 grid, and keeps a history of board positions in a
 * table indexed by row and by mover. trymove copies the current position and asks tryApplyMove and
 * isLegalMove to check the move pattern and the facing-generals rule; on success commitMove stores
 * the result, while recordCurrentMove stores a move without any check. Side 1 moves the pieces
 * coded 9 to 15, and because lastMover starts at 0 it also makes the first move. Each side-1 move
 * opens a new row, and the side-0 reply fills the other column of that row. The methods here read
 * the current position as positions[moveIndex][lastMover], and setCurrentPosition repoints it.
 * countRepetition uses isGeneralAttacked to mark checking positions and counts identical ones
 * within an unbroken run of checks.
 */
package RenroNex;

import java.util.Vector;

/**
 *
 *  中国象棋引擎 — 核心游戏逻辑类
 *
 *  本类封装了象棋对弈的规则校验、局面推演、将军检测、重复局面判定等内部状态。
 *  状态数据存储在 positions 数组中，外部模块通过公开方法获取局面信息
 *  （棋盘内容、将在位置等）。
 *
 *  坐标系统：
 *  - x: 0-8，y: 0-9（y=9为红方底线，y=0为黑方底线）
 *  - 红帅初始位于 (4, 9)，黑将初始位于 (4, 0)
 *  - 河界位于 y=4 与 y=5 之间
 *  - 九宫：x∈[3,5], y∈[0,2]（黑方） / y∈[7,9]（红方）
 */
public class ChineseChessGame {

    // ==================== 对局状态标志 ====================

    /** 对局结束标志，初始为 false */
    public boolean gameOver = false;

    // ==================== 局面历史存储 ====================

    /**
     * 局面数组，positions[登记回合号][走子方]。
     * 记录该方走完后的局面，最多 200 个回合。
     */
    public Position[][] positions = new Position[200][2];

    /** 本客户端所执的一方 */
    public int mySide = 0;

    /** 当前登记回合号（用于 positions 的行索引） */
    public int moveIndex = 0;

    /**
     * 最近走完棋的一方（positions 的列索引）。
     * 下一步必须由另一方走。
     */
    public int lastMover = 0;

    // ==================== 着法队列 ====================

    /** 在构造时创建的队列，本类中不直接使用 */
    public Vector killMovesQueue;

    // ==================== 无参构造函数 ====================

    /**
     * 初始化游戏引擎。
     * 在 positions[0][0] 和 positions[0][1] 中设置标准32子开局局面。
     */
    public ChineseChessGame() {
        // Both columns of row 0 hold the opening. recordCurrentMove for side 1 copies column 0 of
        // the previous row, and trymove reads column lastMover, so each finds a full board at the
        // start.
        positions[0][0] = new Position();
        positions[0][1] = new Position();
        killMovesQueue = new Vector();
        moveIndex = 0;
        lastMover = 0;
        // lastMover is 0 here, so trymove rejects a first move from side 0; side 1 must open.
        fillStartPos(positions[0][0]);
        fillStartPos(positions[0][1]);
    }

    /**
     * 填充开局局面。
     * 棋子编号规则：0=空格，1-7=黑方(将/士/象/马/车/炮/卒)，9-15=红方(帅/士/相/马/车/炮/兵)
     *
     * @param position 要填充的局面
     */
    public void fillStartPos(Position position) {
        // 清空棋盘
        for (int x = 0; x < 9; x++)
            for (int y = 0; y < 10; y++)
                position.setCell(x, y, 0);

        // Back-rank piece codes run 1 to 5, and the y=9 side adds 8. Example: i=0, x=4 puts 8+1=9
        // at (4,9), and i=1, x=0 puts 5 at (0,0).
        int[] backRank = new int[] { 5, 4, 3, 2, 1, 2, 3, 4, 5 };  // 车 马 象 士 将 士 象 马 车
        for (int i = 0; i < 2; i++) {                        // 0=红方(y=9一侧)，1=黑方(y=0一侧)
            for (int x = 0; x < 9; x++) {
                // 9-9*i gives row 9 for i=0 and row 0 for i=1. (1-i)*8 adds 8 only on the y=9
                // side, so that side gets codes 9 to 13 and the y=0 side gets 1 to 5.
                position.setCell(x, 9 - 9 * i, (1 - i) * 8 + backRank[x]);
            }
            // 炮
            position.setCell(1, 7 - 5 * i, (1 - i) * 8 + 6);
            position.setCell(7, 7 - 5 * i, (1 - i) * 8 + 6);
            // 兵/卒
            for (int j = 0; j < 9; j += 2) {
                // j takes the values 0, 2, 4, 6 and 8, giving five pawns per side: code 15 on row
                // 6 and code 7 on row 3.
                position.setCell(j, 6 - 3 * i, (1 - i) * 8 + 7);
            }
        }

    }

    // ==================== 着法管理方法 ====================

    /**
     * 尝试对普通着法进行校验与执行。
     * 在当前局面拷贝的基础上检验走法合法性，
     * 合法则更新 positions 数组，否则不对状态做任何修改。
     *
     * @param gameStats 着法信息
     * @return true=着法已执行，false=着法不合法或不该此方走
     */
    public boolean trymove(GameStats gameStats) {
        Position tempPos = new Position();          // 新建临时局面

        // The copy is taken from the current cell. tryApplyMove changes the board it is given only
        // when the move is legal, so a refused move leaves positions untouched.
        tempPos.copyFrom(positions[moveIndex][lastMover]);

        // 同一方不能连续走两步; the piece must stand on the from-square and be the mover's own
        // (side 1 moves 9..15, side 0 moves 1..7).
        if (gameStats.side != lastMover && tempPos.board.getCell(gameStats.fromX, gameStats.fromY) == gameStats.piece
                && (gameStats.piece > 8) == (gameStats.side == 1)) {
            // The side test needs the opposite side from the last mover, a piece equal to
            // gameStats.piece on the from-square, and a piece colour that matches the side. Only
            // then is the movement pattern checked.
            if (tryApplyMove(tempPos, gameStats.piece, gameStats.fromX, gameStats.fromY, gameStats.toX, gameStats.toY)) {
                // 落子成功：应用到局面并更新状态
                commitMove(gameStats, tempPos);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 落完棋后应用到目标局面，并更新状态
     * @param gameStats 着法信息
     * @param pos 落完棋后的局面
     */
    public void commitMove(GameStats gameStats, Position pos) {
        // A row holds one full exchange: side 1's move opens row moveIndex+1 and fills column 1,
        // and side 0's reply fills column 0 of the same row. Row indices end at 199; an increment
        // to 200 makes the next array access throw ArrayIndexOutOfBoundsException.
        if (gameStats.side == 1) {

            // 走子方为 1 时开始新的回合
            moveIndex++;
            // Both cells of the row get new objects. Any history stored in this row before, for
            // example after setCurrentPosition moved moveIndex back, is dropped.
            positions[moveIndex][0] = new Position();
            positions[moveIndex][1] = new Position();
        }
        // copyFrom is called on the stored object, so pos itself is not placed in the table.
        positions[moveIndex][gameStats.side].copyFrom(pos);
        lastMover = gameStats.side;
    }

    /**
     * 计算当前局面的重复局面次数（用于长将判定）。
     *
     * @return 连续将军中与当前局面相同的局面数，未将军时为 0，最多为 4
     */
    public int countRepetition() {
        // Within this class, inCheck is set only here. It records whether the side that just moved
        // attacks the other side's general (bside = 1 - lastMover). The loop below reads the
        // inCheck flags of earlier rows as they were stored by earlier calls.
        positions[moveIndex][lastMover].inCheck =
                isGeneralAttacked(positions[moveIndex][lastMover], 1 - lastMover);
        if (!positions[moveIndex][lastMover].inCheck) return 0;

        // The current position counts as the first occurrence.
        int repetitions = 1;
        // The scan walks back through the same mover's column and stops at row 3; rows 0 to 2 are
        // never compared. Example: moveIndex=10 is in check. Row 9 is in check with the same
        // board, giving 2. Row 8 is in check with a different board, keeping 2. Row 7 is not in
        // check, so 2 is returned.
        for (int i = moveIndex - 1; i > 2; i--) {
            if (!positions[i][lastMover].inCheck) return repetitions;
            else if (positions[moveIndex][lastMover].sameBoard(positions[i][lastMover]))
                repetitions++;
            // The count is capped at 4, which ends the scan.
            if (repetitions >= 4) break;
        }
        return repetitions;
    }

    /**
     * 不做校验，直接记录一步着法并更新局面。
     *
     * @param qizi    棋子编号
     * @param side    走子方
     * @param fromX   起始x
     * @param fromY   起始y
     * @param toX     目标x
     * @param toY     目标y
     */
    public void recordCurrentMove(int qizi, int side, int fromX, int fromY, int toX, int toY) {
        // Uses the same row bookkeeping as commitMove, so a side-1 move opens a new row here too.
        if (side == 1) {
            moveIndex++;
            positions[moveIndex][0] = new Position();
            positions[moveIndex][1] = new Position();
        }

        // 上一步局面：走子方为 1 时取上一回合的 0 列，否则取本回合的 1 列
        int prevRow = moveIndex;
        int prevSide = 1;
        if (side == 1) {
            prevRow--;
            prevSide = 0;
        }

        // The new position starts as a copy of the one before it. Example: side 1 moving from row
        // 0 lands in row 1 and copies positions[0][0], the opening.
        positions[moveIndex][side].copyFrom(positions[prevRow][prevSide]);

        // Clearing the from-square before placing the piece means a move whose from and to squares
        // are the same leaves qizi on that square.
        positions[moveIndex][side].setCell(fromX, fromY, 0);
        positions[moveIndex][side].setCell(toX, toY, qizi);
        // lastMover follows side, so the next trymove expects the opposite side.
        lastMover = side;
    }

    /**
     * 校验着法，合法时在给定局面上执行。
     * @param pos    局面
     * @param qizi   棋子编号
     * @param fromX  起始x
     * @param fromY  起始y
     * @param toX    目标x
     * @param toY    目标y
     * @return true 表示落子成功；false 表示不合法
     */
    public boolean tryApplyMove(Position pos, int qizi, int fromX, int fromY, int toX, int toY) {
        // pos is changed in place only when isLegalMove accepts the move, which is why trymove
        // passes a copy.
        boolean moved = true;
        if (isLegalMove(pos, qizi, fromX, fromY, toX, toY)) {
            pos.setCell(fromX, fromY, 0);
            pos.setCell(toX, toY, qizi);
        } else {
            moved = false;
        }
        return moved;
    }

    /**
     * 判定着法是否合法。
     * 不能吃掉自己的棋子、须符合各棋子的行走规则、走后两将不能照面。
     *
     * @param pos   局面
     * @param qizi  棋子编号
     * @param fromX 起始x
     * @param fromY 起始y
     * @param toX   目标x
     * @param toY   目标y
     * @return      true=着法合法
     */
    public boolean isLegalMove(Position pos, int qizi, int fromX, int fromY, int toX, int toY) {
        int redflag = 0;    // 走子方：1=红，0=黑
        int targetflag = 0; // 目标格：1=红子，0=黑子，-1=空

        // Only codes 9 to 15 count as the y=9 side. Any other qizi, including 0 or 8, is treated
        // as the other side.
        if (qizi > 8 && qizi < 16) redflag = 1;
        // Target codes are split the same way: 9 to 15 give 1, an empty square gives -1, and any
        // other value gives 0. Equal flags mean the target holds a piece of the mover's own side.
        // The from-square holds qizi itself, so a move onto its own square is refused here.
        if ((pos.board.getCell(toX, toY) > 8) && (pos.board.getCell(toX, toY) < 16))
            targetflag = 1;
        else if (pos.board.getCell(toX, toY) == 0) targetflag = -1;
        if (redflag == targetflag) return false; // 目标为本方棋子

        // 距离取绝对值，方向：0=不动，1=正向，-1=负向
        int dx = toX - fromX;
        int dy = toY - fromY;
        int stepX = 0;
        int stepY = 0;
        // After this block dx and dy are distances and stepX and stepY are signs. For example,
        // (7,7)->(4,7) gives dx=3, stepX=-1, dy=0, stepY=0.
        if (dx == 0) stepX = 0;
        else if (dx > 0) {
            stepX = 1;
        } else {
            stepX = -1;
            dx = -dx;
        }
        if (dy == 0) stepY = 0;
        else if (dy > 0) {
            stepY = 1;
        } else {
            stepY = -1;
            dy = -dy;
        }

        // 根据不同的棋子判断各自的移动规则
        boolean retF = false;
        // Each case sets retF only for a pattern it accepts. Codes without a case, such as 0, 8 or
        // values above 15, stay false.
        switch (qizi) {
            // 黑将
            case 1:
                // 九宫内逐点列出可走位置
                if (fromX == 3 && fromY == 0) {
                    // The table allows only one-step orthogonal moves inside x 3 to 5, y 0 to 2. A
                    // corner has two targets, an edge midpoint has three, and the centre (4,1) has
                    // four.
                    if ((toX == 3 && toY == 1) || (toX == 4 && toY == 0))
                        retF = true;
                } else if (fromX == 3 && fromY == 1) {
                    if ((toX == 3 && toY == 0) || (toX == 3 && toY == 2)
                            || (toX == 4 && toY == 1)) retF = true;
                } else if (fromX == 3 && fromY == 2) {
                    if ((toX == 3 && toY == 1) || (toX == 4 && toY == 2))
                        retF = true;
                } else if (fromX == 4 && fromY == 2) {
                    if ((toX == 3 && toY == 2) || (toX == 5 && toY == 2)
                            || (toX == 4 && toY == 1)) retF = true;
                } else if (fromX == 5 && fromY == 2) {
                    if ((toX == 4 && toY == 2) || (toX == 5 && toY == 1))
                        retF = true;
                } else if (fromX == 5 && fromY == 1) {
                    if ((toX == 5 && toY == 2) || (toX == 5 && toY == 0)
                            || (toX == 4 && toY == 1)) retF = true;
                } else if (fromX == 5 && fromY == 0) {
                    if ((toX == 5 && toY == 1) || (toX == 4 && toY == 0))
                        retF = true;
                } else if (fromX == 4 && fromY == 0) {
                    if ((toX == 3 && toY == 0) || (toX == 5 && toY == 0)
                            || (toX == 4 && toY == 1)) retF = true;
                } else if (fromX == 4 && fromY == 1) {
                    if ((toX == 3 && toY == 1) || (toX == 5 && toY == 1)
                            || (toX == 4 && toY == 2)
                            || (toX == 4 && toY == 0)) retF = true;
                }

                break;
            // 黑士
            case 2:
                // Advisor moves run only along the palace diagonals through the centre (4,1). Each
                // corner goes only to the centre, and the centre goes to the four corners.
                if (fromX == 3 && fromY == 0) {
                    if (toX == 4 && toY == 1)
                        retF = true;
                } else if (fromX == 3 && fromY == 2) {
                    if (toX == 4 && toY == 1)
                        retF = true;
                } else if (fromX == 5 && fromY == 2) {
                    if (toX == 4 && toY == 1)
                        retF = true;
                } else if (fromX == 5 && fromY == 0) {
                    if (toX == 4 && toY == 1)
                        retF = true;
                } else if (fromX == 4 && fromY == 1) {
                    if ((toX == 3 && toY == 0) || (toX == 3 && toY == 2)
                            || (toX == 5 && toY == 2) || (toX == 5 && toY == 0))
                        retF = true;
                }
                break;
            // 黑象
            case 3:
                // The table covers the seven elephant points on the y 0 to 4 half. Each two-by-two
                // diagonal step is allowed only if its midpoint is empty; for example, (0,2) to
                // (2,4) needs (1,3) empty. No target reaches y 5 or beyond.
                if (fromX == 0 && fromY == 2) {
                    if (toX == 2 && toY == 4 && pos.board.getCell(1, 3) == 0)
                        retF = true;
                    else if (toX == 2 && toY == 0 && pos.board.getCell(1, 1) == 0)
                        retF = true;
                } else if (fromX == 2 && fromY == 4) {
                    if (toX == 0 && toY == 2 && pos.board.getCell(1, 3) == 0)
                        retF = true;
                    else if (toX == 4 && toY == 2 && pos.board.getCell(3, 3) == 0)
                        retF = true;
                } else if (fromX == 2 && fromY == 0) {
                    if (toX == 0 && toY == 2 && pos.board.getCell(1, 1) == 0)
                        retF = true;
                    else if (toX == 4 && toY == 2 && pos.board.getCell(3, 1) == 0)
                        retF = true;
                } else if (fromX == 4 && fromY == 2) {
                    if (toX == 2 && toY == 4 && pos.board.getCell(3, 3) == 0)
                        retF = true;
                    else if (toX == 2 && toY == 0 && pos.board.getCell(3, 1) == 0)
                        retF = true;
                    else if (toX == 6 && toY == 0 && pos.board.getCell(5, 1) == 0)
                        retF = true;
                    else if (toX == 6 && toY == 4 && pos.board.getCell(5, 3) == 0)
                        retF = true;
                } else if (fromX == 6 && fromY == 0) {
                    if (toX == 8 && toY == 2 && pos.board.getCell(7, 1) == 0)
                        retF = true;
                    else if (toX == 4 && toY == 2 && pos.board.getCell(5, 1) == 0)
                        retF = true;
                } else if (fromX == 8 && fromY == 2) {
                    if (toX == 6 && toY == 0 && pos.board.getCell(7, 1) == 0)
                        retF = true;
                    else if (toX == 6 && toY == 4 && pos.board.getCell(7, 3) == 0)
                        retF = true;
                } else if (fromX == 6 && fromY == 4) {
                    if (toX == 8 && toY == 2 && pos.board.getCell(7, 3) == 0)
                        retF = true;
                    else if (toX == 4 && toY == 2 && pos.board.getCell(5, 3) == 0)
                        retF = true;
                }
                break;
            // 黑马、红马
            case 4:
            case 12:
                // The move must be an L shape with distances 1 and 2. The leg is the square one
                // step from the origin along the axis of the two-square part.
                if ((dx == 1 && dy == 2) || (dx == 2 && dy == 1)) {
                    // Example: (1,9)->(2,7) gives dx=1, dy=2, stepX=1, stepY=-1, so the leg
                    // (1,8) must be empty.
                    if (stepX == 1) {
                        if (stepY == 1) {
                            // dx==2 puts the leg at (fromX+stepX, fromY), and dy==2 puts it at
                            // (fromX, fromY+stepY). Each branch below reads one of these cells.
                            if (dx == 2) {
                                if (pos.board.getCell(fromX + 1, fromY) == 0)
                                    retF = true;
                            } else {
                                if (pos.board.getCell(fromX, fromY + 1) == 0)
                                    retF = true;
                            }
                        } else {
                            if (dx == 2) {
                                if (pos.board.getCell(fromX + 1, fromY) == 0)
                                    retF = true;
                            } else {
                                if (pos.board.getCell(fromX, fromY - 1) == 0)
                                    retF = true;
                            }
                        }
                    } else {
                        if (stepY == 1) {
                            if (dx == 2) {
                                if (pos.board.getCell(fromX - 1, fromY) == 0)
                                    retF = true;
                            } else {
                                if (pos.board.getCell(fromX, fromY + 1) == 0)
                                    retF = true;
                            }
                        } else {
                            if (dx == 2) {
                                if (pos.board.getCell(fromX - 1, fromY) == 0)
                                    retF = true;
                            } else {
                                if (pos.board.getCell(fromX, fromY - 1) == 0)
                                    retF = true;
                            }
                        }
                    }
                }
                break;

            // 黑炮、红炮
            case 6:
            case 14:
                // Diagonal moves are refused. A zero-length move never gets here, because the
                // own-piece test has already refused it.
                if (stepX != 0 && stepY != 0)
                    break;
                if (pos.board.getCell(toX, toY) != 0) {
                    // 吃子时中间必须恰好隔一个棋子
                    int count = 0;
                    // The loop counts pieces strictly between from and to, and stops on reaching
                    // the target index. Example: from the opening, (1,7) to (1,0) passes only the
                    // cannon on (1,2), so count is 1 and the capture on (1,0) is accepted.
                    if (stepX == 0) {
                        for (int i = fromY + stepY;; i = i + stepY) {
                            if (i == toY)
                                break;
                            if (pos.board.getCell(fromX, i) != 0)
                                count++;
                        }
                    } else {
                        for (int i = fromX + stepX;; i = i + stepX) {
                            if (i == toX)
                                break;
                            if (pos.board.getCell(i, fromY) != 0)
                                count++;
                        }
                    }
                    if (count == 1)
                        retF = true;
                    // This break ends the cannon case after a capture. Only a cannon move onto an
                    // empty square falls through to the rook rules below.
                    break;
                }
                // 不吃子时与车走法相同，继续执行下一分支

            // 黑车、红车
            case 5:
            case 13:
                // A straight move is accepted when every square strictly between from and to is
                // empty; the colour flags have already checked the target. The loop ends because a
                // straight move of non-zero length reaches toX or toY.
                if (stepY == 0 || stepX == 0) {
                    int count = 0;
                    if (stepX == 0) {
                        for (int i = fromY + stepY;; i = i + stepY) {
                            if (i == toY)
                                break;
                            if (pos.board.getCell(fromX, i) != 0)
                                count++;
                        }
                    } else {
                        for (int i = fromX + stepX;; i = i + stepX) {
                            if (i == toX)
                                break;
                            if (pos.board.getCell(i, fromY) != 0)
                                count++;
                        }
                    }
                    if (count == 0)
                        retF = true;
                }
                break;
            // 黑卒
            case 7:
                // Code 7 starts on row 3 and advances toward larger y. Above row 4 it may step one
                // square sideways or forward, but not back. On row 4 or less it may only step one
                // square, to y+1. The diagonal test below refuses a one-by-one step.
                if (fromY > 4) {
                    if (stepY == -1)
                        break;
                    if (dx > 1 || dy > 1)
                        break;
                } else {
                    if (stepX != 0 || stepY != 1)
                        break;
                    if (dy > 1)
                        break;
                }
                if (dx == 1 && dy == 1){
                    break;
                }
                retF = true;
                break;
            // 红帅
            case 9:
                // 九宫内逐点列出可走位置
                if (fromX == 3 && fromY == 9) {
                    // This is the same table as for the black general, mirrored to y 7 to 9 with
                    // the centre at (4,8).
                    if ((toX == 3 && toY == 8) || (toX == 4 && toY == 9))
                        retF = true;
                } else if (fromX == 3 && fromY == 8) {
                    if ((toX == 3 && toY == 9) || (toX == 3 && toY == 7)
                            || (toX == 4 && toY == 8)) retF = true;
                } else if (fromX == 3 && fromY == 7) {
                    if ((toX == 3 && toY == 8) || (toX == 4 && toY == 7))
                        retF = true;
                } else if (fromX == 4 && fromY == 7) {
                    if ((toX == 3 && toY == 7) || (toX == 5 && toY == 7)
                            || (toX == 4 && toY == 8)) retF = true;
                } else if (fromX == 5 && fromY == 7) {
                    if ((toX == 4 && toY == 7) || (toX == 5 && toY == 8))
                        retF = true;
                } else if (fromX == 5 && fromY == 8) {
                    if ((toX == 5 && toY == 7) || (toX == 5 && toY == 9)
                            || (toX == 4 && toY == 8)) retF = true;
                } else if (fromX == 5 && fromY == 9) {
                    if ((toX == 5 && toY == 8) || (toX == 4 && toY == 9))
                        retF = true;
                } else if (fromX == 4 && fromY == 9) {
                    if ((toX == 3 && toY == 9) || (toX == 5 && toY == 9)
                            || (toX == 4 && toY == 8)) retF = true;
                } else if (fromX == 4 && fromY == 8) {
                    if ((toX == 3 && toY == 8) || (toX == 5 && toY == 8)
                            || (toX == 4 && toY == 7)
                            || (toX == 4 && toY == 9)) retF = true;
                }
                break;
            // 红士
            case 10:
                // Red advisor moves mirror the black ones around the centre (4,8).
                if (fromX == 3 && fromY == 9) {
                    if (toX == 4 && toY == 8)
                        retF = true;
                } else if (fromX == 3 && fromY == 7) {
                    if (toX == 4 && toY == 8)
                        retF = true;
                } else if (fromX == 5 && fromY == 7) {
                    if (toX == 4 && toY == 8)
                        retF = true;
                } else if (fromX == 5 && fromY == 9) {
                    if (toX == 4 && toY == 8)
                        retF = true;
                } else if (fromX == 4 && fromY == 8) {
                    if ((toX == 3 && toY == 9) || (toX == 3 && toY == 7)
                            || (toX == 5 && toY == 7) || (toX == 5 && toY == 9))
                        retF = true;
                }
                break;
            // 红相
            case 11:
                // Red elephant points lie on y 5 to 9 and mirror the black table. Row 5 is this
                // side's row nearest the river, so the piece never crosses it.
                if (fromX == 0 && fromY == 7) {
                    if (toX == 2 && toY == 5 && pos.board.getCell(1, 6) == 0)
                        retF = true;
                    else if (toX == 2 && toY == 9 && pos.board.getCell(1, 8) == 0)
                        retF = true;
                } else if (fromX == 2 && fromY == 5) {
                    if (toX == 0 && toY == 7 && pos.board.getCell(1, 6) == 0)
                        retF = true;
                    else if (toX == 4 && toY == 7 && pos.board.getCell(3, 6) == 0)
                        retF = true;
                } else if (fromX == 2 && fromY == 9) {
                    if (toX == 0 && toY == 7 && pos.board.getCell(1, 8) == 0)
                        retF = true;
                    else if (toX == 4 && toY == 7 && pos.board.getCell(3, 8) == 0)
                        retF = true;
                } else if (fromX == 4 && fromY == 7) {
                    if (toX == 2 && toY == 5 && pos.board.getCell(3, 6) == 0)
                        retF = true;
                    else if (toX == 2 && toY == 9 && pos.board.getCell(3, 8) == 0)
                        retF = true;
                    else if (toX == 6 && toY == 9 && pos.board.getCell(5, 8) == 0)
                        retF = true;
                    else if (toX == 6 && toY == 5 && pos.board.getCell(5, 6) == 0)
                        retF = true;
                } else if (fromX == 6 && fromY == 9) {
                    if (toX == 8 && toY == 7 && pos.board.getCell(7, 8) == 0)
                        retF = true;
                    else if (toX == 4 && toY == 7 && pos.board.getCell(5, 8) == 0)
                        retF = true;
                } else if (fromX == 8 && fromY == 7) {
                    if (toX == 6 && toY == 9 && pos.board.getCell(7, 8) == 0)
                        retF = true;
                    else if (toX == 6 && toY == 5 && pos.board.getCell(7, 6) == 0)
                        retF = true;
                } else if (fromX == 6 && fromY == 5) {
                    if (toX == 8 && toY == 7 && pos.board.getCell(7, 6) == 0)
                        retF = true;
                    else if (toX == 4 && toY == 7 && pos.board.getCell(5, 6) == 0)
                        retF = true;
                }
                break;
            // 红兵
            case 15:
                // Code 15 starts on row 6 and advances toward smaller y. Above row 4 it may only
                // step one square, to y-1. On row 4 or less it may also step sideways, but never
                // toward larger y.
                if (fromY > 4) {
                    if (stepX != 0 || stepY != -1)
                        break;
                    if (dy > 1)
                        break;
                } else {
                    if (stepY == 1)
                        break;
                    if (dx > 1 || dy > 1)
                        break;
                }
                if (dx == 1 && dy == 1){
                    break;
                }
                retF = true;
                break;
        }

        // 走后两将不能在同一列上直接照面
        if (retF) {
            // The facing-generals test works on a copy with the move applied, so pos stays as
            // given.
            Position after = new Position();
            after.copyFrom(pos);
            after.setCell(fromX, fromY, 0);
            after.setCell(toX, toY, qizi);

            int redX = -1;
            int redY = -1;
            // Code 9 is searched in x 3 to 5 and y 9 down to 7. The break leaves only the y loop,
            // and the x loop keeps scanning.
            for (int i = 3; i < 6; i++)
                for (int j = 9; j > 6; j--)
                    if (after.board.getCell(i, j) == 9) {
                        redX = i;
                        redY = j;
                        break;
                    }
            // If no 9 is found in the palace, the facing test is skipped and retF stands.
            if (redY != -1) {
                int blackX = -1;
                int blackY = -1;
                for (int i = 3; i < 6; i++)
                    for (int j = 0; j < 3; j++)
                        if (after.board.getCell(i, j) == 1) {
                            blackX = i;
                            blackY = j;
                            break;
                        }
                // A black general that is not found leaves blackX at -1, which never equals a
                // palace x.
                if (redX == blackX) {
                    // In the same column, the move is refused unless some square strictly between
                    // the generals is occupied. Example: generals on (4,0) and (4,9) with a piece
                    // on (4,3) keep retF true; with that column empty, the move is refused.
                    retF = false;
                    for (int i = blackY + 1; i < redY; i++) {
                        if (after.board.getCell(redX, i) != 0) {
                            retF=true; // 两将之间有棋子隔开
                            break;
                        }
                    }
                }
            }
        }
        return retF;

    }

    // ==================== 查询方法 ====================

    /**
     * 判断指定方的将/帅是否被对方兵卒、车、炮、马将军。
     *
     * @param pos     局面
     * @param bside   被将的一方（0=棋子1所在方，1=棋子9所在方）
     * @return        true=被将，false=未被将或找不到将
     */
    public boolean isGeneralAttacked(Position pos, int bside) {
        int faceX = -1;
        int faceY = -1;
        // The general is searched only inside its palace: code 1 in y 0 to 2 for bside 0, and code
        // 9 in y 7 to 9 for bside 1.
        if (bside == 0) {
            for (int i = 3; i < 6; i++)
                for (int j = 0; j < 3; j++)
                    if (pos.board.getCell(i, j) == 1) {
                        faceX = i;
                        faceY = j;
                        break;
                    }
        } else {
            for (int i = 3; i < 6; i++)
                for (int j = 9; j > 6; j--)
                    if (pos.board.getCell(i, j) == 9) {
                        faceX = i;
                        faceY = j;
                        break;
                    }
        }
        // A general that is not found inside its palace counts as not attacked.
        if (faceX == -1)
            return false;

        // 判断：是否被兵/卒将军
        for (int i = -1; i < 2; i = i + 2) {
            // The side squares are tested for either pawn code, 15 or 7. Palace x runs 3 to 5, so
            // faceX±1 stays within columns 2 to 6.
            if (pos.board.getCell(faceX + i, faceY) == 15
                    || pos.board.getCell(faceX + i, faceY) == 7)
                return true;
        }
        // faceY+1-2*bside is the square toward the opponent: faceY+1 for bside 0 and faceY-1 for
        // bside 1.
        if (pos.board.getCell(faceX, faceY + 1 - 2 * bside) == 15
                || pos.board.getCell(faceX, faceY + 1 - 2 * bside) == 7)
            return true;

        // 判断：是否被对方车将军（四个方向上的第一个棋子）
        for (int i = faceX + 1; i < 9; i++) { // +X 方向
            int point = pos.board.getCell(i, faceY);
            if (point == 0)
                continue;
            // 5+8*(1-bside) is the attacker's rook code: 13 when bside is 0, and 5 when bside is
            // 1. Any other first piece on the ray blocks the line.
            if (point == 5 + (8 * (1 - bside)))
                return true;
            else
                break;
        }
        for (int i = faceX - 1; i >= 0; i--) { // -X 方向
            int point = pos.board.getCell(i, faceY);
            if (point == 0)
                continue;
            if (point == 5 + (8 * (1 - bside)))
                return true;
            else
                break;
        }
        for (int i = faceY + 1; i < 10; i++) { // +Y 方向
            int point = pos.board.getCell(faceX, i);
            if (point == 0)
                continue;
            if (point == 5 + (8 * (1 - bside)))
                return true;
            else
                break;
        }
        for (int i = faceY - 1; i >= 0; i--) { // -Y 方向
            int point = pos.board.getCell(faceX, i);
            if (point == 0)
                continue;
            if (point == 5 + (8 * (1 - bside)))
                return true;
            else
                break;
        }
        // 判断：是否被对方炮将军（四个方向上的第二个棋子）
        int count = 0;
        for (int i = faceX + 1; i < 9; i++) {
            int point = pos.board.getCell(i, faceY);
            if (point == 0)
                continue;
            // count stays 0 until the first piece, which is the screen. The next piece met is the
            // only one tested for the attacking cannon code, 14 for bside 0 or 6 for bside 1;
            // anything else ends the ray.
            if (count != 0) {
                if (point == 6 + (8 * (1 - bside)))
                    return true;
                else
                    break;
            }
            count++;
        }
        // count is reset so each direction counts its own screen.
        count = 0;
        for (int i = faceX - 1; i >= 0; i--) {
            int point = pos.board.getCell(i, faceY);
            if (point == 0)
                continue;
            if (count != 0) {
                if (point == 6 + (8 * (1 - bside)))
                    return true;
                else
                    break;
            }
            count++;
        }
        count = 0;
        for (int i = faceY + 1; i < 10; i++) {
            int point = pos.board.getCell(faceX, i);
            if (point == 0)
                continue;
            if (count != 0) {
                if (point == 6 + (8 * (1 - bside)))
                    return true;
                else
                    break;
            }
            count++;
        }
        count = 0;
        for (int i = faceY - 1; i >= 0; i--) {
            int point = pos.board.getCell(faceX, i);
            if (point == 0)
                continue;
            if (count != 0) {
                if (point == 6 + (8 * (1 - bside)))
                    return true;
                else
                    break;
            }
            count++;
        }

        // 判断：是否被对方马将军（马腿须为空）
        if (faceY - 2 >= 0) {
            if (pos.board.getCell(faceX - 1, faceY - 1) == 0) {
                int point = pos.board.getCell(faceX - 1, faceY - 2);
                if ((point != 0) && (point == 4 + (8 * (1 - bside))))
                    return true;
            }
            if (pos.board.getCell(faceX + 1, faceY - 1) == 0) {
                int point = pos.board.getCell(faceX + 1, faceY - 2);
                if ((point != 0) && (point == 4 + (8 * (1 - bside))))
                    return true;
            }
        }
        // This guard keeps row faceY-1 on the board for both the leg and the horses at (faceX±2,
        // faceY-1).
        if (faceY - 1 >= 0) {

            if (pos.board.getCell(faceX - 1, faceY - 1) == 0) {
                int point = pos.board.getCell(faceX - 2, faceY - 1);
                if ((point != 0) && (point == 4 + (8 * (1 - bside))))
                    return true;
            }
            if (pos.board.getCell(faceX + 1, faceY - 1) == 0) {
                int point = pos.board.getCell(faceX + 2, faceY - 1);
                if ((point != 0) && (point == 4 + (8 * (1 - bside))))
                    return true;
            }
        }
        // This mirrors the previous block downward: the legs are at (faceX±1, faceY+1), and the
        // horses at (faceX±2, faceY+1).
        if (faceY + 1 < 10) {
            if (pos.board.getCell(faceX - 1, faceY + 1) == 0) {
                int point = pos.board.getCell(faceX - 2, faceY + 1);
                if ((point != 0) && (point == 4 + (8 * (1 - bside))))
                    return true;
            }
            if (pos.board.getCell(faceX + 1, faceY + 1) == 0) {
                int point = pos.board.getCell(faceX + 2, faceY + 1);
                if ((point != 0) && (point == 4 + (8 * (1 - bside))))
                    return true;
            }
        }
        // Horses two rows below the general need the same legs at (faceX±1, faceY+1), which are
        // checked again here.
        if (faceY + 2 < 10) {
            if (pos.board.getCell(faceX - 1, faceY + 1) == 0) {
                int point = pos.board.getCell(faceX - 1, faceY + 2);
                if ((point != 0) && (point == 4 + (8 * (1 - bside))))
                    return true;
            }
            if (pos.board.getCell(faceX + 1, faceY + 1) == 0) {
                int point = pos.board.getCell(faceX + 1, faceY + 2);
                if ((point != 0) && (point == 4 + (8 * (1 - bside))))
                    return true;
            }
        }

        // Pawns, rooks, cannons and horses are the attackers tested here. The facing-generals rule
        // is enforced by isLegalMove.
        return false;
    }

    // ==================== 内部状态管理 ====================

    /**
     * 外部模块获取当前局面的整体 board 数据。
     *
     * @param x           未使用
     * @param y           未使用
     * @return            当前局面的 board
     */
    public Board getBoard(int x, int y) {
        // Both parameters are ignored. The returned Board is the object held by the current
        // position, so changes made through it reach the stored history.
        return positions[moveIndex][lastMover].board;
    }

    /**
     * 外部模块获取当前局面中指定方将所在的 x 坐标
     *
     * @param side        0=查找棋子1，其他=查找棋子9
     * @return            将的 x 坐标，找不到时为 -1
     */
    public int findGeneralColumn(int side) {
        int column = -1;
        // This reads the current cell, which is the last stored move or the cell that
        // setCurrentPosition points to.
        Board pos = positions[moveIndex][lastMover].board;

        if (side == 0) {
            // The labeled break leaves both loops at the first match. Any side other than 0
            // searches for code 9 in rows 7 to 9.
            end: for (int i = 3; i < 6; i++)
                for (int j = 0; j < 3; j++)
                    if (pos.getCell(i, j) == 1) {
                        column = i;
                        break end;
                    }
        } else {
            end: for (int i = 3; i < 6; i++)
                for (int j = 7; j < 10; j++)
                    if (pos.getCell(i, j) == 9) {
                        column = i;
                        break end;
                    }
        }
        return column;
    }

    /**
     * 外部模块通过此方法设置当前局面的索引。
     *
     * @param moveIndex   登记回合号
     * @param lastMover  走子方
     */
    public void setCurrentPosition(int moveIndex, int lastMover) {
        // No bounds or null check is made. trymove and countRepetition read
        // positions[moveIndex][lastMover], so that cell must already hold a Position.
        this.moveIndex = moveIndex;
        // After moving back in the history, the next side-1 move through commitMove or
        // recordCurrentMove replaces row moveIndex+1 with new Position objects. Later history
        // stored in that row is dropped.
        this.lastMover = lastMover;
    }

}
