/*
 * Reads UTF messages from the game server on its own thread and dispatches each one by its leading
 * command word to CChessClient, its gameScreen (tables and seats) and its boardScreen (the current
 * game). Each message is split at its first space into a command and a payload, and most payloads
 * are split further with TextUtil.split. The loop ends when stopped is set, on ERRLOGIN or Bye, or
 * on any exception. closeStreams then drops the streams and clears client.socketWorker. errNotice
 * decides whether failures raise alerts.
 */
package RenroNex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.StreamConnection;

public class ServerReader extends Thread {

    StreamConnection connection;

    InputStream inputStream;

    DataInputStream dataInput;

    /**
     * Holds the argument text of the most recent message, everything after its first space.
     */
    String payload;

    String delimiter;

    CChessClient client;

    /**
     * Checked only before each read, so setting it ends the loop only after the current blocking
     * read returns.
     */
    boolean stopped = false;

    /**
     * When false, read failures and lost connections end the thread without any alert.
     */
    boolean errNotice = true;

    public ServerReader(CChessClient client, StreamConnection conn) {

        this.client = client;

        this.connection = conn;

        delimiter = String.valueOf((char) 1);

    }

    /**
     * Alerts on a failed read and then rethrows, so the exception reaches run's outer handler,
     * which alerts a second time when errNotice is set.
     */
    private String readMessage() throws IOException {

        String message = null;

        try {

            message = dataInput.readUTF();

        } catch (IOException e) {

            if (errNotice) {

                client.showAlert("\r\n\r\n 连接已断，请退出重进！");

            }

            throw e;

        }

        return message;

    }

