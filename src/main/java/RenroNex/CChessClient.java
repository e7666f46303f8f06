/*
 * Runs the screens and login flow of a two-player networked board game client as a MIDlet, and
 * acts as the CommandListener for every command set it builds. Forms and canvases are created on
 * first use and kept in fields, and commandAction picks its branch by matching the fired Command
 * against the stored Command objects. Outgoing messages go through sendMessage into the
 * SocketSender's queue. Registration and the site and room lists run on a ServerRequestThread,
 * whose list results come back through parseServerList and parseRoomList. Login details and a
 * first-save timestamp live in the "logIn" record store, which showLogin opens and saveSettings
 * writes and closes.
 */
package RenroNex;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * startApp only shows the main menu and pauseApp does nothing; destroyApp and quitApplication stop
 * the worker threads without saving.
 */
public class CChessClient extends MIDlet
  implements CommandListener
{
  /**
   * Game phase shared with the canvases. leaveGame treats 4 as a game that needs confirmation to
   * leave, startBoard treats 3 as waiting for the opponent, and each quit or end path here resets
   * it to 0.
   */
  public int gameState;
  public int bookedSide;
  /**
   * Which view is active: 1 after showGameView or leaving a game, 2 once startBoard shows the
   * board. The chat close command uses it to choose the screen to return to.
   */
  public int screenState;
  MainMenuCanvas mainMenu;
  Form loginForm;
  Command backCommand;
  Command loginCommand;
  TextField userNameField;
  TextField passwordField;
  String userName;
  String password;
  /**
   * One-character string built from the byte 1 in the constructor; it joins the fields of the
   * SetTime proposal.
   */
  String separator;
  Form registerForm;
  TextField regUserNameField;
  TextField regPasswordField;
  TextField regPasswordConfirmField;
  Command registerCommand;
  Command backToMenuCommand;
  GameCanvas gameScreen;
  ChessGameCanvas boardScreen;
  Form timeSettingForm;
  Command okCommand;
  Command refuseCommand;
  int timeSettingMode;
  TextField[] timeFields;
  Form promptForm;
  Command agreeCommand;
  Command disagreeCommand;
  TextField promptField;
  /**
   * Action that showPrompt is waiting on ("Quit", "Drawed" or "Regreted"); it is read back with
   * the two arguments when agree or disagree is chosen.
   */
  String pendingAction;
  String pendingArg;
  String pendingArg2;
  ScoreCanvas recordScreen;
  Command recordOkCommand;
  Form chatForm;
  Command chatCloseCommand;
  Command chatSendCommand;
  TextField chatInputField;
  TextField chatLogField;
  StringBuffer chatBuffer;
  /**
   * True while appendChat has put the chat form on screen; the chat close command clears it so the
   * next line shows the form again.
   */
  boolean chatShown;
  ServerReader socketWorker;
  SocketSender loginThread;
  Alert infoAlert;
  Alert waitAlert;
  /**
   * Last screen that was not an alert, the one both alerts return to.
   */
  Displayable alertOver;
  ServerRequestThread taskThread;
  Hashtable roomTable;
  boolean soundEnabled;
  ChoiceGroup rememberChoice;
  RecordStore recordStore;
  String marker;
  /**
   * Milliseconds of the first saved login, or -1 when none is stored; kept as record 4 of the
   * store.
   */
  long registerTime;
  /**
   * Set by showLogin when more than 90 days have passed since registerTime; the login form is then
   * not built.
   */
  boolean expired;
  String serverVersion;
  int tableCount;
  MenuItem serverList;
  LobbyCanvas lobbyScreen;
  int retryCount;
  String clientName;
  String clientVersion;
  String statusText;
  boolean inGameFlag;

  public CChessClient()
  {
    // The placeholder credentials stay until the login or register form overwrites them.
    // serverVersion and tableCount are defaults that setServerInfo replaces.
    this.gameState = 0;

    this.bookedSide = 0;

    this.screenState = 0;

    this.userName = "yyy";

    this.password = "yyyyyy";

    this.timeFields = new TextField[4];

    this.pendingAction = "";

    this.pendingArg = "";

    this.pendingArg2 = "";

    this.chatShown = false;

    this.socketWorker = null;
    this.loginThread = null;

    this.roomTable = new Hashtable();

    this.soundEnabled = true;

    this.marker = "x";

    this.registerTime = -1L;

    this.expired = false;

    this.serverVersion = "1.35";

    this.tableCount = 40;

    this.retryCount = 0;

    this.clientName = "TM3-Moto-388";

    this.clientVersion = "TM3-v1.35";

    this.statusText = "";

    this.inGameFlag = false;

    // The separator is decoded from this single byte of value 1.
    byte[] bytes = new byte[1]; bytes[0] = 1;

    this.separator = new String(bytes);

    // Two separate alerts, so a timed waiting message and a notice the user must dismiss keep
    // their own timeouts.
    this.infoAlert = new Alert("提示：");

    this.waitAlert = new Alert("提示：");
  }

  public void setServerInfo(String[] fields) {
    // The Logined fields are the server's client version and the table count. Fewer than two
    // entries keeps the defaults. A non-numeric count makes parseInt throw NumberFormatException.
    if ((fields == null) || (fields.length < 2)) {
      return;
    }
    this.serverVersion = fields[0];
    this.tableCount = Integer.parseInt(fields[1]);
  }

  /**
   * The game servers' host comes from the JAD attribute Server-Host; without it the fixed address
   * stays.
   */
  public String serverHost() {
    String host = getAppProperty("Server-Host");
    return (host == null) ? "203.0.113.10" : host;
  }

  public void startApp()
  {
    // startApp also runs when the MIDlet resumes, so each resume goes back to the main menu.
    showMainMenu();
  }

  public void showMainMenu()
  {
    if (this.mainMenu == null) {
      this.mainMenu = new MainMenuCanvas(this);
    }
    Display.getDisplay(this).setCurrent(this.mainMenu);
  }

  public void showLogin()
  {
    // The store is read and the form built only on the first successful call; later calls show the
    // same form with whatever the user typed.
    if (this.loginForm == null)
    {
      boolean remembered = true;
      String savedUser = "";
      String savedPassword = "";
      try {
        // Opened, and created if missing. It stays open in recordStore for saveSettings to write
        // and close.
        this.recordStore = RecordStore.openRecordStore("logIn", true);
        int index = -1;
        // Only a store with exactly four records is read: 1 the remember flag, 2 the user name, 3
        // the password, 4 registerTime. Any other count, or any exception while reading, leaves
        // remembered true with an empty name and password.
        if (this.recordStore.getNumRecords() == 4) {
          byte[] arrayOfByte = this.recordStore.getRecord(1);
          if (!new String(arrayOfByte, "ISO10646").equals("1")) {
            remembered = false;
          }
          if (remembered) {
            arrayOfByte = this.recordStore.getRecord(2);
            savedUser = new String(arrayOfByte, "ISO10646");
            arrayOfByte = this.recordStore.getRecord(3);
            savedPassword = new String(arrayOfByte, "ISO10646");
          }
          arrayOfByte = this.recordStore.getRecord(4);
          this.registerTime = Long.parseLong(new String(arrayOfByte, "ISO10646"));
          long now = System.currentTimeMillis();
          if (this.registerTime != -1L) {
            // 7776000000 ms is 90 days (90 × 86 400 000). A stored -1 skips the check, so it never
            // expires.
            if (now - this.registerTime > 7776000000L)
            {
              this.expired = true;
            }
          }
        }
      } catch (Exception ignored) {
      }
      // When expired, loginForm stays null, so every later call reads the store again and shows
      // this alert again.
      if (this.expired) {
        showAlert("\r\n本软件使用寿命已到，请删除，并重新下载安装一次。谢谢您对无线游戏的鼎力支持！！！");
        return;
      }
      this.loginForm = new Form("登录");
      this.backCommand = new Command("返回", Command.EXIT, 2);
      this.loginCommand = new Command("登录", Command.OK, 1);
      this.userNameField = new TextField("用户名:", null, 16, TextField.ANY);
      this.passwordField = new TextField("口令(6-20位):", null, 16, TextField.PASSWORD);
      if (remembered) {
        this.userNameField.setString(savedUser);
        this.passwordField.setString(savedPassword);
      }
      String[] labels = { " 记住用户名和口令" };
      Image[] images = { null };
      // A one-entry multiple-choice group works as the checkbox that saveSettings reads at index
      // 0.
      this.rememberChoice = new ChoiceGroup("", Choice.MULTIPLE, labels, images);
      boolean[] flags = { remembered };
      this.rememberChoice.setSelectedFlags(flags);
      this.loginForm.append(this.userNameField);
      this.loginForm.append(this.passwordField);
      this.loginForm.append(this.rememberChoice);
      this.loginForm.addCommand(this.loginCommand);
      this.loginForm.addCommand(this.backCommand);
      this.loginForm.setCommandListener(this);
    }
    Display.getDisplay(this).setCurrent(this.loginForm);
  }

  /**
   * Stops the workers without sending Stop or saving the login records, unlike shutdown.
   */
  public void quitApplication()
  {
    stopWorkers();
    notifyDestroyed();
  }

  public void pauseApp()
  {
  }

  /**
   * Writes the four login records and closes the store. It does nothing unless showLogin opened
   * the store, and because recordStore and rememberChoice are cleared at the end, it writes at
   * most once per opening.
   */
  public void saveSettings() {
    if (this.recordStore != null) {
      try {
        int numRecords = this.recordStore.getNumRecords();
        // A record count other than 0 or 4 makes it delete record IDs 1 up to that count before
        // writing; a store with 4 records is updated in place below.
        if ((numRecords != 0) && (numRecords != 4)) {
          for (int i = 1; i <= numRecords; i++) {
            this.recordStore.deleteRecord(i);
          }
        }
        String rememberFlag = "0";
        String storedPassword = "";
        // The password is stored only when the box is ticked, with flag "1". The user name is
        // stored either way, and the flag is "0" when unticked.
        if (this.rememberChoice.isSelected(0)) {
          rememberFlag = "1";
          storedPassword = this.password;
        }
        // An empty store gets the four records added in order. registerTime is stamped with the
        // current time the first time it is written and is kept from then on.
        if (this.recordStore.getNumRecords() == 0) {
          byte[] bytes = rememberFlag.getBytes("ISO10646");
          this.recordStore.addRecord(bytes, 0, bytes.length);
          byte[] bytes1 = this.userName.getBytes("ISO10646");
          this.recordStore.addRecord(bytes1, 0, bytes1.length);
          byte[] bytes2 = storedPassword.getBytes("ISO10646");
          this.recordStore.addRecord(bytes2, 0, bytes2.length);
          if (this.registerTime == -1L) {
            this.registerTime = System.currentTimeMillis();
          }
          byte[] bytes3 = String.valueOf(this.registerTime).getBytes("ISO10646");
          this.recordStore.addRecord(bytes3, 0, bytes3.length);
        } else {
          byte[] bytes = rememberFlag.getBytes("ISO10646");
          this.recordStore.setRecord(1, bytes, 0, bytes.length);
          byte[] bytes1 = this.userName.getBytes("ISO10646");
          this.recordStore.setRecord(2, bytes1, 0, bytes1.length);
          byte[] bytes2 = storedPassword.getBytes("ISO10646");
          this.recordStore.setRecord(3, bytes2, 0, bytes2.length);
          byte[] bytes3 = String.valueOf(this.registerTime).getBytes("ISO10646");
          this.recordStore.setRecord(4, bytes3, 0, bytes3.length);
        }
        this.recordStore.closeRecordStore();
      } catch (Exception localException) {
      }
      this.recordStore = null;
      this.rememberChoice = null;
    }
  }

  public void destroyApp(boolean unconditional) {
    stopWorkers();
  }

  /**
   * Sets the stop flags of the reader and the sender, stops the game canvas thread and drops all
   * three references, so the next connect or showGameView builds new ones.
   */
  private void stopWorkers() {
    if (this.socketWorker != null) {
      this.socketWorker.stopped = true;
      this.socketWorker = null;
    }
    if (this.loginThread != null) {
      this.loginThread.stopped = true;
      this.loginThread = null;
    }
    if (this.gameScreen != null) {
      this.gameScreen.stopThread();
      this.gameScreen = null;
    }
  }

  /**
   * Stop is sent while loginThread still exists, because sendMessage needs it. Only then are
   * settings saved and the workers stopped.
   */
  public void shutdown()
  {
    sendMessage("Stop", " ");
    saveSettings();
    stopWorkers();
    notifyDestroyed();
    playAlertSound(false);
  }

  public void showHelp() {
    showAlert("请用触笔点击空凳子坐下，当对手也坐下时游戏就开始了.\r\n 有关活动通知和其它信息请参见www.game-portal.example。");
  }

  /**
   * Prefixes "+" and measures by bytes in the default encoding. Text shorter than limit bytes is
   * kept with three spaces added; otherwise the first limit - 1 bytes are kept with "..." added.
   * For example, limit 10 and a 12-byte text give "+", 9 bytes and "...". A null text or a limit
   * below 1 throws, and the result is "???".
   */
  private String truncate(String text, int limit) {
    try {
      byte[] bytes = text.getBytes();
      if (bytes.length < limit) {
        return "+" + text + "   ";
      }
      byte[] kept = new byte[limit - 1];
      for (int i = 0; i < limit - 1; i++) {
        kept[i] = bytes[i];
      }
      return "+" + new String(kept) + "...";
    } catch (Exception ignored) {
    }
    return "???";
  }

  /**
   * The first call builds the chat form and seeds the log with the line. Later calls with null
   * clear the input field, and other lines are appended to the log. The whole update is
   * synchronized on this, so concurrent callers cannot interleave edits to chatBuffer.
   */
  public void appendChat(String line)
  {
    try {
      synchronized (this) {
        if (this.chatForm == null) {
          this.chatForm = new Form("对话");
          this.chatCloseCommand = new Command("关闭", Command.EXIT, 2);
          this.chatSendCommand = new Command("发送", Command.OK, 1);
          this.chatInputField = new TextField("发言:", "", 20, TextField.ANY);
          this.chatLogField = new TextField("对话记录:", "", 120, TextField.ANY);
          this.chatBuffer = new StringBuffer();
          if (line != null) {
            this.chatBuffer.append(truncate(line, 116));
          }
          this.chatForm.append(this.chatInputField);
          this.chatForm.append(this.chatLogField);
          this.chatForm.addCommand(this.chatCloseCommand);
          this.chatForm.addCommand(this.chatSendCommand);
          this.chatForm.setCommandListener(this);
        }
        else if (line == null) {
          this.chatInputField.setString("");
        } else {
          // Past 90 characters the log starts over. The new line is cut to the room left under
          // 116, which is then at least 26, so the log stays within the 120-character field.
          if (this.chatBuffer.length() > 90) {
            this.chatBuffer.setLength(0);
          }
          this.chatBuffer.append(truncate(line, 116 - this.chatBuffer.length()));
        }

        this.chatLogField.setString(this.chatBuffer.toString());
      }
    } catch (Exception ignored) {
    }
    try {
      // The form is put on screen only when it is not already shown, so lines that arrive during
      // an open chat just update the log; the sound plays on every call.
      if (!this.chatShown) {
        this.chatShown = true;
        Display.getDisplay(this).setCurrent(this.chatForm);
      }
      playAlertSound(false);
    } catch (Exception ignored) {
    }
  }

  /**
   * Each branch compares the fired command with a stored Command field. A field stays null until
   * its form is built, so it cannot match before then.
   */
  public void commandAction(Command command, Displayable displayable) {
    if (command == this.loginCommand) {
      playAlertSound(false);
      this.userName = this.userNameField.getString();
      if ((this.userName == null) || (this.userName.equals(""))) {
        showAlert("\r\n\r\n\r\n     请输入用户名!");
        return;
      }
      this.password = this.passwordField.getString();
      if ((this.password == null) || (this.password.equals(""))) {
        showAlert("\r\n\r\n\r\n      请输入口令!");
        return;
      }
      // The validated name and password stay in fields, and saveSettings later writes them to the
      // store.
      connect(false);
    } else if (command == this.backCommand) {
      returnToMenu();
    } else if (command == this.recordOkCommand) {
      Display.getDisplay(this).setCurrent(this.boardScreen);
      playAlertSound(false);
    } else if (command == this.okCommand) {
      // The four fields are read in form order: first limit in minutes, its move count, second
      // limit in minutes, its move count.
      String[] times = new String[4];
      for (int i = 0; i < 4; i++) {
        times[i] = this.timeFields[i].getString();
      }

      this.boardScreen.parseTimeConfig(times);
      // Mode 1 answers an opponent's request: the settings apply at once, and Agree goes out with
      // the board's spare value. Mode 0 proposes them: SetTime carries the four values joined by
      // separator, then a space and this side, and a waiting alert follows. Any other mode only
      // parses and returns to the board.
      if (this.timeSettingMode == 1) {
        this.boardScreen.applyTimeConfig();
        sendMessage("Agree", "SetTime " + this.boardScreen.spare);
        this.boardScreen.startGame();
      } else if (this.timeSettingMode == 0) {
        sendMessage("SetTime", times[0] + this.separator + times[1] + this.separator + times[2] + this.separator + times[3] + this.separator + " " + this.boardScreen.mySide);
      }

      Display.getDisplay(this).setCurrent(this.boardScreen);
      if (this.timeSettingMode == 0) {
        showWaiting("正在征求对手同意...");
      }
      playAlertSound(false);
    } else if (command == this.refuseCommand) {
      // Refusing is possible only in mode 1, the only mode whose form gets refuseCommand. It sends
      // DisAgree and calls requestStart on the board.
      if (this.timeSettingMode == 1) {
        sendMessage("DisAgree", "SetTime " + this.boardScreen.spare);
        this.boardScreen.requestStart();
      }

      playAlertSound(false);
    } else if (command == this.agreeCommand) {
      // A confirmed quit ends the game locally and sends Quit with state 4, the state in which
      // leaveGame asks for confirmation.
      if (this.pendingAction.equals("Quit")) {
        this.boardScreen.stopTimer();
        Display.getDisplay(this).setCurrent(this.gameScreen);
        sendMessage("Quit", this.boardScreen.mySide + " 4");
        this.gameState = 0;
        this.screenState = 1;
      } else {
        Display.getDisplay(this).setCurrent(this.boardScreen);
        // The verb drops the last two characters: "Regreted" gives "Regret" and "Drawed" gives
        // "Draw", which is echoed inside the reply.
        String verb = this.pendingAction.substring(0, this.pendingAction.length() - 2);

        if (this.pendingAction.equals("Regreted"))
        {
          // A regret reply joins both arguments with "!" and also passes them to applyOpponentMove
          // on the board.
          sendMessage("Agree", verb + " " + this.pendingArg + "!" + this.pendingArg2);
          this.boardScreen.applyOpponentMove(this.pendingArg, this.pendingArg2);
        } else if (this.pendingAction.equals("Drawed")) {
          sendMessage("Agree", verb + " " + this.pendingArg);
          this.boardScreen.endGame(0);
        }
      }

      playAlertSound(false);
    } else if (command == this.disagreeCommand) {
      Display.getDisplay(this).setCurrent(this.boardScreen);
      // Refusing a quit only returns to the board and sends nothing. Other refusals send DisAgree
      // with the derived verb and the first argument.
      if (!this.pendingAction.equals("Quit")) {
        String verb = this.pendingAction.substring(0, this.pendingAction.length() - 2);

        sendMessage("DisAgree", verb + " " + this.pendingArg);
      }
      playAlertSound(false);
    } else if (command == this.backToMenuCommand) {
      Display.getDisplay(this).setCurrent(this.mainMenu);
      playAlertSound(false);
    } else if (command == this.registerCommand) {
      playAlertSound(false);
      this.userName = this.regUserNameField.getString();
      if ((this.userName == null) || (this.userName.equals(""))) {
        showAlert("\r\n\r\n\r\n     请输入用户名!");
        return;
      }
      this.password = this.regPasswordField.getString();
      if ((this.password == null) || (this.password.equals(""))) {
        showAlert("\r\n\r\n\r\n      请输入口令!");
        return;
      }
      // Registration also needs at least six characters and a matching repeat entry before any
      // request starts.
      if (this.password.length() < 6) {
        showAlert("\r\n\r\n\r\n 口令至少为六个字符!");
        return;
      }

      String confirmation = this.regPasswordConfirmField.getString();
      if ((confirmation == null) || (!confirmation.equals(this.password))) {
        showAlert("\r\n\r\n\r\n    口令重输错误!");
        return;
      }
      startRegister();
    } else if (command == this.chatCloseCommand) {
      // Closing returns to the board only when a board exists and the lobby view is not the active
      // one; otherwise it returns to the game view.
      if ((this.screenState != 1) && (this.boardScreen != null))
        Display.getDisplay(this).setCurrent(this.boardScreen);
      else {
        Display.getDisplay(this).setCurrent(this.gameScreen);
      }
      playAlertSound(false);
      this.chatShown = false;
    } else if (command == this.chatSendCommand) {
      String text = this.chatInputField.getString();
      if ((text != null) && (!text.equals(""))) {
        this.chatInputField.setString("");
        // The typed text is sent as "name: text" and the input is cleared. The log is not updated
        // here; only appendChat adds lines to it.
        sendMessage("TableChat", this.userName + ": " + text);
      }
      playAlertSound(false);
    }
  }

  /**
   * Replaces any running connection. The old sender is stopped and its connection closed. The
   * reader gets errNotice cleared and stopped set, and its streams are closed. Then a new
   * SocketSender starts.
   */
  public void connect(boolean reconnecting) {
    if (reconnecting)
      showWaiting("正在连接，请稍等...");
    else {
      showWaiting("正在登录，请稍等...");
    }

    stopSender();
    if (this.socketWorker != null) {
      this.socketWorker.errNotice = false;
      this.socketWorker.stopped = true;
      this.socketWorker.closeStreams();
    }

    this.loginThread = new SocketSender(this);
    this.loginThread.start();
  }

  /** Ends a half-made login connection and shows the login form again. */
  public void cancelConnecting() {
    stopSender();
    showLogin();
  }

  /**
   * Clears reconnect and sets stopped on the sender, then calls the static closeConnection. The
   * loginThread reference is kept.
   */
  private void stopSender() {
    if (this.loginThread != null) {
      this.loginThread.reconnect = false;
      this.loginThread.stopped = true;
      SocketSender.closeConnection();
    }
  }

  public void returnToMenu() {
    Display.getDisplay(this).setCurrent(this.mainMenu);
    playAlertSound(false);
  }

  /**
   * Any earlier ServerRequestThread is closed first; mode 0 is the registration request.
   */
  public void startRegister() {
    showWaiting("正在注册，请稍等...");
    if (this.taskThread != null) {
      this.taskThread.closeAll();
    }
    this.taskThread = new ServerRequestThread(this, 0);
    this.taskThread.start();
  }

  /**
   * Waiting alerts close themselves after 60 seconds, unlike showAlert's alerts, which wait for
   * the user.
   */
  public void showWaiting(String text) {
    this.waitAlert.setTimeout(60000);
    this.waitAlert.setString("\r\n\r\n\r\n\r\n  " + text);
    showOver(this.waitAlert);
  }

  /**
   * MicroEmulator returns from an alert to whatever was current when it was shown, another alert
   * too, which then leads back to the first without end. So an alert is shown over the last screen
   * that was not an alert, once the screen changes already asked for have been made.
   */
  private void showOver(final Alert alert) {
    final Display display = Display.getDisplay(this);
    display.callSerially(new Runnable() {
      public void run() {
        if (!(display.getCurrent() instanceof Alert)) {
          alertOver = display.getCurrent();
        }
        display.setCurrent(alert, alertOver);
      }
    });
  }

  /**
   * Adds the message to the sender's queue and calls notify while holding the sender's monitor, as
   * notify requires. With no sender, or on any exception, an alert asks the user to reconnect.
   */
  public void sendMessage(String command, String argument) {
    boolean failed = true;
    try {
      if (this.loginThread != null) {
        Message message = new Message(command, argument);

        synchronized (this.loginThread) {
          this.loginThread.queue.addElement(message);
          this.loginThread.notify();
          failed = false;
        }
      }
    } catch (Exception ignored) {
    }
    if (failed)
      showAlert("\r\n\r\n不能发送数据！请按\"重连\"按钮重新连接或退出重进！");
  }

  public void showGameView(boolean keepCells)
  {
    // A new GameCanvas is created only once. Passing false re-initialises the cells of the
    // existing one, and true keeps them.
    if (this.gameScreen == null) {
      this.gameScreen = new GameCanvas(this);
    }
    else if (!keepCells) {
      this.gameScreen.initCells();
    }
    Display.getDisplay(this).setCurrent(this.gameScreen);
    this.screenState = 1;
  }

  public void leaveGame()
  {
    // Leaving in state 4 without inGameFlag or showBreakTop asks for confirmation, passing
    // bookedSide as the prompt's argument. Every other case quits at once and sends the current
    // state.
    if ((this.gameState == 4) && (!this.inGameFlag) && (!this.boardScreen.showBreakTop))
      showPrompt("Quit", this.bookedSide + "", "0");
    else {
      // The state goes into the Quit message before it is reset to 0, so the message carries the
      // state the game was left in.
      this.screenState = 1;
      this.gameScreen.drawBoard(false);
      this.boardScreen.stopTimer();
      Display.getDisplay(this).setCurrent(this.gameScreen);
      sendMessage("Quit", this.boardScreen.mySide + " " + this.gameState);
      this.gameState = 0;
    }
  }

  /**
   * The score screen is built once, over the board canvas that exists at that time, and its OK
   * command returns to the board.
   */
  public void showRecords() {
    if (this.recordScreen == null) {
      this.recordScreen = new ScoreCanvas(this.boardScreen);
      this.recordOkCommand = new Command("O K", Command.OK, 1);
      this.recordScreen.addCommand(this.recordOkCommand);
      this.recordScreen.setCommandListener(this);
    }
    Display.getDisplay(this).setCurrent(this.recordScreen);
  }

  /**
   * The form is rebuilt on every call, so the fields show the board's current configMinutes and
   * configMoves in the order commandAction reads them back.
   */
  public void showTimeSettings(int mode) {
    this.timeSettingMode = mode;
    String title;
    if (this.timeSettingMode == 0) //主动点击设置
      title = "请设置时间!";
    else if (this.timeSettingMode == 1) //对方请求设置
      title = "对方请求设置时间!";
    else
      title = "本局时间约定:";

    if (this.okCommand == null) {
      this.okCommand = new Command("确定", Command.OK, 1);
    }
    // A refuse command is created and added only in mode 1; in the other modes the form offers
    // only OK.
    if (this.timeSettingMode == 1) {
      this.refuseCommand = new Command("放弃", Command.OK, 1);
    }
    this.timeSettingForm = new Form(title);
    this.timeFields[0] = new TextField("第一时限(分钟):", this.boardScreen.configMinutes[0] + "", 10, TextField.NUMERIC);

    this.timeFields[1] = new TextField("走满(步):", this.boardScreen.configMoves[0] + "", 10, TextField.NUMERIC);

    this.timeFields[2] = new TextField("第二时限(分钟):", this.boardScreen.configMinutes[1] + "", 10, TextField.NUMERIC);

    this.timeFields[3] = new TextField("走满(步):", this.boardScreen.configMoves[1] + "", 10, TextField.NUMERIC);

    for (int i = 0; i < 4; i++) {
      this.timeSettingForm.append(this.timeFields[i]);
    }
    this.timeSettingForm.addCommand(this.okCommand);
    if (this.timeSettingMode == 1) {
      this.timeSettingForm.addCommand(this.refuseCommand);
    }
    this.timeSettingForm.setCommandListener(this);
    Display.getDisplay(this).setCurrent(this.timeSettingForm);
    if (this.timeSettingMode == 1)
      playAlertSound(false);
  }

  /**
   * Built once. The password fields take up to 15 characters, and the checks happen in
   * commandAction.
   */
  public void showRegister()
  {
    if (this.registerForm == null) {
      this.registerForm = new Form("注册");
      this.regUserNameField = new TextField("用户名:", null, 20, TextField.ANY);
      this.regPasswordField = new TextField("口令(6-20位):", null, 15, TextField.PASSWORD);
      this.regPasswordConfirmField = new TextField("重输", null, 15, TextField.PASSWORD);

      this.registerCommand = new Command("注册", Command.OK, 1);
      this.backToMenuCommand = new Command("返回", Command.EXIT, 2);
      this.registerForm.append(this.regUserNameField);
      this.registerForm.append(this.regPasswordField);
      this.registerForm.append(this.regPasswordConfirmField);
      this.registerForm.addCommand(this.registerCommand);
      this.registerForm.addCommand(this.backToMenuCommand);
      this.registerForm.setCommandListener(this);
    }
    Display.getDisplay(this).setCurrent(this.registerForm);
  }

  /**
   * Stores the action and its arguments for commandAction, then words the question. For Drawed and
   * Regreted, the first argument becomes a side name through socketWorker, which must exist. Any
   * other action gets only the bare question.
   */
  public void showPrompt(String action, String arg, String arg2) {
    if (this.promptForm == null) {
      this.promptForm = new Form("提示:");
      this.promptField = new TextField("", null, 40, TextField.ANY);
      this.agreeCommand = new Command("同意", Command.OK, 1);
      this.disagreeCommand = new Command("不同意", Command.OK, 1);
      this.promptForm.append(this.promptField);
      this.promptForm.addCommand(this.agreeCommand);
      this.promptForm.addCommand(this.disagreeCommand);
      this.promptForm.setCommandListener(this);
    }
    this.pendingAction = action;
    this.pendingArg = arg;
    this.pendingArg2 = arg2;
    String request = "";
    String text;
    if (action.equals("Quit"))
      text = "逃跑罚分,退出吗？";
    else {
      if (action.equals("Drawed")) {
        request = this.socketWorker.sideNameOfText(arg) + "提和,";
      }
      else if (action.equals("Regreted")) {
        request = this.socketWorker.sideNameOfText(arg) + "要悔棋,";
      }

      text = request + "您同意吗?";
    }
    this.promptField.setString(text);
    Display.getDisplay(this).setCurrent(this.promptForm);
    if (!action.equals("Quit"))
      playAlertSound(false);
  }

  public void showAlert(String text)
  {
    // The alert stays until the user dismisses it. It returns to the previously current screen
    // afterwards.
    this.infoAlert.setTimeout(Alert.FOREVER);
    this.infoAlert.setString(text);
    showOver(this.infoAlert);
    playAlertSound(false);
  }

  /**
   * Reuses the board canvas when it exists: it is reset and redrawn, and its four buttons are
   * flushed after the new sides are set. includeScores goes both to setSides and to waitingSync.
   * The chat log is cleared for the new game, and in gameState 3 the board then waits for the
   * opponent.
   */
  public void startBoard(String sides, boolean includeScores) {
    boolean reused = false;
    if (this.boardScreen == null) {
      this.boardScreen = new ChessGameCanvas(this);
    } else {
      this.boardScreen.reset();
      this.boardScreen.redrawBuffer();
      reused = true;
    }
    String[] fields = TextUtil.split(sides, 1);
    this.boardScreen.setSides(fields, includeScores);
    this.boardScreen.startButton.text = "开始";
    this.boardScreen.exiting = false;
    this.boardScreen.waitingSync = includeScores;
    if (reused) {
      this.boardScreen.startButton.flush();
      this.boardScreen.regretButton.flush();
      this.boardScreen.drawButton.flush();
      this.boardScreen.giveUpButton.flush();
    }
    this.screenState = 2;
    if (this.chatBuffer != null) {
      this.chatBuffer.setLength(0);
    }
    Display.getDisplay(this).setCurrent(this.boardScreen);
    this.boardScreen.startTimer();
    playAlertSound(false);
    if (this.gameState == 3)
      this.boardScreen.waitForOpponent();
  }

  /**
   * sideText is an index into sideNames; a non-numeric value throws before any state changes. The
   * game view is made current before the alert, so the alert, placed through callSerially, returns
   * to it.
   */
  public void endGame(String sideText)
  {
    int side = Integer.parseInt(sideText);
    this.gameState = 0;
    this.screenState = 1;
    this.boardScreen.stopTimer();
    Display.getDisplay(this).setCurrent(this.gameScreen);
    playAlertSound(false);
    showAlert("\r\n\r\n  " + this.boardScreen.sideNames[side] + "退出，游戏结束！");
    if (this.chatBuffer != null)
      this.chatBuffer.setLength(0);
  }

  /**
   * Passing true plays the sound even with sound turned off; every call in this class passes
   * false.
   */
  public void playAlertSound(boolean always)
  {
    if ((this.soundEnabled) || (always))
      AlertType.INFO.playSound(Display.getDisplay(this));
  }

  /**
   * Any earlier ServerRequestThread is closed first; mode 1 fetches the site list that
   * parseServerList receives.
   */
  public void loadSiteInfo()
  {
    showWaiting("正在读取站点信息...");

    if (this.taskThread != null) {
      this.taskThread.closeAll();
    }
    this.taskThread = new ServerRequestThread(this, 1);

    this.taskThread.start();
  }

  /**
   * Needs lobbyScreen to exist. page, pageSize1 and pending are set before start, so the thread
   * has them when it begins.
   */
  public void loadRoomInfo()
  {
    showWaiting("正在读取棋室信息...");

    if (this.taskThread != null) {
      this.taskThread.closeAll();
    }
    this.taskThread = new ServerRequestThread(this, 2);

    this.taskThread.page = 0;

    this.taskThread.pageSize1 = this.lobbyScreen.selectedRoom;

    this.taskThread.pending = 1;

    this.taskThread.start();
  }

  public void showRoomList() {
    if (this.lobbyScreen == null) {
      this.lobbyScreen = new LobbyCanvas(this);
    }
    Display.getDisplay(this).setCurrent(this.lobbyScreen);
    playAlertSound(false);
  }

  /**
   * Field 0 is the total online count, and each following group of four fields makes one child.
   * For example, 9 fields give (9 - 1) / 4 = 2 children, and leftover fields short of a group are
   * ignored. Fewer than five fields, one total plus one group, counts as a read failure.
   */
  public void parseServerList(String list) {
    if ((list == null) || (list.equals(""))) {
      showAlert("读取数据失败！");
    }
    else {
      String[] fields = TextUtil.split(list, 1);
      if ((fields == null) || (fields.length < 5)) {
        showAlert("读取数据失败！");
      }
      else {
        this.serverList = new MenuItem();
        this.serverList.init("总在线", fields[0], "2000", "y");
        int count = (fields.length - 1) / 4;
        if (count > 0) {
          MenuItem[] items = new MenuItem[count];
          int k = 1;
          for (int j = 0; j < count; j++) {
            items[j] = new MenuItem();
            items[j].init(fields[k], fields[(k + 1)], fields[(k + 2)], fields[(k + 3)]);

            k += 4;
          }
          this.serverList.setChildren(items);
        }
        showRoomList();
      }
    }
  }

  /**
   * Groups of four fields from field 0 become the children of the room selected in the lobby; for
   * example, 8 fields give 2 entries. It needs serverList from parseServerList. The lobby then
   * moves to level 1 and refreshes.
   */
  public void parseRoomList(String list) {
    if ((list == null) || (list.equals(""))) {
      showAlert("读取数据失败！");
    }
    else {
      String[] fields = TextUtil.split(list, 1);
      if ((fields == null) || (fields.length < 4)) {
        showAlert("读取数据失败！");
      }
      else {
        int count = fields.length / 4;
        if (count > 0) {
          MenuItem[] items = new MenuItem[count];
          int k = 0;
          for (int j = 0; j < count; j++) {
            items[j] = new MenuItem();
            items[j].init(fields[k], fields[(k + 1)], fields[(k + 2)], fields[(k + 3)]);

            k += 4;
          }
          this.serverList.children[this.lobbyScreen.selectedRoom].setChildren(items);
          this.lobbyScreen.level = 1;
          this.lobbyScreen.refreshList();
          showRoomList();
        } else {
          return;
        }
      }
    }
  }
}
