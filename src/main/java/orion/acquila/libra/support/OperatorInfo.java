package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class OperatorInfo {
    public static long deviceId = (long) nextState();
    public static byte[] salt = fillByte(new byte[16]);

    private static int seedState = 0x1ab28333;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }

    private static byte[] fillByte(byte[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = (byte) nextState();
        }
        return values;
    }
}
