package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class CharDecoder {
    public static int decodeString(String a0, short a1, short a2) {
        return nextState();
    }

    public static CharDecoder select(int a0) {
        return new CharDecoder();
    }

    public int decrement(int a0) {
        return a0;
    }

    public int increment(int a0) {
        return a0;
    }

    private static int seedState = 0x7f8540c9;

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
