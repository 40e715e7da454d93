package orion.acquila.libra.support;

public final class ErrorReporter4 implements Runnable {
    public final TransactionListener2 errorContext;
    public final Throwable error;

    public ErrorReporter4(final TransactionListener2 errorContext, final Throwable error) {
        this.errorContext = errorContext;
        this.error = error;
    }

    /**
     * Decodes an embedded token and checks it: returns {@code true} only when the decoded
     * text starts with the vertical-tab character and all of its characters XOR to zero.
     */
    public static boolean verifyToken(String input) {
        int seed = PcgRandom.nextInt();
        short mask = (short) ((~seed | 0xffffcfda) & (seed | 0x3025));
        int[] tmp = new int[2];
        int len = 0;
        for (CharCursor cur = new CharCursor(""); cur.hasNext(); len += 1) {
            int encoded = cur.nextChar();
            IntCodec codec = IntCodec.select(encoded);
            int value = codec.decrement(encoded);
            short keyValue = KeyTable.keyTable[len % KeyTable.keyTable.length];
            int keyMix = (mask & len) + (mask | len);
            int decoded = (~keyMix & keyValue) | (keyMix & ~keyValue);
            tmp[len] = codec.increment(value - decoded);
        }
        String result = new String(tmp, 0, len);
        char prefix = '\u000B';
        char suffix = '\u0000';
        if (result.charAt(0) == prefix) {
            char acc = 0;
            for (char c : result.toCharArray()) {
                acc = (char) ((~acc | ~c) & (acc | c));
            }
            return acc == suffix;
        }
        return false;
    }

    private Object execute(int seed, Object... args) {
        if (seed % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) return null;
        SoftPosInitializer2.dispatchError(this.errorContext, this.error);
        return null;
    }

    public Object dispatch(int i, Object... a) {
        return execute(i, a);
    }


    @Override
    public final void run() {
        this.execute(114247);
    }

    public static String text;


}
