package orion.acquila.libra.support;

public class ByteUtil {

	public static byte extractByte(int value, int pos) {
		int shifted = value >> (pos * 8);

		// Keeps the lowest eight bits
		return (byte) (shifted + 255 - (shifted | 0xff));
	}

}
