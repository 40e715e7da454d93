package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class StorageCleanup {
    public StorageCleanup(int a0) {
    }

    public StorageCleanup() {
    }

    public int execute() {
        return nextState();
    }

    private static int seedState = 0xaa1661f;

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
