/*
 * Checks edge cases below the screens: TextUtil.split, IntCodec, MenuItem.init, the list parsers,
 * seat bookkeeping and scrolling on the table view, a board's time terms and the chat log. Methods
 * are called directly, and the tests wait only where a refusal comes as an alert.
 */
package RenroNex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The branches under the screens: lists, text fields, seats, scrolling, time terms and chat lines. */
public class BranchesTest extends Harness {

    @Test
    public void splitKeepsOnlyFieldsThatEndInTheSeparator() {
        // Only text followed by a separator counts as a field, so c is dropped; null, empty or
        // separator-free input gives an empty array.
        assertArrayEquals(new String[] { "a", "", "b" }, TextUtil.split("a" + SEP + SEP + "b" + SEP + "c", 1));
        assertEquals(0, TextUtil.split(null, 1).length);
        assertEquals(0, TextUtil.split("", 1).length);
        assertEquals(0, TextUtil.split("abc", 1).length);
    }

    @Test
    public void intCodecIsBigEndianBothWays() {
        // 258 is 0x0102. The 0x80 and 0xff bytes must not spread their sign into the neighbouring
        // bytes.
        assertArrayEquals(new byte[] { 0, 0, 1, 2 }, IntCodec.intToBytes(258));
        assertEquals(-2, IntCodec.bytesToInt(IntCodec.intToBytes(-2)));
        assertEquals(0x7f80ff01, IntCodec.bytesToInt(new byte[] { 0x7f, (byte) 0x80, (byte) 0xff, 1 }));
    }

    @Test
    public void menuItemKeepsItsOldNumbersOnABadValueAndTheNewValueOnABadLimit() {
        MenuItem item = new MenuItem();
        // A bad value stops the parse, so value stays -1 and limit stays 2000 although 5 was
        // given. A bad limit keeps the new value 7.
        item.init("a", "x", "5", "d");
        assertEquals(-1, item.value);
        assertEquals(2000, item.limit);
        item.init("a", "7", "y", "d");
        assertEquals(7, item.value);
        assertEquals(2000, item.limit);
    }

    @Test
    public void listsWithTooFewFieldsAreRefused() throws Exception {
        start();
        // Too few fields or an empty string raise the read-failure alert and leave serverList
        // null.
        client.parseServerList("9" + SEP + "a" + SEP + "1" + SEP + "9" + SEP);
        waitForAlert("读取数据失败");
        assertNull(client.serverList);
        dismissAlert(client.mainMenu);
        client.parseServerList("");
        waitForAlert("读取数据失败");
        dismissAlert(client.mainMenu);
        client.parseRoomList("a" + SEP + "1" + SEP + "9" + SEP);
        waitForAlert("读取数据失败");
    }

    @Test
    public void seatUpdatesKeepATakenSideAndReadASpaceAsEmpty() throws Exception {
        start();
        client.userName = "me";
        client.showGameView(false);
        GameCanvas t = client.gameScreen;
        // A taken side keeps its first name, so eve is ignored, and a single space is stored as
        // empty. removeSeat clears a seat only when the name comes in the third field.
        t.updateSeat(new String[] { "3", "1", "bob" }, 0);
        t.updateSeat(new String[] { "3", "1", "eve" }, 0);
        assertEquals("bob", t.cells[3].names[1]);
        assertEquals(1, t.cells[3].counts[1]);
        t.updateSeat(new String[] { "4", "0", " " }, 1);
        assertEquals("", t.cells[4].names[0]);
        assertEquals(2, t.cells[4].counts[0]);
        t.removeSeat(new String[] { "3", "1" });
        assertEquals("bob", t.cells[3].names[1]);
        t.removeSeat(new String[] { "3", "1", "bob" });
        assertEquals("", t.cells[3].names[1]);
        // The client's own name seats it, giving sittingSeat 5 and gameState 2; clearSeat undoes
        // both.
        t.updateSeat(new String[] { "5", "1", "me" }, 0);
        assertEquals(5, t.sittingSeat);
        assertEquals(2, client.gameState);
        t.clearSeat(5);
        assertEquals(-1, t.sittingSeat);
        assertEquals(0, client.gameState);
        assertEquals("", t.cells[5].names[1]);
    }

    @Test
    public void scrollingStopsAtBothEnds() throws Exception {
        start();
        client.showGameView(false);
        GameCanvas t = client.gameScreen;
        // A tap at the top leaves the list alone. Eight taps near the track bottom reach the last
        // first row, rowCount - visibleRows + 1, which (230, 237) cannot pass. Dragging the slider
        // above y 40 returns it to the top.
        tap(t, 230, 36);
        assertEquals(0, t.firstRow);
        assertEquals(46, t.sliderTop);
        for (int i = 0; i < 8; i++) tap(t, 230, t.trackBottom - 2);
        assertEquals(t.rowCount - t.visibleRows + 1, t.firstRow);
        tap(t, 230, 237);
        assertEquals(t.rowCount - t.visibleRows + 1, t.firstRow);
        int y = t.sliderTop + 2;
        t.pointerPressed(230, y);
        for (; y > 40; y -= 5) t.pointerDragged(230, y);
        t.pointerReleased(230, y);
        assertEquals(0, t.firstRow);
        assertEquals(46, t.sliderTop);
    }

    @Test
    public void timeTermsFallBackToTheirDefaults() throws Exception {
        start();
        ChessGameCanvas b = new ChessGameCanvas(client);
        // The fields are minutes and moves for side 0, then for side 1. A blank or non-numeric
        // field leaves the defaults, 20 and 1 minutes and 30 and 1 moves. A zero first field puts
        // side 0 back on 20 and 30, while side 1 keeps 2 and 3.
        b.parseTimeConfig(new String[] { "5", "", "2", "3" });
        assertArrayEquals(new int[] { 20, 1 }, b.configMinutes);
        b.parseTimeConfig(new String[] { "5", "10", "x", "3" });
        assertArrayEquals(new int[] { 30, 1 }, b.configMoves);
        b.parseTimeConfig(new String[] { "0", "10", "2", "3" });
        b.applyTimeConfig();
        assertEquals(20 * 60 * 1000, b.timeLimits[0]);
        assertEquals(30, b.moveLimits[0]);
        assertEquals(2 * 60 * 1000, b.timeLimits[1]);
        assertEquals(3, b.moveLimits[1]);
    }

    @Test
    public void chatLinesAreMarkedAndALongLineIsCut() throws Exception {
        start();
        // Each line gets a leading + and three trailing spaces. A 120-character line keeps 109
        // characters and gains ...
        client.appendChat("hi");
        assertEquals("+hi   ", client.chatLogField.getString());
        StringBuffer longLine = new StringBuffer();
        for (int i = 0; i < 120; i++) longLine.append('a');
        client.appendChat(longLine.toString());
        String log = client.chatLogField.getString();
        assertEquals("+hi   +" + longLine.substring(0, 109) + "...", log);
    }
}
