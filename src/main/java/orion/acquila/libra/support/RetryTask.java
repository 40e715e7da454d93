/*
 * A Runnable that stores a TransactionListener2, a request id, flags and a message. On run() it
 * passes all four to InitializeListenerAdapter.reportCodes through a selector-guarded method that
 * dispatch also exposes. getLabel builds a short string by re-encoding each CharStream character
 * with a key taken from TaskKeys.
 */
package orion.acquila.libra.support;

public final class RetryTask implements Runnable {
    public final TransactionListener2 handler;
    public final int requestId;
    public final int flags;
    public final String message;

    public RetryTask(TransactionListener2 handler, int requestId, int flags, String message) {
        this.handler = handler;
        this.requestId = requestId;
        this.flags = flags;
        this.message = message;
    }

    /**
     * Returns null on both paths; the reportCodes call is its only effect.
     */
    private Object execute(int code, Object... args) {
        // the body runs only for this task's own selector
        if (code % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
            return null;
        }
        InitializeListenerAdapter.reportCodes(handler, requestId, flags, message);
        return null;
    }

    public static String getLabel() {
        int seed = TaskKeys.value();
        // The expression keeps the bits where seed and 0x517f agree, i.e. ~(seed ^ 0x517f),
        // truncated to 16 bits.
        short key = (short) (~seed & ~0x517f | 0x517f & seed);
        int[] chars = new int[2];
        CharStream stream = new CharStream("56");
        int length = 0;
        while (stream.hasNext()) {
            int current = stream.next();
            CharCodec codec = CharCodec.of(current);
            // Each character becomes its decoded value plus twice the key plus its index; chars
            // holds at most two.
            chars[length] = codec.encode(key + key + length + codec.decode(current));
            // Adds 1 to length without +. For length 1: partial 0 and carry 2, then partial 2 and
            // carry 0, giving 2.
            int carry = 1;
            while (carry != 0) {
                int partial = length ^ carry;
                carry = (length & carry) << 1;
                length = partial;
            }
        }
        return new String(chars, 0, length);
    }

    public Object dispatch(int code, Object... args) {
        return execute(code, args);
    }

    @Override
    public final void run() {
        // Runs with the fixed code 35463.
        execute(35463);
    }
}
