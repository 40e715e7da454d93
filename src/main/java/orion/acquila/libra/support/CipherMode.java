package orion.acquila.libra.support;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class CipherMode {
    public static CipherMode CBC;
    public static CipherMode CFB;
    public static CipherMode CTR;
    public static CipherMode ECB;
    public static CipherMode OFB;
    public static CipherMode XOR;

    public static int[] values() {
        return new int[0];
    }

    public int ordinal() {
        return nextState();
    }

    private static int seedState = 0x3f596af7;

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
