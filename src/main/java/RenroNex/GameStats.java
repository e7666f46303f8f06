/*
 * Holds the fields of one chess move and turns them into one string in which every value, the last
 * one included, is followed by a one-character separator.
 */
package RenroNex;

public class GameStats {

	/**
	 * 象棋游戏的一步着法：棋子、走子方、起止坐标，及走子方的已用和剩余时间
	 */

	public int piece = 0;
	public int side = 0;
	public int fromX = 0;
	public int fromY = 0;
	public int toX = 0;
	public int toY = 0;
    public long totalTime = 0;
	public long timeLeft = 0;
	public String separator = "";

	/**
	 * The separator is a string built from the single byte value 1. It is the same delimiter that
	 * TextUtil.split builds when called with d = 1.
	 */
	public GameStats() {
		byte[] b = new byte[1];
		b[0] = 1;
		separator = new String(b);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(String.valueOf(piece));
		buffer.append(separator);
		buffer.append(String.valueOf(side));
		buffer.append(separator);
		buffer.append(String.valueOf(fromX));
		buffer.append(separator);
		buffer.append(String.valueOf(fromY));
		buffer.append(separator);
		buffer.append(String.valueOf(toX));
		buffer.append(separator);
		buffer.append(String.valueOf(toY));
		buffer.append(separator);

		// The remaining time is written before the total time, which is the reverse of the field
		// order. A reader must take field 6 as timeLeft and field 7 as totalTime.
		buffer.append(String.valueOf(timeLeft));
		buffer.append(separator);
		buffer.append(String.valueOf(totalTime));
		buffer.append(separator);
		return buffer.toString();
	}

}
