/*
 * Peers on room port 3350 act as the other players: they book, sit, watch and leave while the
 * client is logged in and painted. Taps use the table layout, with two tables per 54-pixel row
 * from y 31, even-numbered tables on the left and odd on the right. Other taps hit the scroll bar
 * at x 230 and the top bar at y 15. The tests check the seat cells, scrolling, the player popup
 * and the start button. They also check help, sound and exit, the remembered login kept in the
 * record store, and reconnecting after the same name logs in elsewhere.
 */
package RenroNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The table screen (seats, scrolling, popup, help, sound, exit, reconnect) with a second player. */
public class TableTest extends Harness {

    GameCanvas tables;

    GameCanvas enter(String name) throws Exception {
        start();
        tables = login(name);
        paint(tables);
        return tables;
    }

    /** Taps a table's red (1) or black (0) side; tables 0 and 1 share the first row. */
    void tapSide(int table, int side) {
        // For example, table 5 red with firstRow 0 gives x = 129 + 8 = 137 and y = 31 + 54 * 2 +
        // 25 = 164. A table scrolled above firstRow gets a negative row offset.
        int x = (table % 2 == 0 ? 17 : 129) + (side == 1 ? 8 : 70);
        int y = 31 + 54 * (table / 2 - tables.firstRow) + 25;
        tap(tables, x, y);
    }

    @Test
    public void tableScreenShowsSeatsPlayingSeatsAndUsersComingAndGoing() throws Exception {
        // Both peers sit at table 7, so the server matches them; waiting for Matched before the
        // client logs in means the client learns of the seats only from its login listing.
        Peer red = new Peer(user(), 3350);
        Peer black = new Peer(user(), 3350);
        red.send("Book 7 1");
        red.send("SitDown 7 1");
        black.send("Book 7 0");
        black.send("SitDown 7 0");
        black.expect("Matched");
        enter(user());
        // The client has one cell for each of the server's 40 tables, and the red side's count of
        // 2 matches the server's sat state.
        assertEquals(40, tables.cells.length);
        assertEquals(red.name, tables.cells[7].names[1]);
        assertEquals(black.name, tables.cells[7].names[0]);
        assertEquals(2, tables.cells[7].counts[1]);
        // A later login is broadcast to the room; closing that peer's socket makes the server
        // broadcast Left, which must remove the name from roomTable.
        final Peer late = new Peer(user(), 3350);
        waitFor(new Condition() {
            public boolean holds() {
                return client.roomTable.containsKey(late.name);
            }
        });
        late.close();
        waitFor(new Condition() {
            public boolean holds() {
                return !client.roomTable.containsKey(late.name);
            }
        });
    }

    @Test
    public void tablesScrollByArrowsPagesSliderAndKeys() throws Exception {
        enter(user());
        // At x 230, y 237 moves one row down and y 36 one row up. The track just above trackBottom
        // moves to row 4, and y 48 goes back to row 0.
        tap(tables, 230, 237);
        assertEquals(1, tables.firstRow);
        tap(tables, 230, 36);
        assertEquals(0, tables.firstRow);
        tap(tables, 230, tables.trackBottom - 2);
        assertEquals(4, tables.firstRow);
        tap(tables, 230, 48);
        assertEquals(0, tables.firstRow);
        int top = tables.sliderTop + 2;
        // The drag goes directly to the canvas because tap() delivers only a press and a release;
        // 60 pixels down must move past row 0.
        tables.pointerPressed(230, top);
        tables.pointerDragged(230, top + 60);
        tables.pointerReleased(230, top + 60);
        assertTrue(tables.firstRow > 0);
        int dragged = tables.firstRow;
        // Key -13 must scroll further than the dragged row, and key -12 must leave firstRow below
        // rowCount.
        tables.keyPressed(-13);
        tables.keyReleased(-13);
        assertTrue(tables.firstRow > dragged);
        tables.keyPressed(-12);
        tables.keyReleased(-12);
        assertTrue(tables.firstRow < tables.rowCount);
    }

    @Test
    public void bookThenSitAndATakenSideIsRefused() throws Exception {
        Peer other = new Peer(user(), 3350);
        other.send("Book 0 0");
        enter(user());
        waitFor(new Condition() {
            public boolean holds() {
                return !tables.cells[0].names[0].equals("");
            }
        });
        // The black side of table 0 is taken, so the tap opens the player popup instead of
        // booking.
        tapSide(0, 0);
        assertTrue(tables.showPopup);
        paint(tables);
        // The free red side is booked, and the peer receives the Booked broadcast naming the
        // client.
        tapSide(0, 1);
        assertEquals("Booked 0" + SEP + "1" + SEP + client.userName + SEP, other.expect("Booked 0" + SEP + "1"));
        waitFor(new Condition() {
            public boolean holds() {
                return tables.sittingSeat == 0 && tables.cells[0].counts[1] == 1;
            }
        });
        paint(tables);
        // With the client booked at table 0 red, a paint shows the start button; tapping it sits,
        // which the server broadcasts as SitTable.
        assertTrue(tables.startShown);
        tap(tables, tables.startButton.posX + 5, tables.startButton.posY + 5);
        assertEquals("SitTable 0" + SEP + "1" + SEP + client.userName + SEP, other.expect("SitTable"));
    }

