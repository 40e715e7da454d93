/*
 * Holds static short tables used as per-character keys elsewhere. keyTable is set to an empty
 * array in the static block. Six 16-entry arrays are filled through fillShort during class
 * initialization, in declaration order, sharing one seedState. The instance methods route integer
 * codes through handle, which switches on the code modulo a divisor derived from
 * OptimizeCalls.getMagic1().
 */
package orion.acquila.libra.support;

public class KeyTable implements EventSink {
    public static short keyTable[];

    public static short[] emptyShortArray() {
        return new short[]{};
    }

    static {
        int magic = OptimizeCalls.getMagic1();
        // Sized from the magic value and then discarded
        short[] sized = new short[magic ^ 0xeaea7319];
        keyTable = emptyShortArray();
    }

    KeyTable() {
    }

    public static boolean isAboveThreshold(float value1) {
        // Float.compareTo treats NaN as greater than every value and -0.0 as below 0.0, so it
        // differs from the > operator for those inputs.
        return new Float(value1).compareTo(Float.valueOf(ThresholdConfig.ratio)) > 0;
    }

    private Object handle(int n, Object... args) {
        // Only case 81 returns a value. isActive unboxes the result, so a code with any other
        // remainder gives null and a NullPointerException.
        switch (n % (OptimizeCalls.getMagic1() ^ 0xeaea77f8)) {
            case 81:
                return false;
            case 1226:
                String action = (String) args[0];
                Object[] parameters = (Object[]) args[1];
                break;
        }
        return null;
    }

    @Override
    public boolean isActive() {
        return (boolean) handle(49321);
    }

    public Object dispatch(int n, Object... args) {
        return handle(n, args);
    }

    @Override
    public void sendEvent(String aFormat, Object... args) {
        handle(118171, aFormat, args);
    }

    public static short[] KEYS = fillShort(new short[16]);
    public static short[] VALUES = fillShort(new short[16]);
    public static short[] entries = fillShort(new short[16]);
    public static short[] keys = fillShort(new short[16]);
    public static short[] shifts = fillShort(new short[16]);
    public static short[] values = fillShort(new short[16]);

    private static int seedState = 0x15bc69c7;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // Uses the 13, 17, 5 shift triple. A state of zero stays zero, so output varies only from
        // a non-zero seedState.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }

    /**
     * Fills the given array in place, one generator step per slot, and returns that same array.
     */
    private static short[] fillShort(short[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = (short) nextState();
        }
        return values;
    }


}
