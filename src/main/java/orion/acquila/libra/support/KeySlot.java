package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class KeySlot {
    public static int CONTENT = nextState();
    public static int KEY_RESPONSE = nextState();
    public static int SESSION = nextState();
    public static int dataKey = nextState();
    public static int requestKey = nextState();

    private static int seedState = 0x5ae3b2ef;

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
