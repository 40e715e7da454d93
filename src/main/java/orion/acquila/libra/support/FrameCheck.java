package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class FrameCheck {
    public static boolean matchesFrame(byte[] a0, int a1) {
        return false;
    }

    private static int seedState = 0x3b0f9321;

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
