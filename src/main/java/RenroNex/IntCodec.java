package RenroNex;

public class IntCodec {

	public static int bytesToInt(byte[] bytes) {

		int i1 = bytes[3] & 0xFF;

		int i2 = bytes[2] & 0xFF;

		i2 <<= 8;

		i1 += i2;

		i1 += (bytes[1] & 0xFF) << 16;

		i1 += (bytes[0] & 0xFF) << 24;

		return i1;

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
