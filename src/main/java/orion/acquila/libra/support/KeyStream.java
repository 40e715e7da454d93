package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class KeyStream {
    public static short[] values = fillShort(new short[16]);

    public static int seed() {
        return PcgRandom.nextInt();
    }

    private static int seedState = 0x1db2a8db;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }

    private static short[] fillShort(short[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = (short) nextState();
        }
        return values;
    }
}
