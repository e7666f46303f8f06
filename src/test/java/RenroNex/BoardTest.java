/*
 * Plays whole games between the client's board screen and a Peer that speaks the protocol on its
 * own connection. The tests assert on the lines the peer receives and on the board's fields. match
 * seats both players at a fresh table and waits until both sides are ready. startAsRed then agrees
 * to the default times, so a game runs with the client as red. Taps go to fixed screen
 * coordinates, and tapSquare maps board squares to pixels, mirroring them when the client is
 * black.
 */
package RenroNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** The board, and a reconnect during a game: the client against a second player speaking the protocol. */
public class BoardTest extends Harness {

    /**
     * Static because JUnit makes a new instance for each test method; each match takes the next
     * number, so no two tests in one run share a table.
     */
    static int nextTable = 10;

    ChessGameCanvas board;
    Peer peer;
    int table;

    /** Seats the client on side mySide and the peer on the other side of a fresh table. */
    void match(int mySide) throws Exception {
        start();
        peer = new Peer(user(), 3350);
        login(user());
        table = nextTable++;
        // The peer takes the opposite side first and waits for SitTable before the client books.
        // Matched tells the peer that both seats are filled.
        peer.send("Book " + table + " " + (1 - mySide));
        peer.send("SitDown " + table + " " + (1 - mySide));
        peer.expect("SitTable");
        client.sendMessage("Book", table + " " + mySide);
        client.sendMessage("SitDown", table + " " + mySide);
        peer.expect("Matched");
        waitFor(new Condition() {
            public boolean holds() {
                return client.boardScreen != null && current() instanceof javax.microedition.lcdui.Alert
                    && client.gameState == 3;
            }
        });
        board = client.boardScreen;
        // The peer sees each command the client sends with ed appended, here Beginned followed by
        // the client's side.
        assertEquals("Begin " + mySide, peer.expect("Beginned " + mySide).replace("Beginned", "Begin"));
        peer.send("Begin " + (1 - mySide));
        waitFor(new Condition() {
            public boolean holds() {
                return board.sideReady[0] && board.sideReady[1];
            }
        });
    }

    /** The red client proposes the default times and the peer agrees: the game starts on both. */
    void startAsRed() throws Exception {
        match(1);
        // Red gets the time form in mode 0, which is the proposal. OK sends the terms 20, 30, 1,
        // 1, and the peer's Agree starts the game with gameState 4.
        waitForTimeForm(0);
        client.commandAction(client.okCommand, client.timeSettingForm);
        assertEquals("SetTimeed 20" + SEP + "30" + SEP + "1" + SEP + "1" + SEP + " 1", peer.expect("SetTimeed"));
        peer.send("Agree SetTime 1");
        waitForAlert("[黑方]同意所设的时间");
        assertTrue(board.gameStarted);
        assertEquals(4, client.gameState);
        dismissAlert(board);
        paint(board);
    }

    /** Taps a board square (col, row) as the client sees it from its own side. */
    void tapSquare(int col, int row) {
        // Side 0 sees the board turned round, so both coordinates are mirrored on the 9 by 10
        // grid. Squares are 22 px with the grid 28 px down: red tapping (0, 9) hits (11, 237),
        // while black's (0, 9) becomes (8, 0) and hits (187, 39).
        if (board.mySide == 0) {
            col = 8 - col;
            row = 9 - row;
        }
        tap(board, col * 22 + 11, 28 + row * 22 + 11);
    }

    void move(int fromCol, int fromRow, int toCol, int toRow) {
        tapSquare(fromCol, fromRow);
        tapSquare(toCol, toRow);
    }

    void peerMoves(final String piece, int fx, int fy, final int tx, final int ty) throws Exception {
        peer.send("Move -" + SEP + piece + SEP + (board.mySide == 1 ? 0 : 1) + SEP + fx + SEP + fy + SEP + tx + SEP + ty
            + SEP + "1200000" + SEP + "0" + SEP);
        // Waiting for the piece to land and for the turn to come back keeps the client's next tap
        // from arriving while it is still the peer's move.
        waitFor(new Condition() {
            public boolean holds() {
                return board.board.getCell(tx, ty) == Integer.parseInt(piece) && board.turn == board.mySide;
            }
        });
    }

