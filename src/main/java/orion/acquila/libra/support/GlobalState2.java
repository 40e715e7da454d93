/*
 * Holds static shared state: a ReversalService instance, an active count, and two ints stepped
 * from a xorshift generator.
 */
package orion.acquila.libra.support;

public final class GlobalState2 {
    public static ReversalService instance;
    public static int activeCount = 0;

    private GlobalState2() {}

    /**
     * Static fields initialize in textual order, so these run while seedState is still 0. Xorshift
     * maps 0 to 0, so both fields start at 0.
     */
    public static int counter = nextState();
    public static int value = nextState();

    private static int seedState = 0x61b94e5b;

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
