package RenroNex;

public class GameStats {

	/**
	 * 象棋游戏的输赢时间统计
	 */

	public int wins = 0;
	public int losses = 0;
	public int draws = 0;
	public int resigns = 0;
	public int escapes = 0;
	public int timeouts = 0;
    public long totalTime = 0;
	public long lastTime = 0;
	public String separator = "";

	public GameStats() {
		byte[] b = new byte[1];
		b[0] = 1;
		separator = new String(b);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(String.valueOf(wins));
		buffer.append(separator);
		buffer.append(String.valueOf(losses));
		buffer.append(separator);
		buffer.append(String.valueOf(draws));
		buffer.append(separator);
		buffer.append(String.valueOf(resigns));
		buffer.append(separator);
		buffer.append(String.valueOf(escapes));
		buffer.append(separator);
		buffer.append(String.valueOf(timeouts));
		buffer.append(separator);

		buffer.append(String.valueOf(lastTime));
		buffer.append(separator);
		buffer.append(String.valueOf(totalTime));
		buffer.append(separator);
		return buffer.toString();
	}

}
