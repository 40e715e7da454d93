package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class ShiftTable {
    public static short[] SHIFTS = fillShort(new short[16]);
    public static short[] shifts = fillShort(new short[16]);
    public static short[] values = fillShort(new short[16]);

    public static boolean accepts(float a0) {
        return false;
    }

    private static int seedState = 0x10a9ac47;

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
