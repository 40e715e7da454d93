/*
 * Reports an error either to a ResultRelay or, for the listener form, through a SessionStartTask.
 * run checks initializeError first and, when it is set, runs that task and returns; otherwise
 * reportError relays owner, errorCode and message when its code's remainder is 995. The static
 * helpers are independent of this path: the three-argument decodeString adds a per-position key to
 * each code point, decode and the two-argument decodeString return their input, and Debug steps a
 * xorshift state.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

public final class ErrorNotifier implements Runnable {
    public final ResultRelay owner;
    public final InternalErrorCodes errorCode;
    public final String message;

    public ErrorNotifier(ResultRelay owner, InternalErrorCodes errorCode, String message){
        this.owner = owner;
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * Set only by the listener constructor, which leaves owner null; run returns before
     * reportError, so the null owner is never relayed.
     */
    private SessionStartTask initializeError;

    /* An initialize error for the listener: SessionStartTask's notification. */
    public ErrorNotifier(TransactionListener2 listener, InternalErrorCodes errorCode, String message) {
        this((ResultRelay) null, errorCode, message);
        this.initializeError = new SessionStartTask(listener, errorCode, message);
    }

    @Override public final void run() {
        if (initializeError != null) {
            initializeError.run();
            return;
        }
        reportError(41618);
    }

    private Object reportError(int phase, Object... args) {
        switch (phase % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            default:{
                break;
            }
            case 995 :{
                ResultRelay.relayError(owner, errorCode, message);
                break;
            }
        }

        return null;
    }

    public static String decodeString(String input, short keyA, short keyB) {
        int[] chars = new int[input.length()];
        CharCursor cursor = new CharCursor(input);

        int outIndex = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int base = codec.decrement(ch);

            int shift = outIndex * keyB;
            // (a & ~b) | (b & ~a) is XOR, so key is (outIndex * keyB) ^ keyA.
            int key = (shift & ~keyA) | (keyA & ~shift);

            // (base | key) + (base & key) equals base + key; for outIndex 2, keyB 3 and keyA 1,
            // key is 7, and base 10 becomes 17.
            int value = (base | key) + (base & key);
            chars[outIndex] = codec.increment(value);
            outIndex++;
        }

        return new String(chars, 0, outIndex);
    }

    public Object dispatch(int phase, Object... args) {
        return reportError(phase, args);
    }

    public static int Debug(String a0, short a1, short a2) {
        return nextState();
    }

    public static String decode(String a0, short a1, short a2) {
        return a0;
    }

    public static String decodeString(String a0, short a1) {
        return a0;
    }

    /**
     * Static state shared by every Debug call.
     */
    private static int seedState = 0x5e24577;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // Shifts of 13, 17 and 5 keep a nonzero state nonzero.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