    public void run() {

        // loginIndex is 0 throughout run, so each Logined message builds loginText afresh.
        int loginIndex = 0;

        String loginText = "";

        try {

            // If the input stream can't be opened, the pending connect is cancelled, the user is
            // alerted and run returns before the loop, without setting inGameFlag.
            inputStream = connection.openInputStream();

            dataInput = new DataInputStream(inputStream);

        } catch (Exception e) {

            client.cancelConnecting();

            client.showAlert("\r\n\r\n\r\n   无法连接服务器！");

            closeStreams();

            return;

        }

        try {

            while (!stopped) {

                String message = readMessage();

                if (message == null)

                    continue;

                // Messages with no space, or with a space in first position, are skipped.
                int space = message.indexOf(' ');

                if (space <= 0)

                    continue;

                // command word first, its arguments after the first space
                String command = message.substring(0, space);

                payload = message.substring(space + 1);

                if (command.equals("Moved")) {

                    // Moved carries nine fields, passed in order to applyRemoteMove; with fewer
                    // fields the indexing throws, and the outer handler ends the loop.
                    String moveParts[] = TextUtil.split(payload, 1);

                    client.boardScreen.applyRemoteMove(

                        moveParts[0], moveParts[1], moveParts[2], moveParts[3], moveParts[4], moveParts[5], moveParts[6], moveParts[7], moveParts[8], true);

                } else if (command.startsWith("Logined")) {

                    String loginParts[] = TextUtil.split(payload, 1);

                    try {

                        // Errors from setServerInfo are swallowed so that the game view still
                        // opens.
                        client.setServerInfo(loginParts);

                    } catch (Exception e) {

                    }

                    client.showGameView(false);

                    try {

                        if (loginIndex == 0)

                            loginText = "";

                        // compareTo is lexicographic, so the upgrade notice appears when the
                        // server version string sorts after the fixed one.
                        if (client.serverVersion.compareTo("1.35") > 0)

                            loginText = loginText + "\r\n" + "本软件已有升级版本了，请下载！";

                        loginText = loginText + "\r\n";

                        // With at least two login fields, the last one is appended as server text;
                        // e.g. fields a, b, msg give a line break followed by msg.
                        if (loginParts != null && loginParts.length > 1)

                            loginText = loginText + loginParts[loginParts.length - 1];

                        // No alert is shown when nothing beyond the bare line break was added.
                        if (loginIndex != 0 || !loginText.equals("\r\n"))

                            client.showAlert(loginText);

                        // Settings are saved when registerTime is still -1.
                        if (client.registerTime == -1L)

                            client.saveSettings();

                    } catch (Exception e) {

                    }

                } else if (command.equals("ERRLOGIN")) {

                    client.showAlert(payload);

                    // A login rejection leaves the loop, so the streams are closed and the thread
                    // ends.
                    break;

                } else if (command.equals("UR")) {

                    addPlayer(payload);

                } else if (command.equals("EUR")) {

                    try {

                        client.gameScreen.redrawAndRepaint(false);

                    } catch (Exception e) {

                    }

                } else if (command.equals("MST")) {

                    try {

                        String cellParts[] = TextUtil.split(payload, 1);

                        if (cellParts != null && cellParts.length > 1) {

                            int index = 0;

                            // The payload holds table/seat pairs; e.g. fields 3,1,5,0 set
                            // counts[1] of table 3 and counts[0] of table 5 to 2, pairs with a
                            // negative value are skipped, and an odd trailing field is ignored.
                            int pairCount = cellParts.length / 2;

                            for (int pair = 0; pair < pairCount; pair++) {

                                int table = Integer.parseInt(cellParts[index++]);

                                int seat = Integer.parseInt(cellParts[index++]);

                                if (table >= 0 && seat >= 0)

                                    client.gameScreen.cells[table].counts[seat] = 2;

                            }

                            // The screen is redrawn once, after all pairs are applied.
                            if (pairCount > 0)

                                client.gameScreen.redrawAndRepaint(false);

                        }

                    } catch (Exception e) {

                    }

                } else if (command.equals("Booked")) {

                    try {

                        String seatParts[] = TextUtil.split(payload, 1);

                        // Booked and SitTable both go through updateSeat and differ only in the
                        // mode argument, 0 or 1.
                        client.gameScreen.updateSeat(seatParts, 0);

                    } catch (Exception e) {

                    }

                } else if (command.equals("SitTable")) {

                    try {

                        String seatParts[] = TextUtil.split(payload, 1);

                        client.gameScreen.updateSeat(seatParts, 1);

                    } catch (Exception e) {

                    }

                } else if (command.equals("LeftTable")) {

                    try {

                        String seatParts[] = TextUtil.split(payload, 1);

                        client.gameScreen.removeSeat(seatParts);

                    } catch (Exception e) {

                    }

                } else if (command.equals("ClearTable")) {

                    try {

                        int table = Integer.parseInt(payload);

                        client.gameScreen.clearSeat(table);

                    } catch (Exception e) {

                    }

                } else if (command.equals("Matched")) {

                    // gameState is 3 for a matched game, 1 while watching and 4 for a resumed
                    // game; PlayerInfoPopup resets it to 0 after leaving a seat.
                    client.gameState = 3;

                    client.startBoard(payload, false);

                } else if (command.equals("OnLook") || command.equals("Continue")) {

                    if (command.equals("OnLook")) {

                        client.gameState = 1;

                        client.gameScreen.sittingSeat = -1;

                    } else

                        client.gameState = 4;

                    client.startBoard(payload, true);

                    // OnLook and Continue are followed by a second message holding the board
                    // state, read here directly rather than through the dispatch; the flag is true
                    // only for Continue.
                    String prompt = readMessage();

                    client.boardScreen.applyState(prompt, client.gameState == 4);

                } else if (command.equals("Beginned")) {

                    int side = Integer.parseInt(payload);

                    client.boardScreen.setSideReady(side, true);

                } else if (command.startsWith("Join")) {

                    try {

                        // Join's own payload is ignored, and the player record is taken from the
                        // next message.
                        addPlayer(readMessage());

                    } catch (Exception e) {

                    }

                } else if (command.equals("Left")) {

                    try {

                        client.roomTable.remove(payload);

                    } catch (Exception e) {

                    }

                } else if (command.equals("SetTimeed")) {

                    // The payload is the time fields, one space, then an integer spare; a payload
                    // with no space throws and ends the loop.
                    int split = payload.indexOf(" ");

                    String times = payload.substring(0, split);

                    client.boardScreen.spare = Integer.parseInt(payload.substring(split + 1));

                    client.boardScreen.parseTimeConfig(TextUtil.split(times, 1));

                    client.showTimeSettings(1);

                } else if (command.equals("Drawed") || command.equals("Regreted")) {

                    String requestArgs = payload;

                    String regretMoves = "";

                    // A Regreted payload carries the request arguments and the moves, separated by
                    // '!'.
                    if (command.equals("Regreted")) {

                        int mark = payload.indexOf('!');

                        requestArgs = payload.substring(0, mark);

                        regretMoves = payload.substring(mark + 1);

                    }

                    client.showPrompt(command, requestArgs, regretMoves);

                } else if (command.equals("OverTimeed")) {

                    int side = Integer.parseInt(payload);

                    // endGame receives 2 - side, e.g. side 1 passes 1 and side 0 passes 2, while
                    // an agreed draw passes 0.
                    client.boardScreen.endGame(2 - side);

                    String sideText = sideName(side);

                    client.showAlert("\r\n\r\n\r\n  [" + sideText + "]超时被判负！");

                } else if (command.equals("GiveUped")) {

                    int side = Integer.parseInt(payload);

                    String sideText = sideName(side);

                    client.boardScreen.endGame(2 - side);

                    client.showAlert("\r\n\r\n\r\n  [" + sideText + "]认输了！");

                } else if (command.equals("Agreeed") || command.startsWith("DisAgreeed")) {

                    // The payload is a subject word, a space and a side number; for an agreed
                    // Regret the side text also carries '!' followed by the moves, which are split
                    // off before the side is read.
                    int split = payload.indexOf(" ");

                    String subject = payload.substring(0, split);

                    String sideText = payload.substring(split + 1);

                    String regretMoves = "";

                    boolean showNotice = true;

                    if (subject.equals("Regret") && command.equals("Agreeed")) {

                        int mark = sideText.indexOf('!');

                        regretMoves = sideText.substring(mark + 1);

                        sideText = sideText.substring(0, mark);

                    }

                    // The notice names the side opposite to the payload's number:
                    // oppositeSideName(0) returns what sideName(1) returns, and vice versa.
                    String sideLabel = "[" + oppositeSideName(sideText) + "]";

                    String notice;

                    if (command.startsWith("Agreeed"))

                        notice = sideLabel + "同意";

                    else

                        notice = sideLabel + "不同意";

                    if (subject.equals("SetTime"))

                        notice = notice + "所设的时间。";

                    else if (subject.equals("Draw"))

                        notice = notice + "和棋！";

                    else if (subject.equals("Regret")) {

                        notice = notice + "悔棋！";

                        // The regret button is re-enabled only when gameState is above 1, so not
                        // while watching or after leaving a seat.
                        if (client.gameState > 1 && command.equals("Agreeed")) {

                            client.boardScreen.regretButton.enabled = true;

                            client.boardScreen.regretButton.flush();

                        }

                    }

                    if (command.startsWith("Agreeed")) {

                        if (subject.equals("Regret"))

                            client.boardScreen.applyOpponentMove(sideText, regretMoves);

                        else if (subject.equals("Draw")) {

                            // An agreed draw ends the game with result 0 and suppresses the
                            // notice.
                            showNotice = false;

                            client.boardScreen.endGame(0);

                        } else if (subject.equals("SetTime")) {

                            client.boardScreen.applyTimeConfig();

                            client.boardScreen.startGame();

                        }

                    }

                    if (showNotice)

                        client.showAlert("\r\n\r\n\r\n  " + notice);

                } else if (command.equals("TableOver")) {

                    client.endGame(payload);

                } else if (command.equals("Resumed")) {

                    // Resumed for this client's own side clears the bottom break marker only while
                    // watching; for any other side it clears the top marker, mirroring
                    // RemoveObserver.
                    if (Integer.parseInt(payload) == client.boardScreen.mySide) {

                        if (client.gameState == 1)

                            client.boardScreen.showBreakBottom = false;

                    } else {

                        client.boardScreen.showBreakTop = false;

                    }

                    client.boardScreen.repaint();

                } else if (command.equals("RemoveObserver")) {

                    // Sets the top marker when the departing name is the opponent's, or, while
                    // watching, the bottom marker for the watched player's name; the board
                    // repaints only if a marker changed.
                    boolean changed = false;

                    if (payload != null) {

                        if (payload.equals(client.boardScreen.sideNames[1 - client.boardScreen.mySide])) {

                            client.boardScreen.showBreakTop = true;

                            changed = true;

                        } else if (client.gameState == 1 && payload.equals(

                            client.boardScreen.sideNames[client.boardScreen.mySide])) {

                            client.boardScreen.showBreakBottom = true;

                            changed = true;

                        }

                        if (changed)

                            client.boardScreen.repaint();

                    }

                } else if (command.equals("Bye")) {

                    break;

                } else if (command.equals("TableChatted")) {

                    // Chat is appended only on screenState 2, with a board whose chat button is
                    // enabled.
                    if (client.screenState == 2 && client.boardScreen != null &&

                        client.boardScreen.chatButton.enabled)

                        client.appendChat(payload);

                } else if (command.equals("Pool")) {

                    // Pool is answered with Pooled and a single space as the payload.
                    client.sendMessage("Pooled", " ");

                } else if (command.equals("Status")) {

                    client.showAlert("\r\n\r\n" + payload);

                }

            }

        } catch (Exception e) {

            // Any exception in the loop, including parse errors from malformed payloads, ends the
            // thread here.
            if (errNotice)

                client.showAlert("\r\n\r\n  与服务器失去连接！请按\"重连\"按钮重新连接或退出重进！");

        }

        closeStreams();

        // Set on every exit that got past opening the stream, whether the loop ended normally or
        // by an exception.
        client.inGameFlag = true;

    }

