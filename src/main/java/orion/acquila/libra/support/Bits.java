package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Bits {
    public static int mask = nextState();

    private static int seedState = 0x55002371;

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
