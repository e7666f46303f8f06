/*
 * Runs one connection to the game server on its own thread. It opens a socket, sends a type line
 * and a login line, starts a ServerReader on the same connection, then sends queued Message
 * objects in order until a Stop command or an error. The connection, its streams and the client
 * are static, so a new sender first closes any earlier connection, and closeConnection can be
 * called without an instance. client.inGameFlag is false while the send loop runs and is set true
 * on every exit path.
 */
package RenroNex;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * 负责与服务器建立socket连接并发送消息
 * 
 */
public class SocketSender extends Thread {
	static StreamConnection connection;
	static OutputStream output;
	static DataOutputStream dataOut;
    String name;
    String separator;
	static CChessClient client;
	//定义线程停止的标志
	boolean stopped = false;
    boolean reconnect = true;
	//所要发送的信息
	public Vector queue = new Vector();

    public SocketSender(CChessClient owner) {
        client = owner;
		byte[] b = new byte[1];
        b[0] = 1;
		separator = new String(b);
    }

    /**
     * writeUTF sends a two-byte length followed by modified UTF-8, and flush pushes each line out
     * at once.
     */
    private void sendLine(String m) throws IOException {
        dataOut.writeUTF(m);
        dataOut.flush();
    }

    public void run() {
		try {

			try {
				if (connection != null) {
					closeConnection();
				}
            } catch (Exception ignored) {
            }

			// This is set only after the old connection is closed, because closeConnection clears
			// client.loginThread.
			client.loginThread = this;
			// An empty status text falls back to the client's server host on port 3350; otherwise
			// the text itself is used as host:port.
			if (client.statusText == null || client.statusText.equals("")) {
				client.statusText = client.serverHost() + ":3350";
            }

			connection = (StreamConnection) Connector.open("socket://"
                    + client.statusText);
			output = connection.openOutputStream();
			dataOut = new DataOutputStream(output);

			// 发送登陆字串，若有错误则中断连接
			String m;

			m = "Type TM3-Moto-388";
			sendLine(m);

			// Each login field is followed by the byte-1 separator, the last one included.
			m = "Login " + client.userName + separator + client.password
                    + separator + client.marker + separator;
			sendLine(m);
        } catch (Exception e) {
			client.showLogin();
			client.showAlert("\r\n\r\n\r\n   \u65E0\u6CD5\u8FDE\u63A5\u670D\u52A1\u5668\uFF01");
			closeConnection();
			client.inGameFlag = true;
			return;
        }

		try {
			client.inGameFlag = false;
			client.socketWorker = new ServerReader(client, connection);
			client.socketWorker.start();

			// 发送信息
			while (!stopped) {
				Message msg = null;
				synchronized (this) {
					// Producers must add to queue and call notify while holding this object's
					// lock, or the loop keeps waiting. The stopped flag is checked only between
					// messages.
					while (queue.isEmpty()) {
						try {
							wait();
                        } catch (InterruptedException ie) {
                        }
                    }
					msg = (Message) queue.firstElement();
					queue.removeElementAt(0);
                }
                if (msg != null) { //判断取出的消息是否为空，不为空，给服务器发送信息
                	sendLine(msg.command + " " + msg.argument); //发送信息，命令+空格+参数
					// The Stop command is itself sent before the loop ends.
					if (msg.command.equals("Stop")) {
						break;
                     }
                 }
            }
        } catch (Exception err) {
            // When reconnect is false, the lost-connection alert is not shown.
            if (reconnect) {
				client
                        .showAlert("\r\n\r\n  \u4E0E\u670D\u52A1\u5668\u5931\u53BB\u8FDE\u63A5\uFF01\u8BF7\u6309\"\u91CD\u8FDE\"\u6309\u94AE\u91CD\u65B0\u8FDE\u63A5\u6216\u9000\u51FA\u91CD\u8FDB\uFF01");
			}
		}

		closeConnection();
		client.inGameFlag = true;
	}
    
    //关闭服务器连接
    public static void closeConnection() {
        try {
            // Each close is in its own try, so one failure does not skip the others.
            if (connection != null) {
                connection.close();
            }
        } catch (Exception ignored) {
        }
        try {
            if (output != null) {
                output.close();
            }
        } catch (Exception ignored) {
        }
        try {
            if (dataOut != null) {
                dataOut.close();
            }
        } catch (Exception ignored) {
        }
        connection = null;
		client.loginThread = null;
	}

}
