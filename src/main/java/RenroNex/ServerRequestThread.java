/*
 * Runs a single request against the server on its own thread, chosen by mode. Mode 0 registers the
 * user over a UTF stream on port 8889. Modes 1 and 2 fetch a list over port 2222, using a
 * length-prefixed request. One UTF reply is read back and either handed to client (returnToMenu,
 * parseServerList or parseRoomList) or turned into alert text. closeAll then closes every stream
 * and clears client.taskThread.
 */
package RenroNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class ServerRequestThread extends Thread {

	/**
	 * Connection and stream fields are static, so all instances share them.
	 */
	static StreamConnection connection;

	static InputStream inputStream;

	static OutputStream outputStream;

	static DataInputStream dataInput;

	static DataOutputStream dataOutput;

	CChessClient client;

	int mode = 0;

	int page = 0;

	int pageSize1 = 1;

	/**
	 * pending is sent only with the room-list request.
	 */
	int pending = 0;

	public ServerRequestThread(CChessClient host, int requestMode) {

		client = host;

		mode = requestMode;

	}

	// writes a 4-byte big-endian length followed by the payload bytes
	private void writeFrame(String payload) throws IOException {

		// getBytes uses the platform default encoding; an empty payload sends nothing at all.
		byte[] bytes = payload.getBytes();

		if (bytes == null) return;

		int length = bytes.length;

		if (length != 0) {

			// e.g. a 12-byte payload is preceded by the bytes 0,0,0,12.
			byte[] lengthBytes = IntCodec.intToBytes(length);

			outputStream.write(lengthBytes, 0, lengthBytes.length);

			outputStream.write(bytes, 0, bytes.length);

			outputStream.flush();

		} else {

			return;

		}

	}

	private void writeLine(String line) throws IOException {

		dataOutput.writeUTF(line);

		dataOutput.flush();

	}

	private String readLine() throws IOException {

		return dataInput.readUTF();

	}

	public synchronized void run() {

		String resultMessage = "", response;

		try {

			if (mode == 0) {

				connection = (StreamConnection) Connector.open("socket://" + client.serverHost() + ":8889");

				outputStream = connection.openOutputStream();

				dataOutput = new DataOutputStream(outputStream);

				writeLine("REG " + client.userName + client.separator + client.password + client.separator + "Motorola-A6x88" + client.separator + "\r\n");

			} else if (mode == 1 || mode == 2) {

				connection = (StreamConnection) Connector.open("socket://" + client.serverHost() + ":2222");

				outputStream = connection.openOutputStream();

				// The request text is space-separated: a command, page, page size and, for rooms
				// only, pending.
				if (mode == 1)

					writeFrame("GetZhanDList " + page + " " + pageSize1);

				else

					writeFrame("GetRoomList " + page + " " + pageSize1 + " " + pending);

			}

			// Input is opened only after the request is written, and every mode reads one UTF
			// reply.
			inputStream = connection.openInputStream();

			dataInput = new DataInputStream(inputStream);

			response = readLine();

			if (mode == 0) {

				if (response != null) {

					if (response.equals("OK")) {

						client.returnToMenu();

						resultMessage = "\r\n\r\n\r\n     注册成功，祝贺！";

					} else if (response.equals("Repeat"))

						resultMessage = "\r\n\r\n用户名：" + client.userName + "已被别人使用，请用别的用户名重新注册！";

					else if (response.equals("Fail"))

						resultMessage = "\r\n\r\n\r\n 注册失败，服务器出问题！";

					else

						resultMessage = "\r\n\r\n\r\n 注册失败！请再试一次。";

				}

			} else if (mode == 1 || mode == 2) {

				// List replies drop the leading word up to the first space; a reply with no space
				// is ignored.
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

			// Any failure in connecting, writing, reading or parsing replaces the result with the
			// failure text.
			resultMessage = "\r\n\r\n\r\n 连接服务器失败！";

		}

		// Registration always alerts with its outcome; list modes alert only when an exception has
		// set the failure text.
		if (mode < 3 && (mode == 0 || !resultMessage.equals("")))

			client.showAlert(resultMessage);

		closeAll();

	}

	/**
	 * Closes each wrapper and underlying stream in its own try, so one failure doesn't skip the
	 * rest, then clears client.taskThread.
	 */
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
