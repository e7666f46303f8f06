/*
 * Converts between an int and four big-endian bytes: intToBytes peels bytes off with unsigned
 * shifts, storing the low byte last, and bytesToInt reassembles the first four bytes, so the two
 * round-trip any int.
 */
package RenroNex;

public class IntCodec {

	public static int bytesToInt(byte[] bytes) {

		int value = bytes[3] & 0xFF;

		value += (bytes[2] & 0xFF) << 8;

		value += (bytes[1] & 0xFF) << 16;

		value += (bytes[0] & 0xFF) << 24;

		return value;

	}

	public static byte[] intToBytes(int value) {

		byte[] bytes = new byte[4];

		bytes[3] = (byte) value;

		value = value >>> 8;

		bytes[2] = (byte) value;

		value = value >>> 8;

		bytes[1] = (byte) value;

		value = value >>> 8;

		bytes[0] = (byte) value;

		return bytes;

	}

}
