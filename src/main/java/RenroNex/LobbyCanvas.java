/*
 * Shows a two-level touch list of sites and rooms taken from the client's server tree, with six
 * row buttons and a back button. The first paint sets up the font metrics, a 240 by 276 off-screen
 * image and the buttons, then refreshList draws the header and rows into that image; later paints
 * only copy it to the screen. A press highlights the touched button and plays the alert sound, and
 * the release does the work. The back button climbs a level or leaves the lobby. A row either
 * reports its state, opens a site, asks the client to load room data, or starts a connection to a
 * room.
 */
package RenroNex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 大厅界面
 */
public class LobbyCanvas extends BaseCanvas {
    Font font;
    int lineHeight;
    CChessClient client;
    int level = 0; // 0 表示站点， 1表示棋室
    /**
     * Index of the button that is pressed and not yet released, or -1. Values 0 to 5 are rows and
     * 6 is the back button.
     */
    int selectedIndex = -1;
    int pendingIndex = -1;
    Button[] buttons = new Button[7];
    /**
     * Number of rows filled by the last refreshList, at most six; both hit tests look only at this
     * many rows.
     */
    int visibleCount = 0;
	MenuItem serverList = null;
    /**
     * Index of the root list's child whose rooms are shown at level 1.
     */
    int selectedRoom = 0;
	String[] levelNames = new String[2];
    public LobbyCanvas(CChessClient owner) {
        client = owner;
		levelNames[0] = "\u7ad9\u70b9";
		levelNames[1] = "\u68cb\u5ba4";
    }

    public void paint(Graphics g) {
		g.setClip(0, 0, 240, 276);
        if (font == null) {
            font = Font.getDefaultFont();
            lineHeight = font.getHeight();

            buffer = Image.createImage(240, 276);

            // Rows are spaced by lineHeight plus 8, below a header two lines tall. With a
            // lineHeight of 20, row 0 starts at y 48, row 5 at y 188, and the back button sits at
            // y 248.
            for (int i = 0; i < 7; i++) {
                buttons[i] = new Button(this, "", true);
                if (i < 6) {
                    buttons[i].setBounds(0, (2 + i) * lineHeight
                            + (i + 1) * 8, 240, lineHeight + 2);
                } else {
                    buttons[i].setBounds(0, 248, 240, lineHeight + 4);
                    buttons[i].text = "\u8FD4\u56DE";
                }
            }
            refreshList();
        }

		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

    public void refreshList() {
		Graphics g = buffer.getGraphics();

        // 绘制标题1的背景
        g.setColor(0x404040); // 设定背景为深灰色
        g.fillRect(0, 0, 240, 2 * lineHeight); // 矩形条高度为font高度的两倍
        g.setColor(0xffffff);
        g.fillRect(0, 2 * lineHeight, 240, 276 - 2 * lineHeight);
		int x = 0;
		int y = 0;
		String label = "";
		int i = 0;
		int online = 0;

        // Level 0 lists the root's children; level 1 lists the children of the site chosen by
        // selectedRoom.
        if (level == 0) {
            serverList = client.serverList;
        } else {
			serverList = client.serverList
					.children[selectedRoom];
        }
		if (serverList != null) {
			// 输出标题1的文字
			g
                    .drawString("\u4E2D\u56FD\u8C61\u68CB\u603B\u5728\u7EBF\uFF1A"
                            + client.serverList.value, x, y,
                            Graphics.TOP | Graphics.LEFT);
            y += lineHeight;
            g.drawString("\u8BF7\u9009\u62E9" + levelNames[level] + "\uFF1A", x, y,
                    Graphics.TOP | Graphics.LEFT);
            y += 2 * lineHeight;
			
			g.setColor(0x000000);
			// Only the first six children fit, so any further entries are neither drawn nor
			// reachable by touch.
			int children = serverList.children.length;
            if (children > 6) {
                children = 6;
            }
            visibleCount = children;
            MenuItem it;
            for (i = 0; i < children; i++) {
				label = "[";
				it = serverList.children[i];
				online = it.value;
                // A value of -1, and a value at or above the child's limit, each get their own
                // fixed marker. Otherwise the count itself goes between the brackets, so 12 online
                // shows as [12] before the name.
                if (online == -1) {
                    label += "\u672A";
                } else if (online >= serverList.children[i].limit) {
                    label += "\u6EE1";
                } else {
                    label += online;
                }

				label += "]";
				label += it.name;

				buttons[i].text = label;
				buttons[i].renderBuffer();
				buttons[i].paint(g);
			}
		} else {
            // With no list, no rows can be hit, but the back button is still drawn below.
            visibleCount = 0;
		}

        // 退出界面
		buttons[6].paint(g);
	}

    protected void pointerPressed(int x, int y) {
        // Touches inside the two-line header are ignored.
        if (y > 2 * lineHeight) {
            for (int i = 0; i < visibleCount; i++) {
                Button b = buttons[i];
                if (b.contains(x, y)) {
                    b.press(x, y);
                    selectedIndex = i;
					client.playAlertSound(false);
                    break;
                }
            }
            // The back button is checked only when no row was hit. This relies on pointerReleased
            // having reset selectedIndex to -1.
            if (selectedIndex == -1 && buttons[6].contains(x, y)) {
                buttons[6].press(x, y);
                selectedIndex = 6;
				client.playAlertSound(false);
            }
        }
    }

    protected void pointerReleased(int x, int y) {
        // The pressed button is released wherever the pointer lifts, so dragging off the button
        // still clears its highlight.
        if (selectedIndex != -1) {
            Button b = buttons[selectedIndex];
            b.release(x, y);
            selectedIndex = -1;
        }

        // Actions follow the release position, not the press, so a release over a button acts even
        // if the press began elsewhere.
        if (buttons[6].contains(x, y)) {
            // At level 0, back leaves the lobby: it returns to the game view when
            // client.screenState is 1 and to the main menu otherwise. At level 1 it only redraws
            // the site list.
            if (level == 0) {
                // 站点返回到游戏房间
                if (client.screenState == 1) {
                    client.showGameView(true);
                } else {
                    client.showMainMenu();
                }
            } else {
                // 棋室返回到站点
                level = 0;
                refreshList();
                repaint();
            }
            // Going back from either level resets the client's retry counter.
            client.retryCount = 0;
            return;
        }

        for (int i = 0; i < visibleCount; i++) {
            if (buttons[i].contains(x, y)) {
                MenuItem it;
                // Guards against a list that has changed or is gone since the rows were drawn.
                if (serverList == null || i >= serverList.children.length) {
                    break;
                }
                it = serverList.children[i];
                if (it.value == -1) {
                    client.showAlert("\r\n\r\n\r\n    \u6B64" + levelNames[level] + "\u6682\u672A\u5F00\u901A\uFF01");
                } else if (it.value >= it.limit) {
                    client.showAlert("\r\n\r\n\r\n    \u6B64" + levelNames[level] + "\u4EBA\u6570\u5DF2\u6EE1\uFF01");
                } else {
                    if (level == 0) {
                        selectedRoom = i;
                        // For a site with no room entries yet, the client is asked to load them
                        // and the lobby stays at level 0. A site that already has rooms opens them
                        // directly.
                        if (serverList.children[i].children.length < 1) {
                            client.loadRoomInfo();
                        } else {
                            level = 1;
                            refreshList();
                            repaint();
                        }
                    } else {
                        // The room's description becomes client.statusText, which SocketSender.run
                        // uses as the host:port to open when it is not empty.
                        client.statusText = serverList.children[i].description;
						client.connect(false);
					}
                }
                return;
            }
        }
    }
}
