package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class Crc16Table {
    public static int[] table = fillInt(new int[16]);

    private static int seedState = 0x3bcb85d7;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }

    private static int[] fillInt(int[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = nextState();
        }
        return values;
    }
}
