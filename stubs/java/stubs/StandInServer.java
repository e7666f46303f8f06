/*
 * Stand-in for the game's servers, which are not part of this project: one process that speaks the
 * protocol of the client's SocketSender, ServerReader and ServerRequestThread. Registration on port
 * 8889, the site and room lists on 2222, and two game rooms on 3350 and 3351. Users, seats and games
 * are held in memory only; no chess rule is checked here (the clients do that).
 *
 * Run: java -cp target/test-classes stubs.StandInServer [host] [pool seconds]
 */
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    static final String SEP = "\u0001";
    static final int TABLES = 40;

    /** A registered user: name, password, phone type and record. */
    static class Player {
        String name, password, type = "";
        int wins, losses;
        Session session;

        /** The eight UR fields, with the table and side held at t (null: not seated). */
        String fields(Table t) {
            return name + SEP + type + SEP + "棋手" + SEP + (1500 + 10 * (wins - losses)) + SEP + wins + SEP
                + losses + SEP + (t == null ? -1 : t.index) + SEP + (t == null ? -1 : t.sideOf(this)) + SEP;
        }
    }

    /** One game room: its users and tables. A room with port 0 is closed; limit 0 makes it full. */
    class Room {
        final String name;
        final int port, limit;
        final Map<String, Player> users = new LinkedHashMap<String, Player>();
        final Table[] tables = new Table[TABLES];

        Room(String name, int port, int limit) {
            this.name = name;
            this.port = port;
            this.limit = limit;
            for (int i = 0; i < TABLES; i++) tables[i] = new Table(i);
        }

        int online() {
            return port == 0 ? -1 : users.size();
        }

        void broadcast(String message, Player except) {
            for (Player p : users.values()) if (p != except) p.session.send(message);
        }

        Table tableOf(Player p) {
            for (Table t : tables) if (t.sideOf(p) != -1) return t;
            return null;
        }
    }

    /** A table: two sides (0 black, 1 red), booked (1) or sat (2), and the game played at it. */
    static class Table {
        final int index;
        final Player[] players = new Player[2];
        final int[] state = new int[2];
        final boolean[] ready = new boolean[2];
        final int[] scores = new int[2];
        final List<Player> watchers = new ArrayList<Player>();
        final List<String> moves = new ArrayList<String>();
        String times = "20" + SEP + "30" + SEP + "1" + SEP + "1" + SEP;
        String proposed = times;
        boolean matched;

        Table(int index) {
            this.index = index;
        }

        int sideOf(Player p) {
            return players[0] == p ? 0 : players[1] == p ? 1 : -1;
        }

        String state() {
            StringBuilder b = new StringBuilder();
            b.append(ready[0] ? 1 : 0).append(SEP).append(ready[1] ? 1 : 0).append(SEP).append(times);
            for (String m : moves) b.append(m);
            return b.toString();
        }

        String header(int side) {
            return scores[0] + SEP + scores[1] + SEP + side + SEP + players[0].name + SEP + players[1].name + SEP;
        }

        /** Sends to both players and the watchers, leaving out one and anyone offline. */
        void send(String message, Player except) {
            List<Player> all = new ArrayList<Player>(watchers);
            all.add(players[0]);
            all.add(players[1]);
            for (Player p : all) if (p != null && p != except && p.session != null) p.session.send(message);
        }

        /** Ends the game: scores and records, then the sides swap for the next one. */
        void over(int result) {
            if (result == 0) {
                scores[0]++;
                scores[1]++;
            } else {
                scores[result - 1] += 2;
                players[result - 1].wins++;
                players[2 - result].losses++;
            }
            Player p = players[0];
            players[0] = players[1];
            players[1] = p;
            int s = scores[0];
            scores[0] = scores[1];
            scores[1] = s;
            ready[0] = ready[1] = false;
            moves.clear();
        }

        void clear() {
            for (int i = 0; i < 2; i++) {
                players[i] = null;
                state[i] = scores[i] = 0;
                ready[i] = false;
            }
            watchers.clear();
            moves.clear();
            matched = false;
        }
    }

    /** One client connection to a game room. */
    class Session extends Thread {
        final Socket socket;
        final Room room;
        DataOutputStream out;
        Player player;
        String type = "";
        boolean pooled = true;

        Session(Socket socket, Room room) {
            this.socket = socket;
            this.room = room;
        }

        /** Keep-alive: a Pool left unanswered until the next one drops the connection. */
        void pool() {
            if (!pooled) close();
            pooled = false;
            send("Pool ");
        }

        synchronized void send(String message) {
            try {
                out.writeUTF(message);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        public void run() {
            try {
                out = new DataOutputStream(socket.getOutputStream());
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    String message = in.readUTF();
                    int space = message.indexOf(' ');
                    String command = space < 0 ? message : message.substring(0, space);
                    String arg = space < 0 ? "" : message.substring(space + 1);
                    synchronized (StandInServer.this) {
                        if (!handle(command, arg)) break;
                    }
                }
            } catch (Exception ignored) {
            }
            close();
            synchronized (StandInServer.this) {
                depart();
            }
        }

        boolean handle(String command, String arg) {
            if (command.equals("Pooled")) {
                pooled = true;
            } else if (command.equals("Type")) {
                type = arg;
            } else if (command.equals("Login")) {
                return login(arg.split(SEP));
            } else if (player == null) {
                return false;
            } else if (command.equals("Stop")) {
                send("Bye ");
                return false;
            } else if (command.equals("Book") || command.equals("SitDown") || command.equals("ToLook")) {
                String[] f = arg.trim().split(" ");
                seat(command, room.tables[Integer.parseInt(f[0])], Integer.parseInt(f[1]));
            } else if (command.equals("ToLeft")) {
                String[] f = arg.split(SEP);
                Table t = room.tables[Integer.parseInt(f[0])];
                int side = Integer.parseInt(f[1]);
                if (t.players[side] == player && !t.matched) {
                    leaveSeat(t, side);
                }
            } else if (command.equals("TableChat")) {
                Table t = watched();
                if (t != null) t.send("TableChatted " + arg, null);
            } else if (command.equals("Quit")) {
                quit();
            } else {
                play(command, arg);
            }
            return true;
        }

        boolean login(String[] f) {
            Player p = f.length < 2 ? null : players.get(f[0]);
            if (p == null || !p.password.equals(f[1])) {
                send("ERRLOGIN " + (p == null ? "用户名不存在！" : "口令错误！"));
                return false;
            }
            if (p.session != null) {
                // The same name logged in again: the old connection is told Bye and dropped.
                Session old = p.session;
                old.depart();
                old.send("Bye ");
                old.close();
            }
            p.type = type;
            p.session = this;
            player = p;
            send("Logined 1.35" + SEP + TABLES + SEP + "欢迎" + p.name + "来到" + room.name + "！" + SEP);
            room.users.put(p.name, p);
            StringBuilder playing = new StringBuilder();
            for (Player u : room.users.values()) {
                send("UR " + u.fields(room.tableOf(u)));
            }
            send("EUR ");
            for (Table t : room.tables) {
                for (int i = 0; i < 2; i++) if (t.state[i] == 2) playing.append(t.index).append(SEP).append(i).append(SEP);
            }
            send("MST " + playing);
            Table t = room.tableOf(p);
            room.broadcast("Join ", p);
            room.broadcast(p.fields(t), p);
            if (t != null && t.matched) {
                int side = t.sideOf(p);
                send("Continue " + t.header(side));
                send(t.state());
                t.send("Resumed " + side, p);
            }
            return true;
        }

        /** Book, SitDown and ToLook on one side of a table. */
        void seat(String command, Table t, int side) {
            if (command.equals("ToLook")) {
                if (!t.matched || t.players[side] == null) {
                    send("Status 此桌没有对局！");
                    return;
                }
                t.watchers.add(player);
                send("OnLook " + t.header(side));
                send(t.state());
            } else if (command.equals("Book")) {
                Table mine = room.tableOf(player);
                if (t.players[side] != null || mine != null) {
                    send("Status " + (mine != null ? "您已经有座位了！" : "此座位已经有人了！"));
                    return;
                }
                t.players[side] = player;
                t.state[side] = 1;
                room.broadcast("Booked " + t.index + SEP + side + SEP + player.name + SEP, null);
            } else if (t.players[side] != player || t.state[side] != 1) {
                send("Status 请先选一个空座位！");
            } else {
                t.state[side] = 2;
                room.broadcast("SitTable " + t.index + SEP + side + SEP + player.name + SEP, null);
                if (t.state[1 - side] == 2) {
                    t.matched = true;
                    for (int i = 0; i < 2; i++) {
                        t.players[i].session.send("Matched " + i + SEP + t.players[0].name + SEP + t.players[1].name + SEP);
                    }
                }
            }
        }

        void leaveSeat(Table t, int side) {
            room.broadcast("LeftTable " + t.index + SEP + side + SEP + player.name + SEP, null);
            t.players[side] = null;
            t.state[side] = 0;
            t.ready[side] = false;
        }

        /** The table this user plays or watches. */
        Table watched() {
            Table t = room.tableOf(player);
            if (t != null) return t;
            for (Table w : room.tables) if (w.watchers.contains(player)) return w;
            return null;
        }

        void quit() {
            Table t = watched();
            if (t == null) return;
            int side = t.sideOf(player);
            if (side == -1) {
                t.watchers.remove(player);
                return;
            }
            t.send("TableOver " + side, player);
            t.clear();
            room.broadcast("ClearTable " + t.index, null);
        }

        /** The messages of a game in progress, between the two players of a matched table. */
        void play(String command, String arg) {
            Table t = room.tableOf(player);
            if (t == null || !t.matched) return;
            int side = t.sideOf(player);
            Player opponent = t.players[1 - side];
            String reply = (command.equals("Move") ? "Mov" : command.equals("Begin") ? "Beginn" : command) + "ed " + arg;
            if (command.equals("Begin")) {
                t.ready[side] = true;
                t.send(reply, null);
            } else if (command.equals("Move")) {
                t.moves.add(arg);
                t.send(reply, player);
                char r = arg.charAt(0);
                if (r >= '0' && r <= '2') t.over(r - '0');
            } else if (command.equals("GiveUp") || command.equals("OverTime")) {
                t.send(reply, command.equals("GiveUp") ? player : null);
                t.over(2 - side);
            } else if (command.equals("Agree") || command.equals("DisAgree")) {
                if (command.equals("Agree") && arg.startsWith("SetTime")) {
                    t.times = t.proposed;
                } else if (command.equals("Agree") && arg.startsWith("Draw")) {
                    t.over(0);
                } else if (command.equals("Agree") && arg.startsWith("Regret")) {
                    int count = Integer.parseInt(arg.substring(arg.indexOf('!') + 1));
                    while (t.moves.size() > count) t.moves.remove(t.moves.size() - 1);
                }
                t.send(reply, player);
            } else if ((command.equals("Draw") || command.equals("Regret") || command.equals("SetTime"))
                && opponent != null && opponent.session != null) {
                if (command.equals("SetTime")) t.proposed = arg.substring(0, arg.lastIndexOf(' '));
                opponent.session.send(reply);
            }
        }

        /** The connection ended: the room is told; a seat in a matched game waits for a return. */
        void depart() {
            if (player == null || player.session != this) return;
            player.session = null;
            room.users.remove(player.name);
            room.broadcast("Left " + player.name, null);
            for (Table w : room.tables) w.watchers.remove(player);
            Table t = room.tableOf(player);
            if (t != null && t.matched) {
                t.send("RemoveObserver " + player.name, player);
            } else if (t != null) {
                leaveSeat(t, t.sideOf(player));
            }
        }
    }

    final Map<String, Player> players = new HashMap<String, Player>();
    final List<Room> rooms = new ArrayList<Room>();
    final List<ServerSocket> sockets = new ArrayList<ServerSocket>();
    final List<Thread> listeners = new ArrayList<Thread>();
    final InetAddress address;
    final int poolSeconds;

    public StandInServer(String host, int poolSeconds) throws IOException {
        this.address = InetAddress.getByName(host);
        this.poolSeconds = poolSeconds;
        rooms.add(new Room("棋室一", 3350, 100));
        rooms.add(new Room("棋室二", 3351, 100));
        rooms.add(new Room("棋室三", 0, 100));
        rooms.add(new Room("棋室四", 3352, 0));
    }

    public void start() throws IOException {
        listen(8889, null);
        listen(2222, null);
        for (Room r : rooms) if (r.port != 0 && r.limit > 0) listen(r.port, r);
        Thread pool = new Thread() {
            public void run() {
                while (!sockets.get(0).isClosed()) {
                    try {
                        Thread.sleep(poolSeconds * 1000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                    synchronized (StandInServer.this) {
                        for (Room r : rooms) {
                            for (Player p : r.users.values()) p.session.pool();
                        }
                    }
                }
            }
        };
        pool.setDaemon(true);
        pool.start();
    }

    public void stop() throws IOException {
        for (ServerSocket s : sockets) s.close();
        // A port is free only once the thread blocked in its accept has left it.
        for (Thread t : listeners) {
            try {
                t.join();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void listen(final int port, final Room room) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(address, port));
        sockets.add(server);
        Thread t = new Thread() {
            public void run() {
                while (true) {
                    final Socket s;
                    try {
                        s = server.accept();
                    } catch (IOException e) {
                        return;
                    }
                    if (room != null) {
                        new Session(s, room).start();
                    } else {
                        new Thread() {
                            public void run() {
                                serveOnce(s, port);
                            }
                        }.start();
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        listeners.add(t);
    }

    /** Registration (8889) and the site and room lists (2222): one request, one answer. */
    void serveOnce(Socket s, int port) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            if (port == 8889) {
                out.writeUTF(register(in.readUTF()));
            } else {
                byte[] request = new byte[in.readInt()];
                in.readFully(request);
                out.writeUTF(list(new String(request, "UTF-8").split(" "), s.getLocalAddress().getHostAddress()));
            }
            out.flush();
            s.close();
        } catch (IOException ignored) {
        }
    }

    public synchronized String register(String request) {
        String[] f = request.startsWith("REG ") ? request.substring(4).split(SEP) : new String[0];
        if (f.length < 3 || f[0].length() == 0) return "Fail";
        if (players.containsKey(f[0])) return "Repeat";
        Player p = new Player();
        p.name = f[0];
        p.password = f[1];
        players.put(p.name, p);
        return "OK";
    }

    synchronized String list(String[] request, String host) {
        StringBuilder b = new StringBuilder();
        int total = 0;
        for (Room r : rooms) total += Math.max(0, r.online());
        if (request[0].equals("GetZhanDList")) {
            b.append("ZhanDList ").append(total).append(SEP);
            b.append("站点一").append(SEP).append(total).append(SEP).append(2000).append(SEP).append("主站").append(SEP);
            b.append("站点二").append(SEP).append(-1).append(SEP).append(2000).append(SEP).append("备用").append(SEP);
        } else {
            b.append("RoomList ");
            if (request.length > 2 && request[2].equals("0")) {
                for (Room r : rooms) {
                    b.append(r.name).append(SEP).append(r.online()).append(SEP).append(r.limit).append(SEP)
                        .append(host).append(':').append(r.port).append(SEP);
                }
            }
        }
        return b.toString();
    }

    public static void main(String[] args) throws IOException {
        new StandInServer(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 30).start();
        System.out.println("stand-in server on 8889, 2222, 3350, 3351");
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
