package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class Settings2 {
    public static int counter = nextState();
    public static String label;
    public static String text;

    public static void setDefaultType(int a0) {
    }

    private static int seedState = 0x73cf4f31;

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