    /**
     * Closes both streams, ignoring errors, then drops the references and clears
     * client.socketWorker; run calls it on both of its exit paths.
     */
    public void closeStreams() {

        try {

            if (inputStream != null)

                inputStream.close();

        } catch (Exception e) {

        }

        try {

            if (dataInput != null)

                dataInput.close();

        } catch (Exception e) {

        }

        inputStream = null;

        dataInput = null;

        connection = null;

        client.socketWorker = null;

    }

    /**
     * Expects exactly 8 fields: the name, the device type, four more values stored in UserInfo,
     * then a table and a seat, with table -1 meaning not seated. Robot maps to one display label,
     * any type other than PC maps to another, and PC stays as it is. Any failure silently drops
     * the record.
     */
    public void addPlayer(String s) {

        try {

            if (s != null) {

                String fields[] = TextUtil.split(s, 1);

                if (fields != null && fields.length == 8) {

                    if (fields[1].equals("Robot"))

                        fields[1] = "机器人";

                    else if (!fields[1].equals("PC"))

                        fields[1] = "手机";

                    UserInfo info = new UserInfo(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5]);

                    client.roomTable.put(fields[0], info);

                    if (!fields[6].equals("-1")) {

                        int table = Integer.parseInt(fields[6]);

                        int seat = Integer.parseInt(fields[7]);

                        client.gameScreen.cells[table].names[seat] = fields[0];

                    }

                }

            }

        } catch (Exception e) {

        }

    }

    public String sideNameOfText(String s) {

        return sideName(Integer.parseInt(s));

    }

    /**
     * Side 0 gets one name and any other number gets the other.
     */
    public String sideName(int i) {

        String name = "红方";

        if (i == 0)

            name = "黑方";

        return name;

    }

    public String oppositeSideName(String s) {

        String name = "黑方";

        if (Integer.parseInt(s) == 0)

            name = "红方";

        return name;

    }

}
