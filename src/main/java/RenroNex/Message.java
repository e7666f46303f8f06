/*
 * Holds a command and its argument, which SocketSender sends as the command, a space, then the
 * argument.
 */
package RenroNex;

/**
 * 用于存储要发送给服务器的消息的类
 */
public class Message {

	public String command;
	public String argument;

    public Message(String comm, String arg) {
		command = comm;
		argument = arg;
	}

	
}
