/*
 * Clears all tables of the SoftPosDatabase instance behind a selector check that run() and
 * dispatch() share. The file also holds an enum-to-int mapping and four static ints drawn from a
 * xorshift step.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.db.SoftPosDatabase;

public class DatabaseClearTask implements Runnable {
    private Object clearDatabase(int selector, Object... args) {
        // Only a selector whose remainder against the derived divisor is 995 reaches the clear.
        // Any other selector returns null and leaves the database untouched.
        if (selector % (SelectorSeed.value() ^ 0xeaea77f8) != 995) {
            return null;
        }
        SoftPosDatabase.getInstance(SdkContext.appContext).clearAllTables();
        return null;
    }

    public static int toErrorCode(AbiType abiType) {
        switch (abiType) {
            case COMPACT:
                return 5;
            case WIDE:
            case EXTENDED:
                // WIDE and EXTENDED share 16, and any constant not listed falls to 0.
                return 16;
            case STANDARD:
                return 8;
            default:
                return 0;
        }
    }

    public Object dispatch(int selector, Object... args) {
        return clearDatabase(selector, args);
    }

    @Override
    public void run() {
        clearDatabase(94551);
    }

    /**
     * Static initializers run in textual order, so these four calls read seedState while it still
     * holds the default 0. Xorshift maps 0 to 0, and seedState gets its initial value only
     * afterwards.
     */
    public static int COMPACT = nextState();
    public static int EXTENDED = nextState();
    public static int STANDARD = nextState();
    public static int WIDE = nextState();

    private static int seedState = 0x4a4be797;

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
