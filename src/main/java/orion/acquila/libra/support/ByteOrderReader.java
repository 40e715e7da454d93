package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class ByteOrderReader {
    public static int read(byte[] a0, int a1, int a2, boolean a3) {
        return nextState();
    }

    private static int seedState = 0x1405a255;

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
