package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class StringUnmasker {
    public static int decode(String a0, short a1, short a2) {
        return nextState();
    }

    public static String unmask(String a0, short a1) {
        return a0;
    }

    private static int seedState = 0x29a6c2c9;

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
