/*
 * Hands control back to a TransactionManager2 through its access$61400 accessor when handle's
 * remainder selects case 995. It also provides a static byte-pattern check on a frame and a static
 * reader that returns values from a per-class xorshift state.
 */
package orion.acquila.libra.support;

public class OwnerTask implements Runnable {
    final TransactionManager2 owner;

    OwnerTask(TransactionManager2 transactionManager2) {
        owner = transactionManager2;
    }

    public static boolean matchesFrame(byte[] data, int startIndex) {
        // True only when byte startIndex+3 masked with 0x9f equals 0x90 and the low five bits of
        // byte startIndex equal a value from SeedSource. The caller must make sure startIndex+3 is
        // inside data, or an ArrayIndexOutOfBoundsException is thrown.
        return (data[startIndex + 3] & 0x9f) == 0x90
                && (data[startIndex] & 0x1f) == (SeedSource.randomInt() ^ 0xaa20dd43);
    }


    private Object handle(final int i, final Object... objects) {
        //OwnerTask
        switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 995:
                TransactionManager2.access$61400(owner);
        }

        return null;
    }

    public Object dispatch(final int i, final Object... objects) {
        return handle(i, objects);
    }

    @Override
    public void run() {
        handle(2226);
    }

    public static long readDecimalValue(byte[] a0, int a1, AbiType a2, boolean a3) {
        // The result is the next xorshift state widened to long, so it can be negative. None of
        // the parameters is read.
        return (long) nextState();
    }

    private static int seedState = 0x121df109;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // A standard 32-bit xorshift using shifts 13, 17 and 5. A nonzero seed never reaches zero,
        // and the state is shared by every caller without synchronization.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
