/*
 * Wraps a SoftPosInitializer2 and a CountDownLatch in a Runnable whose run() goes through a
 * selector-guarded method that hands both fields to the static SoftPosInitializer2.handleLatch.
 * dispatch reaches the same guarded method with any code. The static decodeLength works out a
 * frame length from an AbiType by reading the frame through helper classes. Four static ints are
 * filled at class initialization by a shared xorshift generator, so each call advances seedState.
 */
package orion.acquila.libra.support;

import java.util.concurrent.CountDownLatch;

public final class LatchedTask implements Runnable {
    public final SoftPosInitializer2 transport;
    public final CountDownLatch latch;

    public LatchedTask(SoftPosInitializer2 transport, CountDownLatch latch) {
        this.transport = transport;
        this.latch = latch;
    }

    /**
     * Returns null on both paths; its only effect is the handleLatch call with the stored
     * transport and latch.
     */
    private Object runLatch(int code, Object... args) {
        // the body runs only for this task's own selector
        if (code % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
            return null;
        }
        SoftPosInitializer2.handleLatch(transport, latch);
        return null;
    }

    /**
     * The case labels are AbiType enum constants, not the static int fields of the same names
     * below. TAGGED first tries a tagged block offset, then a packed long if the frame matches,
     * and otherwise gives 0. useLongTag is used only by the two TAGGED readers. A null abi makes
     * the switch throw NullPointerException.
     */
    public static long decodeLength(byte[] frame, AbiType abi, boolean useLongTag) {
        switch (abi) {
            case DIRECT:
                return LogErrorTask.byteAt(frame, 0);
            case TAGGED:
                if (KeySet.isTagged(frame, 0)) {
                    return ByteReader2.blockOffset(frame, 0, useLongTag);
                }
                if (!OwnerTask.matchesFrame(frame, 0)) {
                    return 0;
                }
                return ValueQualifierTypeAdapter.readPackedLong(frame, 0, useLongTag);
            case SINGLE:
                return 1;
            case HEADER:
                // Reads frame[2] directly, so a frame shorter than three bytes throws
                // ArrayIndexOutOfBoundsException.
                if (frame[2] == 2) {
                    return 8;
                }
                return 6;
            default:
                return 0;
        }
    }

    public Object dispatch(int code, Object... args) {
        return runLatch(code, args);
    }

    @Override
    public final void run() {
        // Passes the fixed code 85934 and no arguments; whether the guard passes depends on
        // PcgRandom's value.
        runLatch(85934);
    }

    public static int DIRECT = nextState();
    public static int HEADER = nextState();
    public static int SINGLE = nextState();
    public static int TAGGED = nextState();

    /**
     * Static initializers run in textual order, so the four nextState calls above read this field
     * before this value is assigned.
     */
    private static int seedState = 0x250186eb;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // Every step XORs x with a shifted copy of itself, so an input of 0 stays 0.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
