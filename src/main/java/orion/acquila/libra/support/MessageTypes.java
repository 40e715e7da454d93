package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public enum MessageTypes {
    REQUEST,
    STANDARD_OPTIONS;

    public static MessageTypes requestType;

    public byte getFlags() {
        return (byte) nextState();
    }

    private static int seedState = 0x7470960f;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }
}
