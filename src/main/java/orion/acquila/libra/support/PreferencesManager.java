package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class PreferencesManager {
    public static short[] keyTable = fillShort(new short[16]);

    private static int seedState = 0x26eadc1d;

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