    @Test
    public void popupShowsThePlayerAndLeavesMyOwnSeat() throws Exception {
        Peer other = new Peer(user(), 3350);
        other.send("Book 2 1");
        enter(user());
        waitFor(new Condition() {
            public boolean holds() {
                return !tables.cells[2].names[1].equals("");
            }
        });
        tapSide(2, 1);
        paint(tables);
        assertTrue(tables.showPopup);
        // Rows 0 to 4 come from the peer's record: the Type PC it sent, and a rating of 1500 + 10
        // * (0 - 0). Row 5 is empty because the seat is not the client's, and tapping row 6 closes
        // the popup.
        assertEquals(other.name, tables.menu.content[0]);
        assertEquals("PC", tables.menu.content[1]);
        assertEquals("棋手", tables.menu.content[2]);
        assertEquals("1500", tables.menu.content[3]);
        assertEquals("0/0", tables.menu.content[4]);
        assertEquals("", tables.menu.content[5]);
        tapPopupRow(6);
        assertFalse(tables.showPopup);

        tapSide(2, 0);
        other.expect("Booked 2" + SEP + "0");
        waitFor(new Condition() {
            public boolean holds() {
                return tables.sittingSeat == 2;
            }
        });
        Thread.sleep(3600);
        // On the client's own seat, row 5 of the popup offers leaving; tapping it makes the server
        // broadcast LeftTable, and the client empties the cell and sets sittingSeat to -1.
        tapSide(2, 0);
        paint(tables);
        assertEquals("   离  座", tables.menu.content[5]);
        tapPopupRow(5);
        assertEquals("LeftTable 2" + SEP + "0" + SEP + client.userName + SEP, other.expect("LeftTable"));
        assertEquals("", tables.cells[2].names[0]);
        assertEquals(-1, tables.sittingSeat);
    }

    void tapPopupRow(int row) {
        PlayerInfoPopup menu = tables.menu;
        tap(tables, menu.x + 70, menu.y + row * menu.lineHeight + 2);
    }

    @Test
    public void helpSoundAndExitOnTheTableScreen() throws Exception {
        start();
        // Four records are written as ISO10646 before login. With the remember box checked,
        // exiting must leave the name in record 2 and the password in record 3, the second and
        // third records added.
        RecordStore store = RecordStore.openRecordStore("logIn", true);
        String[] records = { "0", "", "", String.valueOf(System.currentTimeMillis()) };
        for (int i = 0; i < 4; i++) {
            byte[] b = records[i].getBytes("ISO10646");
            store.addRecord(b, 0, b.length);
        }
        store.closeRecordStore();
        client.showLogin();
        client.rememberChoice.setSelectedFlags(new boolean[] { true });
        String name = user();
        tables = login(name);
        paint(tables);
        // (170, 260) shows the help alert and (120, 15) toggles sound; the peer logs in before
        // (190, 15) so that it receives the Left broadcast that exit causes.
        tap(tables, 170, 260);
        waitForAlert("请用触笔点击空凳子坐下");
        tap(tables, 120, 15);
        assertEquals("有声", tables.soundButton.text);
        assertFalse(client.soundEnabled);
        tap(tables, 120, 15);
        assertEquals("无声", tables.soundButton.text);
        Peer watcher = new Peer(user(), 3350);
        tap(tables, 190, 15);
        assertEquals("Left " + name, watcher.expect("Left"));
        waitFor(new Condition() {
            public boolean holds() {
                return org.microemu.MIDletBridge.getCurrentMIDlet() != client;
            }
        });
        store = RecordStore.openRecordStore("logIn", true);
        assertEquals(name, new String(store.getRecord(2), "ISO10646"));
        assertEquals("secret1", new String(store.getRecord(3), "ISO10646"));
    }

    @Test
    public void reconnectLogsInAgainAfterTheConnectionDropped() throws Exception {
        String name = user();
        enter(name);
        // Logging in under the same name makes the server send Bye to the client's connection and
        // drop it, which must raise inGameFlag and enable the reconnect button.
        Peer same = new Peer(name, 3350);
        waitFor(new Condition() {
            public boolean holds() {
                return client.inGameFlag;
            }
        });
        paint(tables);
        waitFor(new Condition() {
            public boolean holds() {
                return tables.reconnectButton.enabled;
            }
        });
        // Reconnecting logs in again, so now the peer's connection is the one told Bye, and the
        // client shows the welcome with inGameFlag cleared.
        tap(tables, 40, 15);
        same.expect("Bye");
        waitForAlert("欢迎");
        assertFalse(client.inGameFlag);
    }
}
