/*
 * Static helpers that split a string of delimiter-terminated fields and format a millisecond count
 * as hh:mm:ss.
 */
package RenroNex;

import java.util.Vector;

/**
 * 文本处理工具类
 */

public class TextUtil {

    /**
     * 将用分隔符分割的多字段字符串分为独立的字符串。
     */
    public static String[] split(String st, int d) {
		Vector fields = new Vector(10);
        // Null or empty input gives an empty array.
        if (st == null) {
			return new String[0];
        }
        if (st.length() == 0) {
			return new String[0];
        }

		// The delimiter becomes a one-character string built from the low byte of d, matching the
		// byte-1 separator used by GameStats and SocketSender.
		byte[] b = new byte[1];
		b[0] = (byte) d;
		String dStr = new String(b);

		int start = -1;
        int end = st.indexOf(dStr, start + 1);
        // Only text followed by a delimiter becomes a field. Splitting "a|b|c" on '|' gives [a, b]
        // and the trailing c is dropped, while empty fields between adjacent delimiters are kept.
        while (end != -1) {
			fields.addElement(st.substring(start + 1, end));

			start = end;
			end = st.indexOf(dStr, start + 1);
        }
		String[] result = new String[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            result[i] = ((String) fields.elementAt(i));
        }
		return result;
	}

    public static String formatTime(long ms) {
        // Negative input is shown as zero. Hours are not wrapped, so 3725000 ms gives 01:02:05,
        // and 100 hours or more show three digits.
        if (ms < 0) {
            ms = 0;
        }
        long sec = ms / 1000; // 秒
        long min = sec / 60; // 分钟
        long h = min / 60; // 小时
        long secRemain = sec - min * 60;
        long minRemain = min - h * 60;
        String strSec, strMin, strH;
        if (secRemain < 10) {
            strSec = "0" + secRemain;
        } else {
            strSec = "" + secRemain;
        }

        if (minRemain < 10) {
            strMin = "0" + minRemain;
        } else {
            strMin = "" + minRemain;
        }
        if (h < 10) {
            strH = "0" + h;
        } else {
            strH = "" + h;
        }
        return strH + ":" + strMin + ":" + strSec;
    }
}
