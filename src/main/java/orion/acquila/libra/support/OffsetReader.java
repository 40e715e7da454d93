package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class OffsetReader {
    public static long readOffset(byte[] a0, AbiType a1, boolean a2) {
        return (long) nextState();
    }

    private static int seedState = 0x6ee94efd;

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