    @Test
    public void playAGameToTheCaptureOfTheGeneral() throws Exception {
        startAsRed();
        final long used = board.usedTime[1];
        waitFor(new Condition() {
            public boolean holds() {
                // Red's clock must already run before red's first move.
                return board.usedTime[1] > used + 900;
            }
        });
        // The first rook move is diagonal and is refused without a message, so the first Moved the
        // peer gets is the straight step from (0, 9) to (0, 8).
        move(0, 9, 1, 8);
        move(0, 9, 0, 8);
        String sent = peer.expect("Moved");
        assertTrue(sent, sent.startsWith("Moved -" + SEP + "13" + SEP + "1" + SEP + "0" + SEP + "9" + SEP + "0" + SEP + "8" + SEP));
        // Black's advisor leaves (3, 0) and its general steps onto it, so red's rook on (3, 8)
        // runs up the open file 3 and takes the general.
        peerMoves("2", 3, 0, 4, 1);
        move(0, 8, 3, 8);
        peer.expect("Moved -");
        peerMoves("1", 4, 0, 3, 0);
        move(3, 8, 3, 0);
        // In these tests the field after Moved or Move reads -, ~, 0, 1 or 2: 2 goes with a red
        // win, 1 with a black win and 0 with a draw.
        assertTrue(peer.expect("Moved").startsWith("Moved 2" + SEP + "13"));
        waitForAlert("红方胜");
        assertEquals("重来", board.startButton.text);
        // After the game the client is on side 0. The button at (200, 260) shows the restart
        // label, and tapping it sends Beginned 0.
        assertEquals(0, board.mySide);
        assertEquals(2, board.scores[board.mySide]);
        dismissAlert(board);
        tap(board, 200, 260);
        assertEquals("Beginned 0", peer.expect("Beginned 0"));
    }

