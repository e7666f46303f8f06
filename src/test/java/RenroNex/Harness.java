package RenroNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;

import stubs.StandInServer;

/**
 * Starts the real CChessClient in MicroEmulator's Headless host against the stand-in server on
 * 127.0.0.1, and drives it the way the host delivers a user's taps and commands.
 */
public abstract class Harness {

    static final String SEP = "\u0001";
    static StandInServer server;
    static int names;

    CChessClient client;

    interface Condition {
        boolean holds() throws Exception;
    }

    static synchronized void startServer() throws IOException {
        if (server == null) {
            StandInServer s = new StandInServer("127.0.0.1", 2);
            s.start();
            server = s;
        }
    }

    /** A fresh registered user name, so tests do not meet each other's users. */
    static synchronized String user() throws IOException {
        startServer();
        String name = "u" + (++names) + "x" + (System.nanoTime() % 100000);
        server.register("REG " + name + SEP + "secret1" + SEP + "test" + SEP);
        return name;
    }

    CChessClient start() throws Exception {
        startServer();
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "--propertiesjad", "CChessClient.jad", "RenroNex.CChessClient"});
        waitFor(new Condition() {
            public boolean holds() {
                return org.microemu.MIDletBridge.getCurrentMIDlet() instanceof CChessClient;
            }
        });
        client = (CChessClient) org.microemu.MIDletBridge.getCurrentMIDlet();
        waitFor(new Condition() {
            public boolean holds() {
                return current() == client.mainMenu;
            }
        });
        return client;
    }

    @After
    public void closeClient() {
        if (client != null) {
            client.destroyApp(true);
            if (SocketSender.client != null) SocketSender.closeConnection();
        }
    }

    /** The user dismisses the alert as the host's soft key does; it returns to the given screen. */
    void dismissAlert(Displayable next) throws Exception {
        Field listener = Alert.class.getDeclaredField("defaultListener");
        listener.setAccessible(true);
        ((CommandListener) listener.get(null)).commandAction(Alert.DISMISS_COMMAND, current());
        waitForScreen(next);
    }

    static void waitFor(Condition c) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    Displayable current() {
        return Display.getDisplay(client).getCurrent();
    }

    void waitForScreen(final Displayable d) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return current() == d;
            }
        });
    }

    /** Waits until the info alert is shown with text that contains the given part. */
    void waitForAlert(final String part) throws Exception {
        try {
            waitFor(new Condition() {
                public boolean holds() {
                    return current() == client.infoAlert && client.infoAlert.getString().indexOf(part) >= 0;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no alert " + part + " on " + current() + ": " + client.infoAlert.getString());
        }
    }

    /** Lets the host paint the canvas, which lays out its buttons on the first paint. */
    static void paint(final Canvas c) throws Exception {
        c.repaint();
        c.serviceRepaints();
        waitFor(new Condition() {
            public boolean holds() {
                return ((BaseCanvas) c).buffer != null;
            }
        });
        Thread.sleep(100);
    }

    /** Delivers the tap on the host's event thread, in turn with its paints, and waits for it. */
    static void tap(final Canvas c, final int x, final int y) {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    deliverTap(c, x, y);
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await(8, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void deliverTap(Canvas c, int x, int y) {
        if (c instanceof MainMenuCanvas) {
            ((MainMenuCanvas) c).pointerPressed(x, y);
            ((MainMenuCanvas) c).pointerReleased(x, y);
        } else if (c instanceof GameCanvas) {
            ((GameCanvas) c).pointerPressed(x, y);
            ((GameCanvas) c).pointerReleased(x, y);
        } else if (c instanceof ChessGameCanvas) {
            ((ChessGameCanvas) c).pointerPressed(x, y);
            ((ChessGameCanvas) c).pointerReleased(x, y);
        } else {
            ((LobbyCanvas) c).pointerPressed(x, y);
            ((LobbyCanvas) c).pointerReleased(x, y);
        }
    }

    /** Logs the client in through the login form and waits for the table screen. */
    GameCanvas login(String name) throws Exception {
        client.showLogin();
        client.userNameField.setString(name);
        client.passwordField.setString("secret1");
        client.commandAction(client.loginCommand, client.loginForm);
        waitFor(new Condition() {
            public boolean holds() {
                return client.gameScreen != null && client.screenState == 1 && client.socketWorker != null;
            }
        });
        waitForAlert("欢迎");
        dismissAlert(client.gameScreen);
        return client.gameScreen;
    }

    /** A second player: a plain socket client speaking the protocol. */
    static class Peer {
        final Socket socket;
        final DataOutputStream out;
        final BlockingQueue<String> in = new LinkedBlockingQueue<String>();
        final String name;

        Peer(String name, int port) throws Exception {
            this.name = name;
            socket = new Socket("127.0.0.1", port);
            out = new DataOutputStream(socket.getOutputStream());
            final DataInputStream din = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread() {
                public void run() {
                    try {
                        while (true) {
                            String m = din.readUTF();
                            if (m.equals("Pool ")) send("Pooled  ");
                            in.add(m);
                        }
                    } catch (IOException e) {
                        in.add("CLOSED");
                    }
                }
            };
            reader.setDaemon(true);
            reader.start();
            send("Type PC");
            send("Login " + name + SEP + "secret1" + SEP + "x" + SEP);
            expect("EUR");
        }

        synchronized void send(String message) throws IOException {
            out.writeUTF(message);
            out.flush();
        }

        /** The next message that starts with prefix; others before it are skipped. */
        String expect(String prefix) throws Exception {
            long end = System.currentTimeMillis() + 8000;
            while (System.currentTimeMillis() < end) {
                String m = in.poll(100, TimeUnit.MILLISECONDS);
                if (m != null && m.startsWith(prefix)) return m;
            }
            throw new AssertionError("no " + prefix + " for " + name);
        }

        void close() throws IOException {
            socket.close();
        }
    }
}
