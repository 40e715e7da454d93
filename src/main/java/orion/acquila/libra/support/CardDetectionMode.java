package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class CardDetectionMode {
    public static CardDetectionMode ALL_CONTACT;
    public static CardDetectionMode ANY_CONTACT;
    public static CardDetectionMode ANY_MODE;
    public static CardDetectionMode CONTACTLESS;
    public static CardDetectionMode ICC_CONTACT;
    public static CardDetectionMode ICC_PRESENT;
    public static CardDetectionMode MAG_STRIPE;

    public static int[] values() {
        return new int[0];
    }

    public int ordinal() {
        return nextState();
    }

    private static int seedState = 0x4587dea3;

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
