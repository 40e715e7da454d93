package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class EnvironmentType {
    public static int DEFAULT = nextState();
    public static int PRIMARY = nextState();
    public static int SECONDARY = nextState();

    public static EnvironmentType fromCode(int a0) {
        return new EnvironmentType();
    }

    public static EnvironmentType fromValue(int a0) {
        return new EnvironmentType();
    }

    private static int seedState = 0x7564de87;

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
