/*
 * Drives the client's register and login forms end to end against a StandInServer and checks each
 * refusal through the alert text it waits for. register fills the three register fields and fires
 * the register command. withServerDown stops the server for one step and starts a new one in a
 * finally block, so later steps and tests still have a live server. The remember-me tests read the
 * form through a second CChessClient, and the expiry test writes the logIn record store directly
 * before opening the login screen.
 */
package RenroNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import stubs.StandInServer;

/** Register, log in, remember me and server notices, against the stand-in server. */
public class AccountTest extends Harness {

    /**
     * The local checks and the server's reply both surface as alerts, so callers follow each call
     * with waitForAlert.
     */
    void register(String name, String password, String again) {
        client.showRegister();
        client.regUserNameField.setString(name);
        client.regPasswordField.setString(password);
        client.regPasswordConfirmField.setString(again);
        client.commandAction(client.registerCommand, client.registerForm);
    }

    /** Runs the step with no server listening, then brings a fresh stand-in back. */
    void withServerDown(Condition step) throws Exception {
        server.stop();
        server = null;
        try {
            step.holds();
        } finally {
            StandInServer s = new StandInServer("127.0.0.1", 2);
            s.start();
            server = s;
        }
    }

    @Test
    public void registerRefusesBadFormsAndRegistersANewName() throws Exception {
        start();
        register("", "secret1", "secret1");
        waitForAlert("请输入用户名");
        register("bob", "", "");
        waitForAlert("请输入口令");
        register("bob", "abc", "abc");
        waitForAlert("口令至少为六个字符");
        register("bob", "secret1", "secret2");
        waitForAlert("口令重输错误");
        // nanoTime gives a name that is new on this run, so the first registration succeeds and
        // the repeat with the same name is refused.
        String name = "reg" + System.nanoTime();
        register(name, "secret1", "secret1");
        waitForAlert("注册成功");
        register(name, "secret1", "secret1");
        waitForAlert("已被别人使用");
        dismissAlert(client.registerForm);
        withServerDown(new Condition() {
            public boolean holds() throws Exception {
                register("other" + System.nanoTime(), "secret1", "secret1");
                waitForAlert("连接服务器失败");
                dismissAlert(client.registerForm);
                return true;
            }
        });
    }

    @Test
    public void loginChecksTheFormAndThePassword() throws Exception {
        start();
        client.showLogin();
        client.commandAction(client.loginCommand, client.loginForm);
        waitForAlert("请输入用户名");
        client.userNameField.setString("nobody");
        client.commandAction(client.loginCommand, client.loginForm);
        waitForAlert("请输入口令");
        withServerDown(new Condition() {
            public boolean holds() throws Exception {
                // With both fields filled the form checks pass, so the only failure left is the
                // connection.
                client.passwordField.setString("secret1");
                client.commandAction(client.loginCommand, client.loginForm);
                waitForAlert("无法连接服务器");
                return true;
            }
        });
        String name = user();
        client.userNameField.setString(name);
        client.passwordField.setString("wrong12");
        client.commandAction(client.loginCommand, client.loginForm);
        waitForAlert("口令错误");
        dismissAlert(client.loginForm);
        login(name);
        assertEquals(1, client.screenState);
    }

    @Test
    public void loginIsRefusedAfterNinetyDays() throws Exception {
        start();
        RecordStore store = RecordStore.openRecordStore("logIn", true);
        // Four records in order: a flag, a name, a password and a timestamp 91 days old. The L
        // matters: 91 * 86,400,000 ms is 7,862,400,000, past the int range, so int arithmetic
        // would overflow.
        String[] records = { "1", "old", "secret1", String.valueOf(System.currentTimeMillis() - 91L * 24 * 3600 * 1000) };
        for (int i = 0; i < 4; i++) {
            byte[] b = records[i].getBytes("ISO10646");
            store.addRecord(b, 0, b.length);
        }
        store.closeRecordStore();
        client.showLogin();
        waitForAlert("使用寿命已到");
        // The expired record stops showLogin before the login form is built.
        assertNull(client.loginForm);
    }

    @Test
    public void rememberedNameAndPasswordFillTheFormAtTheNextStart() throws Exception {
        start();
        String name = user();
        login(name);
        // A new CChessClient stands for the next start of the application.
        CChessClient next = new CChessClient();
        next.showLogin();
        assertEquals(name, next.userNameField.getString());
        assertEquals("secret1", next.passwordField.getString());
    }

    @Test
    public void anUntickedBoxLeavesTheFormEmptyAtTheNextStart() throws Exception {
        start();
        String name = user();
        client.showLogin();
        client.rememberChoice.setSelectedFlags(new boolean[] { false });
        login(name);
        CChessClient next = new CChessClient();
        next.showLogin();
        assertEquals("", next.userNameField.getString());
        assertEquals("", next.passwordField.getString());
    }

    @Test
    public void serverNoticesStatusPoolAndBye() throws Exception {
        start();
        String name = user();
        GameCanvas tables = login(name);
        // A booking at table 0, side 1 moves the client to gameState 2; a second booking at table
        // 1 is then refused with an alert.
        client.sendMessage("Book", "0 1");
        waitFor(new Condition() {
            public boolean holds() {
                return client.gameState == 2;
            }
        });
        client.sendMessage("Book", "1 1");
        waitForAlert("您已经有座位了");
        // The stand-in drops a connection that leaves a Pool unanswered; the client stays.
        Thread.sleep(4500);
        assertEquals(false, client.inGameFlag);
        // A second connection logging in under the same name is what turns inGameFlag on here.
        new Peer(name, 3350);
        waitFor(new Condition() {
            public boolean holds() {
                return client.inGameFlag;
            }
        });
        assertNotSame(null, tables);
    }
}
