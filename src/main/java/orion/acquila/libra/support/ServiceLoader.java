package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ServiceLoader implements Runnable {
    public static String classNameKey;
    public static String fieldNameKey;
    public static String methodNameKey;
    public static String quaternaryNameKey;
    public static String quinaryNameKey;
    public static int secondaryNameKey = nextState();
    public static String tertiaryNameKey;

    public ServiceLoader(ResultForwarder2 a0) {
    }

    public ServiceLoader() {
    }

    public void run() {
    }

    private static int seedState = 0x28cbbdcf;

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
