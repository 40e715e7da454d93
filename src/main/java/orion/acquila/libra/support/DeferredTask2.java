/*
 * Holds a TerminalRegistrar and, through run or dispatch, asks it to stop its worker when the
 * operation code passes the check in execute. It also offers a static conversion of eight bytes
 * into a long.
 */
package orion.acquila.libra.support;

public final class DeferredTask2 implements Runnable {
    public final TerminalRegistrar owner;

    public DeferredTask2(final TerminalRegistrar owner) {
        this.owner = owner;
    }

    private Object execute(int opCode, Object... args) {
        // Only the matching operation code stops the owner's worker.
        int roll = PcgRandom.nextInt() ^ 0xeaea77f8;
        if (opCode % roll != 995) return null;
        TerminalRegistrar.stopWorker(owner);
        return null;
    }

    /**
     * Reads eight little-endian bytes into a long, optionally passing it through
     * {@link FileUtils4#mixBits}.
     */
    public static long toLong(byte[] bytes, boolean flipped) throws Exception {
        // Any other length throws an Exception whose message is decoded from seeded values.
        if (bytes.length == 8) {
            long result = 0;
            for (int i = 7; i >= 0; i--) {
                result <<= 8;
                // a + 255 - (a | 255) is a & 255, dropping sign extension, and the next line is
                // result | mask. Walking from index 7 down makes bytes[0] the lowest byte, so
                // {1,0,0,0,0,0,0,0} gives 1.
                long mask = bytes[i] + 255 - (bytes[i] | 255);
                result = result + mask - (result & mask);
            }
            return flipped ? FileUtils4.mixBits(result) : result;
        } else {
            int mixSeed = MersenneRandom.nextInt();
            int mixed = ~mixSeed & 0x67285f54 | 0x98d7a0ab & mixSeed;
            int seed1 = SeededRandom.getSeedInt();
            int seed2 = SeededRandom.getSeedInt();
            String base = SessionController.decode("", (short) (~seed1 & 0x3ddc | ~0x3ddc & seed1), (short) (mixed & ~seed2 | ~mixed & seed2));
            throw new Exception(base);
        }
    }


    /**
     * Dispatch entry point keyed by operation code.
     */
    public Object dispatch(int opCode, Object... args) {
        return execute(opCode, args);
    }

    @Override
    public final void run() {
        execute(82241);
    }
}
