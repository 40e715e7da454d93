/*
 * Holds shared static values; loading the class resets fields in two other classes and seeds level
 * with one xorshift step.
 */
package orion.acquila.libra.support;

public class Defaults {
    public static String text;
    public static int count;
    public static float ratio;

    static {
        ReflectionCaller.callCount = 0;
        ratio = 0.0F;
        DebugState.lastText = "";
    }

    private static int seedState = 0x74f73c19;

    /**
     * seedState is declared above this line, so it is already set when this initializer calls
     * nextState during class loading.
     */
    public static int level = nextState();
    public static float value;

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
