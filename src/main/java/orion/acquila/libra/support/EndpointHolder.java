package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class EndpointHolder {
    public static String endpoint;
    public static EndpointHolder text;

    public int hashCode() {
        return nextState();
    }

    public int length() {
        return nextState();
    }

    private static int seedState = 0x586ed1ab;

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
