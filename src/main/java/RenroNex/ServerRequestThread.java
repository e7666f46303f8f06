package RenroNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

public class ServerRequestThread extends Thread {

	static StreamConnection connection;

	static InputStream inputStream;

	static OutputStream outputStream;

	static DataInputStream dataInput;

	static DataOutputStream dataOutput;

	CChessClient client;

	int mode = 0;

	int page = 0;

	int pageSize1 = 1;

	int pending = 0;

	public ServerRequestThread(CChessClient host, int requestMode) {

		client = host;

		mode = requestMode;

	}

	// writes a 4-byte big-endian length followed by the payload bytes
	private void writeFrame(String payload) throws IOException {

		try {

			byte[] bytes = payload.getBytes();

			if (bytes == null) return;

			int length = bytes.length;

			byte[] lengthBytes = null;

			if (length != 0) {

				lengthBytes = IntCodec.intToBytes(length);

				outputStream.write(lengthBytes, 0, lengthBytes.length);

				outputStream.write(bytes, 0, bytes.length);

				outputStream.flush();

			} else {

				return;

			}

		} catch (IOException ex) {

			throw ex;

		}

	}

	private void writeLine(String line) throws IOException {

		try {

			dataOutput.writeUTF(line);

			dataOutput.flush();

		} catch (IOException ex) {

			throw ex;

		}

	}

	private String readLine() throws IOException {

		String line = null;

		try {

			line = dataInput.readUTF();

		} catch (IOException ex) {

			throw ex;

		}

		return line;

	}

	public synchronized void run() {

		String resultMessage = "", response;

		try {

			if (mode == 0) {

				connection = (StreamConnection) Connector.open("socket://" + client.serverHost() + ":8889");

				outputStream = ((OutputConnection) connection).openOutputStream();

				dataOutput = new DataOutputStream(outputStream);

				writeLine((new StringBuffer()).append("REG ").append(client.userName).append(client.separator).append(client.password).append(client.separator).append("Motorola-A6x88").append(client.separator).append("\r\n").toString());

			} else if (mode == 1 || mode == 2) {

				connection = (StreamConnection) Connector.open("socket://" + client.serverHost() + ":2222");

				outputStream = ((OutputConnection) connection).openOutputStream();

				if (mode == 1)

					writeFrame((new StringBuffer()).append("GetZhanDList ").append(page).append(" ").append(pageSize1).toString());

				else

					writeFrame((new StringBuffer()).append("GetRoomList ").append(page).append(" ").append(pageSize1).append(" ").append(pending).toString());

			}

			inputStream = ((InputConnection) connection).openInputStream();

			dataInput = new DataInputStream(inputStream);

			response = readLine();

			if (mode == 0) {

				if (response != null) {

					if (response.equals("OK")) {

						client.returnToMenu();

						resultMessage = "\r\n\r\n\r\n     注册成功，祝贺！";

					} else if (response.equals("Repeat"))

						resultMessage = (new StringBuffer()).append("\r\n\r\n用户名：").append(client.userName).append("已被别人使用，请用别的用户名重新注册！").toString();

					else if (response.equals("Fail"))

						resultMessage = "\r\n\r\n\r\n 注册失败，服务器出问题！";

					else

						resultMessage = "\r\n\r\n\r\n 注册失败！请再试一次。";

				}

			} else if (mode == 1 || mode == 2) {

				int pos = response.indexOf(' ');

				if (pos != -1) {

					response = response.substring(pos + 1);

					if (mode == 1)

						client.parseServerList(response);

					else if (mode == 2)

						client.parseRoomList(response);

				}

			}

		} catch (Exception ex) {

			resultMessage = "\r\n\r\n\r\n 连接服务器失败！";

		}

		if (mode < 3 && (mode == 0 || !resultMessage.equals("")))

			client.showAlert(resultMessage);

		closeAll();

	}

	public void closeAll() {

		try {

			if (outputStream != null) outputStream.close();

		} catch (Exception ex) {
		}

		try {

			if (dataOutput != null) dataOutput.close();

		} catch (Exception ex) {
		}

		try {

			if (inputStream != null) inputStream.close();

		} catch (Exception ex) {
		}

		try {

			if (dataInput != null) dataInput.close();

		} catch (Exception ex) {
		}

		try {

			if (connection != null) connection.close();

		} catch (Exception ex) {
		}

		client.taskThread = null;

	}

}
