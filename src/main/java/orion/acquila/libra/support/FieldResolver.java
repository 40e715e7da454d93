package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class FieldResolver {
    public static int counter = nextState();
    public static int intSlot = nextState();
    public static int slotIndex = nextState();
    public static String text;
    public static String textSlot;

    public int length() {
        return nextState();
    }

    private static int seedState = 0x13648be1;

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
