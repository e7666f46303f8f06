/*
 * Opens the room changer from the table screen with a tap at (60, 260), which switches to the
 * LobbyCanvas. Its first level lists the server's two sites and its second the four rooms. Row
 * taps on closed or full entries raise alerts, and row 6 steps back a level. A seated user is
 * refused the change.
 */
package RenroNex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 更换 on the table screen, the site and room lists, and logging in to the chosen room. */
public class RoomTest extends Harness {

    /**
     * Taps a few pixels inside the row button's top-left corner, so the tap lands on that row
     * whatever its size.
     */
    void tapRow(LobbyCanvas lobby, int row) {
        Button b = lobby.buttons[row];
        tap(lobby, b.posX + 5, b.posY + 2);
    }

    @Test
    public void changeRoomPicksASiteThenARoomAndLogsInThere() throws Exception {
        start();
        String name = user();
        GameCanvas tables = login(name);
        paint(tables);
        tap(tables, 60, 260);
        waitFor(new Condition() {
            public boolean holds() {
                return current() instanceof LobbyCanvas;
            }
        });
        final LobbyCanvas lobby = client.lobbyScreen;
        paint(lobby);
        waitFor(new Condition() {
            public boolean holds() {
                // Row 6 existing means the layout is done, and the server lists exactly two sites.
                return lobby.buttons[6] != null && lobby.visibleCount == 2;
            }
        });
        assertEquals("[未]站点二", lobby.buttons[1].text);
        // Site two is listed by the server with -1 users, which the list marks as not open.
        tapRow(lobby, 1);
        waitForAlert("此站点暂未开通");
        tapRow(lobby, 0);
        waitFor(new Condition() {
            public boolean holds() {
                return lobby.level == 1 && current() == lobby;
            }
        });
        // Room three has port 0, so its count is -1, and room four has limit 0, so it shows as
        // full.
        assertEquals("[未]棋室三", lobby.buttons[2].text);
        tapRow(lobby, 2);
        waitForAlert("此棋室暂未开通");
        assertEquals("[满]棋室四", lobby.buttons[3].text);
        tapRow(lobby, 3);
        waitForAlert("此棋室人数已满");
        // Row 6 goes back to the sites at level 0, and row 0 reopens the rooms at level 1.
        tapRow(lobby, 6);
        assertEquals(0, lobby.level);
        tapRow(lobby, 0);
        assertEquals(1, lobby.level);
        // Row 1 is room two on port 3351; logging in there brings a welcome naming it, and the
        // client stays at screenState 1.
        tapRow(lobby, 1);
        waitForAlert("棋室二");
        assertEquals(1, client.screenState);
    }

    @Test
    public void changeRoomIsRefusedWhileSeatedAndBackReturnsToTheTables() throws Exception {
        start();
        GameCanvas tables = login(user());
        paint(tables);
        tap(tables, 60, 260);
        waitFor(new Condition() {
            public boolean holds() {
                return current() instanceof LobbyCanvas;
            }
        });
        paint(client.lobbyScreen);
        tapRow(client.lobbyScreen, 6);
        waitForScreen(tables);
        // Books a seat without the UI, then waits for gameState 2 so the next tap on the room
        // button is refused.
        client.sendMessage("Book", "2 0");
        waitFor(new Condition() {
            public boolean holds() {
                return client.gameState == 2;
            }
        });
        tap(tables, 60, 260);
        waitForAlert("只有当您空闲时");
    }
}
