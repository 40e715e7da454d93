/*
 * Holds static session fields; value is set once at class load by stepping the xorshift state from
 * its fixed starting seed.
 */
package orion.acquila.libra.support;

public class SessionState {
    public static int counter = 0;

    private static int seedState = 0x61375637;

    public static int value = nextState();

    public static void update(float a0) {
    }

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
