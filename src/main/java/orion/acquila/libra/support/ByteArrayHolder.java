package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ByteArrayHolder {
    public static byte[] tag = fillByte(new byte[16]);
    public byte[] bytes;

    public ByteArrayHolder(byte[] a0) {
    }

    public ByteArrayHolder() {
    }

    public ByteArrayHolder encode() {
        return new ByteArrayHolder();
    }

    public boolean equalsIgnoreCase(int a0) {
        return false;
    }

    public boolean isEncodedForm() {
        return false;
    }

    private static int seedState = 0x5730929;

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