    void waitForPrompt() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return client.promptForm != null && current() == client.promptForm;
            }
        });
    }

    void waitForTimeForm(final int mode) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return current() == client.timeSettingForm && client.timeSettingMode == mode;
            }
        });
    }

    @Test
    public void blackRefusesTheTimesThenProposesAndLaterAccepts() throws Exception {
        match(0);
        String times = "10" + SEP + "20" + SEP + "2" + SEP + "3" + SEP;
        peer.send("SetTime " + times + " 1");
        waitForTimeForm(1);
        assertEquals("10", client.timeFields[0].getString());
        client.commandAction(client.refuseCommand, client.timeSettingForm);
        assertEquals("DisAgreeed SetTime 1", peer.expect("DisAgreeed"));
        waitForTimeForm(0);
        client.commandAction(client.okCommand, client.timeSettingForm);
        assertEquals("SetTimeed " + times + " 0", peer.expect("SetTimeed"));
        peer.send("DisAgree SetTime 0");
        waitForAlert("[红方]不同意所设的时间");
        peer.send("SetTime " + times + " 1");
        waitForTimeForm(1);
        client.commandAction(client.okCommand, client.timeSettingForm);
        assertEquals("Agreeed SetTime 1", peer.expect("Agreeed"));
        assertTrue(board.gameStarted);
        assertEquals(10 * 60 * 1000, board.timeLimits[0]);
        assertEquals(3, board.moveLimits[1]);
    }

    @Test
    public void drawOfferRefusedThenAgreedOnBothBoards() throws Exception {
        startAsRed();
        move(7, 7, 4, 7);
        peer.expect("Moved");
        // Going by what each tap sends, (150, 10) is draw, (200, 10) take back, (90, 10) give up
        // and (30, 10) leave.
        tap(board, 150, 10);
        assertEquals("Drawed 1", peer.expect("Drawed"));
        peer.send("DisAgree Draw 1");
        waitForAlert("[黑方]不同意和棋");
        dismissAlert(board);
        peerMoves("4", 1, 0, 2, 2);
        tap(board, 150, 10);
        peer.expect("Drawed 1");
        peer.send("Agree Draw 1");
        waitForAlert("和棋");
        assertFalse(board.gameStarted);
        assertEquals(1, board.scores[0]);
        assertEquals(1, board.scores[1]);
    }

    @Test
    public void takeBackRefusedThenAgreedMovesTheBoardBack() throws Exception {
        startAsRed();
        move(7, 7, 4, 7);
        peer.expect("Moved");
        peerMoves("4", 1, 0, 2, 2);
        tap(board, 200, 10);
        assertEquals("Regreted 1!0", peer.expect("Regreted"));
        peer.send("DisAgree Regret 1");
        waitForAlert("[黑方]不同意悔棋");
        dismissAlert(board);
        move(1, 9, 2, 7);
        peer.expect("Moved");
        peerMoves("5", 0, 0, 0, 1);
        tap(board, 200, 10);
        assertEquals("Regreted 1!2", peer.expect("Regreted"));
        peer.send("Agree Regret 1!2");
        waitFor(new Condition() {
            public boolean holds() {
                // The agreed take back undoes the last move of each side: red's horse returns to
                // (1, 9) and black's rook to (0, 0). Black's earlier horse stays on (2, 2), and
                // red is to move.
                return board.board.getCell(1, 9) == 12 && board.board.getCell(2, 7) == 0;
            }
        });
        assertEquals(5, board.board.getCell(0, 0));
        assertEquals(4, board.board.getCell(2, 2));
        assertEquals(1, board.turn);
        assertTrue(board.regretButton.enabled);
    }

    @Test
    public void giveUpThenTheNextGameIsLostOnTime() throws Exception {
        startAsRed();
        tap(board, 90, 10);
        assertEquals("GiveUped 1", peer.expect("GiveUped"));
        waitForAlert("黑方胜");
        dismissAlert(board);
        // The client now plays side 0, so the peer, as red, makes the first move.
        tap(board, 200, 260);
        peer.expect("Beginned 0");
        peer.send("Begin 1");
        waitFor(new Condition() {
            public boolean holds() {
                return board.gameStarted;
            }
        });
        peerMoves("14", 7, 7, 4, 7);
        // Leaves black 1500 ms on its clock; when that runs out, the client itself reports
        // OverTimeed 0.
        board.timeLeft[0] = board.usedTime[0] + 1500;
        assertEquals("OverTimeed 0", peer.expect("OverTimeed"));
        waitForAlert("[黑方]超时被判负");
        assertFalse(board.gameStarted);
    }

    @Test
    public void leavingARunningGameAsksFirstAndTheOpponentSeesTableOver() throws Exception {
        startAsRed();
        tap(board, 30, 10);
        waitForScreen(client.promptForm);
        assertEquals("逃跑罚分,退出吗？", client.promptField.getString());
        // Agreeing sends TableOver, and the peer is told to clear the table before the client
        // lands unseated on the table view.
        client.commandAction(client.agreeCommand, client.promptForm);
        assertEquals("TableOver 1", peer.expect("TableOver"));
        peer.expect("ClearTable " + table);
        waitForScreen(client.gameScreen);
        waitFor(new Condition() {
            public boolean holds() {
                return client.gameScreen.sittingSeat == -1 && client.gameState == 0;
            }
        });
    }

    @Test
    public void theOpponentLeavingEndsTheGameAndReturnsToTheTables() throws Exception {
        startAsRed();
        peer.send("Quit 0 4");
        waitForAlert(peer.name + "退出，游戏结束");
        assertEquals(1, client.screenState);
        assertEquals(0, client.gameState);
    }

    @Test
    public void chatReachesBothPlayers() throws Exception {
        match(1);
        // (150, 260) opens chat, (90, 260) the record view and (30, 260) the time terms in mode 2.
        tap(board, 150, 260);
        waitForScreen(client.chatForm);
        client.chatInputField.setString("你好");
        client.commandAction(client.chatSendCommand, client.chatForm);
        assertEquals("TableChatted " + client.userName + ": 你好", peer.expect("TableChatted"));
        peer.send("TableChat " + peer.name + ": hi");
        waitFor(new Condition() {
            public boolean holds() {
                String log = client.chatLogField.getString();
                return log.indexOf("你好") >= 0 && log.indexOf(peer.name + ": hi") >= 0;
            }
        });
    }

    @Test
    public void viewShowsScoresAndTimeShowsTheTerms() throws Exception {
        startAsRed();
        tap(board, 90, 260);
        waitForScreen(client.recordScreen);
        assertTrue(client.recordScreen.game == board);
        client.commandAction(client.recordOkCommand, client.recordScreen);
        waitForScreen(board);
        tap(board, 30, 260);
        waitForTimeForm(2);
        assertEquals("本局时间约定:", client.timeSettingForm.getTitle());
        assertEquals("20", client.timeFields[0].getString());
        assertEquals("30", client.timeFields[1].getString());
    }

    @Test
    public void watchingAGameShowsTheMovesSoFarAndFollowsLaterOnes() throws Exception {
        Peer red = new Peer(user(), 3350);
        final Peer black = new Peer(user(), 3350);
        // Two peers fill table 4 and play one red move before the client logs in, so watching must
        // show the moves made so far.
        red.send("Book 4 1");
        red.send("SitDown 4 1");
        black.send("Book 4 0");
        black.send("SitDown 4 0");
        red.expect("Matched");
        red.send("Begin 1");
        black.send("Begin 0");
        red.send("Move -" + SEP + "14" + SEP + "1" + SEP + "7" + SEP + "7" + SEP + "4" + SEP + "7" + SEP + "1200000" + SEP + "0" + SEP);
        black.expect("Moved");
        start();
        GameCanvas tables = login(user());
        paint(tables);
        // Tapping the table opens its menu; index 5 is the watch line, hit 70 px in and five line
        // heights down.
        tap(tables, 25, 31 + 54 * 2 + 25);
        paint(tables);
        assertEquals("   观  棋", tables.menu.content[5]);
        tap(tables, tables.menu.x + 70, tables.menu.y + 5 * tables.menu.lineHeight + 2);
        waitFor(new Condition() {
            public boolean holds() {
                return client.boardScreen != null && client.gameState == 1 && client.boardScreen.gameStarted
                    && client.boardScreen.board.getCell(4, 7) == 14;
            }
        });
        black.send("Move -" + SEP + "4" + SEP + "0" + SEP + "1" + SEP + "0" + SEP + "2" + SEP + "2" + SEP + "1200000" + SEP + "0" + SEP);
        waitFor(new Condition() {
            public boolean holds() {
                return client.boardScreen.board.getCell(2, 2) == 4;
            }
        });
    }

    @Test
    public void aDroppedOpponentShowsTheMarkAndLeavingThenCostsNoPrompt() throws Exception {
        startAsRed();
        // Closing the peer's socket raises the dropped mark. A new Peer with the same name is sent
        // Continue, and the mark clears.
        peer.close();
        waitFor(new Condition() {
            public boolean holds() {
                return board.showBreakTop;
            }
        });
        Peer back = new Peer(peer.name, 3350);
        back.expect("Continue");
        waitFor(new Condition() {
            public boolean holds() {
                return !board.showBreakTop;
            }
        });
        back.close();
        waitFor(new Condition() {
            public boolean holds() {
                return board.showBreakTop;
            }
        });
        // With the opponent dropped, leave goes straight to the table view with no prompt.
        tap(board, 30, 10);
        waitForScreen(client.gameScreen);
    }

    @Test
    public void reconnectReturnsToTheRunningGame() throws Exception {
        startAsRed();
        move(7, 7, 4, 7);
        peer.expect("Moved");
        // Drops the client's own connection mid-game. Once inGameFlag is on, the peer is told to
        // remove the client as an observer and the board shows an alert.
        SocketSender.closeConnection();
        waitFor(new Condition() {
            public boolean holds() {
                return client.inGameFlag;
            }
        });
        peer.expect("RemoveObserver " + client.userName);
        waitForAlert("与服务器失去连接");
        dismissAlert(board);
        paint(board);
        // (210, 135) is the resume tap. The board comes back with the earlier move on (4, 7) and
        // black to move.
        tap(board, 210, 135);
        assertEquals("Resumed 1", peer.expect("Resumed"));
        waitFor(new Condition() {
            public boolean holds() {
                return current() == board && board.gameStarted && board.board.getCell(4, 7) == 14 && board.turn == 0;
            }
        });
        assertEquals(4, client.gameState);
        // The board's clock, restarted on the way back, charges the side to move once, not twice.
        long used = board.usedTime[0];
        // A clock charged twice would add about 10 s over this 5 s sleep; the bound allows the
        // elapsed time plus 2000 ms.
        long since = System.currentTimeMillis();
        Thread.sleep(5000);
        used = board.usedTime[0] - used;
        assertTrue(used + " ms", used < System.currentTimeMillis() - since + 2000);
    }

    @Test
    public void theOpponentsRequestsAreAnsweredFromThePrompt() throws Exception {
        startAsRed();
        move(7, 7, 4, 7);
        peer.expect("Moved");
        peerMoves("4", 1, 0, 2, 2);
        peer.send("Regret 0!1");
        waitForPrompt();
        assertEquals("黑方要悔棋,您同意吗?", client.promptField.getString());
        client.commandAction(client.disagreeCommand, client.promptForm);
        assertEquals("DisAgreeed Regret 0", peer.expect("DisAgreeed"));
        waitForScreen(board);
        peer.send("Regret 0!1");
        waitForPrompt();
        client.commandAction(client.agreeCommand, client.promptForm);
        assertEquals("Agreeed Regret 0!1", peer.expect("Agreeed"));
        waitForScreen(board);
        // Agreeing to the take back removes black's horse from (2, 2) and gives black the move
        // again.
        assertEquals(0, board.board.getCell(2, 2));
        assertEquals(0, board.turn);
        peer.send("Draw 0");
        waitForPrompt();
        assertEquals("黑方提和,您同意吗?", client.promptField.getString());
        client.commandAction(client.agreeCommand, client.promptForm);
        assertEquals("Agreeed Draw 0", peer.expect("Agreeed"));
        waitForAlert("和棋");
    }

    @Test
    public void repeatedCheckWarnsAtThreeAndLosesPastThree() throws Exception {
        startAsRed();
        Board b = new Board();
        b.setCell(0, 1, 13);
        b.setCell(4, 0, 1);
        b.setCell(5, 9, 9);
        // The starting position and the shown board both get the bare position: red's rook on (0,
        // 1), black's general on (4, 0) and red's on (5, 9).
        board.game.positions[0][0].board.copyFrom(b);
        board.board.copyFrom(b);
        for (int k = 1; k <= 9; k++) {
            // The rook swings between rows 1 and 0, and black's general follows between (4, 0) and
            // (4, 1), so every red move checks. Index 6, just after "Moved ", reads - for k from 1
            // to 6, ~ at 7 and 8 with the warning at 7, and 1 at 9.
            int from = k % 2 == 1 ? 1 : 0;
            move(0, from, 0, 1 - from);
            String sent = peer.expect("Moved");
            assertEquals(k == 9 ? "1" : k >= 7 ? "~" : "-", sent.substring(6, 7));
            if (k == 7) {
                waitForAlert("红方常将,必须变着!");
                dismissAlert(board);
            }
            if (k < 9) peerMoves("1", 4, 1 - from, 4, from);
        }
        waitForAlert("黑方胜");
        // The receiving board names the side that checked, not its own.
        closeClient();
        // In a second game the client is black, and a ~ move from red still makes its board warn
        // red.
        match(0);
        peer.send("SetTime 20" + SEP + "30" + SEP + "1" + SEP + "1" + SEP + " 1");
        waitForTimeForm(1);
        client.commandAction(client.okCommand, client.timeSettingForm);
        peer.send("Move ~" + SEP + "13" + SEP + "1" + SEP + "0" + SEP + "9" + SEP + "0" + SEP + "8" + SEP + "1200000" + SEP + "0" + SEP);
        waitForAlert("红方常将,必须变着!");
    }

    @Test
    public void sixtyMovesWithoutACaptureDraw() throws Exception {
        startAsRed();
        // The next quiet move is the sixtieth; it goes out with result 0 and ends as a draw.
        board.idleMoves = 59;
        move(7, 7, 4, 7);
        assertTrue(peer.expect("Moved").startsWith("Moved 0" + SEP));
        waitForAlert("和棋");
    }

    @Test
    public void theOpponentsWinningMoveEndsTheGameOnThisBoard() throws Exception {
        startAsRed();
        move(7, 7, 4, 7);
        peer.expect("Moved");
        // The result 1 in the first field ends the game on this board: black's score becomes 2,
        // and the client's side is 0 afterwards.
        peer.send("Move 1" + SEP + "6" + SEP + "0" + SEP + "1" + SEP + "2" + SEP + "1" + SEP + "9" + SEP + "1200000" + SEP + "0" + SEP);
        waitForAlert("黑方胜");
        assertFalse(board.gameStarted);
        assertEquals(2, board.scores[1]);
        assertEquals(0, board.mySide);
    }
}
